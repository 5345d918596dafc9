/*
 * Exercises login flows end to end under Robolectric: password login, saved-account auto login,
 * authorised login through a companion app, SMS code login, setting a first password, password
 * reset, field checks, role reports and the real-name query. Each test begins with start() and
 * drives dialogs by view id names through Host helpers. Every test checks the events reported to
 * the host and the requests the fake server recorded. enterGame finishes each successful login by
 * picking the first sub-account and returns the uid the host received. Host.end runs after every
 * test.
 */
package com.belnotra.sysdk

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.KeyEvent
import android.widget.CheckBox
import android.widget.ListView
import com.belnotra.sysdk.common.constant.Constant
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.example.Host
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.AutoLoginDialog
import com.belnotra.sysdk.ui.login.ForgetPwdDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.SetPwdDialog
import com.belnotra.sysdk.ui.login.SmallUsernameDialog
import com.belnotra.sysdk.ui.login.UserAgreementDialog
import com.belnotra.sysdk.ui.login.VerifyCodeLoginDialog
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.quicksdk.BaseCallBack
import com.quicksdk.entity.GameRoleInfo
import com.quicksdk.utility.AppConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoginJobTest {

    @After
    fun endSession() = Host.end()

    /** A fresh game start: the SDK initialised, storage readable (so accounts are saved), auto login armed. */
    private fun start(orientation: String = "landscape"): Host = Host().also {
        // The orientation picks the login layout; the portrait test notes that it gets mw_login
        // rather than mw_login_landscape.
        AppConfig.getInstance().setConfigValue("screenOrientation", orientation)
        shadowOf(it.activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // This flag is a global that an auto login uses up, so each start sets it again rather
        // than relying on an earlier test.
        Constant.IS_AUTO_LOGIN = true
        it.initSdk()
    }

    /**
     * Starts login through the host's user adapter and waits until the login screen is shown.
     */
    private fun Host.loginDialog(): LoginDialog {
        factory.adtUser().login(activity)
        return awaitDialog(LoginDialog::class.java)
    }

    /** From a login screen's success: LoginSuccessDialog closes, the first sub-account is chosen; the uid the host got. */
    private fun Host.enterGame(): String {
        // Events recorded before this call are skipped, so a login: event from an earlier login
        // cannot satisfy the waits below.
        val before = events.size
        await("sub-account list") {
            // Advances the main looper by 500 ms on each check. This lets timed UI steps, such as
            // the success dialog closing, run before the sub-account list appears.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            dialog(SmallUsernameDialog::class.java) != null
        }
        val list = dialog(SmallUsernameDialog::class.java)!!.findView<ListView>("mw_listView")
        // performItemClick needs a row view, so one is made from the adapter for position 0.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        await("login event") { events.drop(before).any { it.startsWith("login:") } }
        // Returns the text after "login:" in the first such event; for example, login:42 gives 42.
        return events.drop(before).first { it.startsWith("login:") }.removePrefix("login:")
    }

    /** SMS login of [mobile] from the login screen, up to the screen that follows it. */
    private fun Host.smsLogin(mobile: String) {
        with(loginDialog()) { click("mw_tv_to_verify_login") }
        val sms = awaitDialog(VerifyCodeLoginDialog::class.java)
        with(this) {
            sms.type("mw_et_mobile", mobile)
            sms.click("mw_tv_get_code")
            // The code comes from the fake server, which records the code it sent for each mobile.
            // The request is asynchronous, so the code is awaited before it is typed.
            await("sms code") { server.smsCode(mobile) != null }
            sms.type("mw_et_code", server.smsCode(mobile))
            // The agreement box is ticked directly; the field-check test shows that login with the
            // agreement unticked is refused with a toast.
            sms.findView<CheckBox>("mw_checkbox").isChecked = true
            sms.click("mw_btn_login")
        }
        // The SMS dialog closing ends this step. An existing account then reaches the sub-account
        // list, while a new mobile reaches SetPwdDialog.
        await("code login") { dialog(VerifyCodeLoginDialog::class.java) == null }
    }

    /**
     * Sends a back key-up event straight to the dialog's window, as the back button would.
     */
    private fun BaseDialog.back() = dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))

    /**
     * Reads the account the SDK last stored in its local database.
     */
    private fun savedAccount(host: Host) = UserInfoDao(host.activity).getLastLoginUserInfo()

    /**
     * Text of the latest toast, used to check validation and result messages.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun savedAccountLogsInAutomaticallyOnceThenIsOfferedInTheList() {
        val host = start()
        // As the assertions below show, the default host.login leaves player1 with pass1234 saved
        // on the device.
        host.login()
        host.factory.adtUser().logout(host.activity)
        host.factory.adtUser().login(host.activity)
        // With an account saved and auto login armed, login after logout shows the auto-login
        // dialog instead of the login screen.
        val auto = host.awaitDialog(AutoLoginDialog::class.java)
        assertEquals("player1", with(host) { auto.text("mw_tv_username") })
        val uid = host.enterGame()
        assertEquals(host.server.lastRequest("check_switch_user")["app_uid"], uid)
        // Exactly two user_login requests were made: the first login, and the automatic one
        // replaying the saved password.
        assertEquals(2, host.server.requests().count { it.action == "user_login" })
        assertEquals("pass1234", host.server.lastRequest("user_login")["password"])

        // Auto login is spent: the next login shows the login screen, with the saved account in the list.
        host.factory.adtUser().logout(host.activity)
        val login = host.loginDialog()
        with(host) {
            assertEquals("player1", login.text("mw_et_username"))
            // The username is cleared before the dropdown opens. Both fields filled below must
            // therefore come from the chosen list entry, not from leftover text.
            login.type("mw_et_username", "")
            login.click("mw_iv_username_more")
        }
        // The account list sits in a popup window, reached through the shadow application's latest
        // popup.
        val popup = shadowOf(host.activity.application).latestPopupWindow
        val list = popup.contentView.findViewById<ListView>(ResourceUtils.getViewId(host.activity, "mw_lv_account"))
        list.performItemClick(null, 0, 0)
        assertEquals("player1" to "pass1234", with(host) { login.text("mw_et_username") to login.text("mw_et_pwd") })
    }

    @Test
    fun passwordLoginReachesTheHostAndSavesTheAccount() {
        val host = start("portrait") // mw_login; the other tests use mw_login_landscape
        host.server.addAccount("player1", "pass1234")
        val login = host.loginDialog()
        with(host) {
            login.type("mw_et_username", "player1")
            login.type("mw_et_pwd", "pass1234")
            // Clicking the checkbox ticks the agreement, without which the login is refused.
            login.click("mw_checkbox")
            login.click("mw_tv_login")
        }
        val uid = host.enterGame()
        assertEquals(host.server.lastRequest("check_switch_user")["app_uid"], uid)
        assertEquals("player1" to "pass1234", host.server.lastRequest("user_login").let { it["username"] to it["password"] })
        assertEquals("player1" to "pass1234", savedAccount(host).let { it.username to it.pwd })
    }

    @Test
    fun authorisedLoginThroughTheCompanionApp() {
        val host = start()
        // addAccount returns the account's server uid, which the companion app's broadcast later
        // carries as sdk_user_id.
        val uid = host.server.addAccount("player1", "pass1234")
        val login = host.loginDialog()
        // Without the companion app, its download page is offered.
        with(host) {
            login.click("mw_tv_auth_login")
            // Confirming the dialog starts a view intent for the server's web/box page, checked on
            // the next line.
            awaitDialog(CommonDialog::class.java).click("mw_tv_confirm")
        }
        assertEquals(host.server.baseUrl() + "web/box", shadowOf(host.activity).nextStartedActivity.dataString)

        // Registering the package makes the companion app look installed. The next tap then starts
        // its AuthLoginActivity with this game's package name.
        shadowOf(host.activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.shanling.mwzs" })
        with(host) { login.click("mw_tv_auth_login") }
        val asked = shadowOf(host.activity).nextStartedActivity
        assertEquals("com.shanling.mwzs.ui.user.login.AuthLoginActivity", asked.component!!.className)
        assertEquals(host.activity.packageName, asked.getStringExtra("game_package_name"))

        // The companion app answers with its broadcast.
        val token = host.server.issueAuthToken("player1")
        // The broadcast carries a token issued by the fake server. The SDK sends that token in
        // zs_login_verify before the sub-account list appears.
        host.activity.sendBroadcast(Intent("com.shanling.mwzs.authlogin").putExtra("token", token).putExtra("sdk_user_id", uid))
        host.enterGame()
        assertEquals(token, host.server.lastRequest("zs_login_verify")["token"])
        // The token is kept in preferences, and the next auto login reuses it.
        assertEquals(token, PreferencesHelper.getAuthLoginToken())

        // The next game start logs in with that token.
        host.factory.adtUser().logout(host.activity)
        Constant.IS_AUTO_LOGIN = true
        host.factory.adtUser().login(host.activity)
        host.awaitDialog(AutoLoginDialog::class.java)
        host.enterGame()
        // A second zs_login_verify shows that the auto login replayed the stored token rather than
        // a password.
        assertEquals(2, host.server.requests().count { it.action == "zs_login_verify" })
    }

    @Test
    fun smsCodeLogin() {
        val host = start()
        host.server.addAccount("player1", "pass1234", "13800000000")
        host.smsLogin("13800000000")
        host.enterGame()
        // SMS login asks for code type 5, while the password reset test sees type 4.
        assertEquals("5", host.server.lastRequest("send_message")["type"])
        assertEquals(host.server.smsCode("13800000000"), host.server.lastRequest("code_login")["code"])
        assertEquals("13800000000", savedAccount(host).username)
    }

    @Test
    fun passwordIsSetAfterTheFirstSmsLogin() {
        val host = start()
        // 13900000000 was never added to the server, so this SMS login creates an account and
        // leads to SetPwdDialog.
        host.smsLogin("13900000000")
        val setPwd = host.awaitDialog(SetPwdDialog::class.java)
        with(host) {
            setPwd.type("mw_et_pwd", "newpass1")
            setPwd.type("mw_et_confirm_pwd", "newpass1")
            setPwd.click("mw_tv_ok")
        }
        host.enterGame()
        // The first password is sent through forget_password, with id set to the server uid of
        // that mobile.
        val sent = host.server.lastRequest("forget_password")
        assertEquals(host.server.uidOf("13900000000") to "newpass1", sent["id"] to sent["password"])
        assertEquals("newpass1", savedAccount(host).pwd)
    }

    @Test
    fun forgottenPasswordIsResetBySms() {
        val host = start()
        host.server.addAccount("player1", "pass1234", "13800000000")
        with(host) { loginDialog().click("mw_tv_find_pwd") }
        val forget = host.awaitDialog(ForgetPwdDialog::class.java)
        with(host) {
            forget.type("mw_et_mobile", "13800000000")
            forget.click("mw_tv_get_code")
            await("sms code") { server.smsCode("13800000000") != null }
            forget.type("mw_et_code", server.smsCode("13800000000"))
            forget.type("mw_et_pwd", "newpass1")
            forget.click("mw_tv_ok")
        }
        host.await("back to login") { host.dialog(ForgetPwdDialog::class.java) == null }
        // After the reset the dialog closes back to login with the success toast. The new password
        // then works for a normal login.
        assertEquals("密码找回成功", toast())
        assertEquals("4", host.server.lastRequest("send_message")["type"])
        assertEquals("newpass1", host.server.lastRequest("modify_password_msg")["password"])
        host.login("player1", "newpass1")
        assertEquals("newpass1", host.server.lastRequest("user_login")["password"])
    }

    @Test
    fun agreementAndPrivacyPolicyOpenFromTheLoginScreen() {
        val host = start()
        val login = host.loginDialog()
        // Each Triple gives the link's view id, the expected dialog title, and the text the server
        // returns for it.
        for ((id, title, text) in listOf(
            Triple("mw_tv_user_agreement", "用户协议", host.server.userAgreement),
            Triple("mw_tv_private_agreement", "隐私政策", host.server.privacyPolicy))) {
            with(host) { login.click(id) }
            val page = host.awaitDialog(UserAgreementDialog::class.java)
            // The dialog shows the server text rendered as HTML, so the expected value is rendered
            // the same way before comparing.
            val shown = android.text.Html.fromHtml(text).toString()
            host.await(title) { with(host) { page.text("mw_tv_content") } == shown }
            assertEquals(title, with(host) { page.text("mw_tv_title") })
            // The dialog is closed and awaited gone, so that the next round's awaitDialog finds
            // the new dialog instead of this one.
            page.dismissAllowingStateLoss()
            host.await("closed") { host.dialog(UserAgreementDialog::class.java) == null }
        }
    }

    @Test
    fun loginAndForgotScreensCheckTheirFieldsAndTheAgreement() {
        val host = start()
        host.server.addAccount("player1", "pass1234")
        val login = host.loginDialog()
        with(host) {
            // Rows are checked in order: empty account, empty password, a password under 6
            // characters, and then valid fields with the agreement still unticked, which must also
            // be refused. Each row expects its own toast.
            for ((user, pwd, msg) in listOf(Triple("", "pass1234", "请输入账号"), Triple("player1", "", "请输入密码"),
                    Triple("player1", "pass1", "密码长度不能小于6位"), Triple("player1", "pass1234", "请先阅读并同意用户协议及隐私协议"))) {
                login.type("mw_et_username", user)
                login.type("mw_et_pwd", pwd)
                login.click("mw_tv_login")
                assertEquals(msg, toast())
            }
            login.click("mw_tv_find_pwd")
            val forget = awaitDialog(ForgetPwdDialog::class.java)
            // Forgot-password rows: empty mobile, a mobile too short, a missing code, and a
            // missing password. Each check is reached only once the fields before it are filled.
            for ((mobile, code, msg) in listOf(Triple("", "", "请输入手机号"), Triple("1380000", "", "请输入正确的手机号"),
                    Triple("13800000000", "", "请输入短信验证码"), Triple("13800000000", "123456", "请输入密码"))) {
                forget.type("mw_et_mobile", mobile)
                forget.type("mw_et_code", code)
                forget.click("mw_tv_ok")
                assertEquals(msg, toast())
            }
            // Back leads to the login screen, and back there is reported to the host as a failed login.
            forget.back()
            awaitDialog(LoginDialog::class.java).back()
        }
        // Back from the forgot screen returns to login. Back from login is reported to the host as
        // a failed login with the cancel message.
        assertEquals("login:failed:登录取消", host.events.last())
        // None of the refused attempts reached the server: there is no login, reset or SMS
        // request.
        assertTrue(host.server.requests().none { it.action in setOf("user_login", "modify_password_msg", "send_message") })
    }

    @Test
    fun roleInfoReachesTheReportUrlWithItsStage() {
        val host = start()
        val appUid = host.login()
        val role = GameRoleInfo().apply {
            serverID = "s1"; serverName = "一区"; gameRoleID = "r9"; gameRoleName = "勇者"
            gameRoleLevel = "1"; gameRoleBalance = "0"; vipLevel = "0"; roleCreateTime = "1700000000"
        }
        // Sets the level, submits the role, and waits for a report_data request newer than those
        // already recorded. It returns that request's parameters.
        fun submit(create: Boolean, level: String): Map<String, String> {
            val before = host.server.requests().size
            role.gameRoleLevel = level
            host.factory.adtUser().setGameRoleInfo(host.activity, role, create)
            host.await("role report") { host.server.requests().drop(before).any { it.action == "report_data" } }
            return host.server.lastRequest("report_data")
        }
        val created = submit(true, "1")
        assertEquals(host.server.uidOf("player1"), created["userID"])
        assertEquals(listOf(appUid, "s1", "一区", "r9", "勇者", "1"),
            listOf("app_uid", "serverID", "serverName", "roleID", "roleName", "roleLevel").map { created[it] })
        // Creation reports type 2 and the first non-create submission after login reports 3. Later
        // ones report 4 whatever the level, so levels 1, 2 and 3 give 3, 4 and 4.
        assertEquals(listOf("2", "3", "4", "4"), listOf(created, submit(false, "1"), submit(false, "2"), submit(false, "3")).map { it["type"] })

        // A new login makes the next submission an entry again.
        host.factory.adtUser().logout(host.activity)
        host.login()
        // After a fresh login, the first non-create submission is type 3 again, even at an
        // unchanged level.
        assertEquals("3", submit(false, "3")["type"])
    }

    @Test
    fun realNameQueryAnswersForTheLoggedInUser() {
        val host = start()
        val answers = ArrayList<Any?>()
        // Collects either the success JSON or the failure message into answers, in call order.
        val callback = object : BaseCallBack {
            override fun onSuccess(result: JSONObject) { answers += result }
            override fun onFailed(message: String) { answers += message }
        }
        fun ask(): Any? {
            host.factory.adtExtend().callFunctionWithParamsCallBack(host.activity, 105, callback)
            // Turns a JSON answer into [uid, age, realName], or returns a failure message
            // unchanged. The callback must already have run when the call returns, because
            // answers.last() is read right away.
            return (answers.last() as? JSONObject)?.let { listOf(it.getString("uid"), it.getInt("age"), it.getBoolean("realName")) } ?: answers.last()
        }
        val uid = host.login() // an account the server holds as not real-named
        // The default account answers with age 0 and realName false.
        assertEquals(listOf(uid, 0, false), ask())

        host.factory.adtUser().logout(host.activity)
        // With no user logged in, the query fails with the message "failed".
        assertEquals("failed", ask())

        host.server.addAccount("teen", "pwd123")
        // Giving the account a verified age makes the query answer realName true with that age.
        host.server.setVerifiedAge("teen", 15)
        assertEquals(listOf(host.login("teen", "pwd123"), 15, true), ask())
    }
}
