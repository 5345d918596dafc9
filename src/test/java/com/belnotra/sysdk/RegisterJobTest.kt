/*
 * Drives the SDK's registration, sub-account, switch-account and logout flows end to end under
 * Robolectric. It works through a Host object that inits the SDK, records the host's callback
 * events and exposes a server whose received requests and replies the tests read and steer. The
 * private helpers chain into one path: openMobileRegister, then openUsernameRegister, then
 * registerUsername, then reachSubAccounts, then enterGame; loggedIn runs that whole chain. Time
 * only moves when a test idles the main looper, so helpers that wait for a screen idle it while
 * polling. The Host session is ended after every test.
 */
package com.belnotra.sysdk

import android.Manifest
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.example.Host
import com.belnotra.sysdk.ui.login.AddSmallUsernameDialog
import com.belnotra.sysdk.ui.login.AutoLoginDialog
import com.belnotra.sysdk.ui.login.CustomNoticeDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.LoginSuccessDialog
import com.belnotra.sysdk.ui.login.MobileRegisterDialog
import com.belnotra.sysdk.ui.login.OneKeyRegisterDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.login.SmallUsernameDialog
import com.belnotra.sysdk.ui.login.UsernameRegisterDialog
import com.belnotra.sysdk.ui.real_name.CommonAntiAddictionDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.CommonDialog2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** J14, J15, J16 (registration), J19, J20 (sub-accounts), J23 (switch account), J24 (logout). */
@RunWith(RobolectricTestRunner::class)
class RegisterJobTest {

    /**
     * JUnit runs this after each test, pass or fail, so a test's Host session ends before the next
     * test builds its own.
     */
    @After
    fun endSession() = Host.end()

    /** Init with storage granted (the DB is written only then), host login, login screen → mobile register. */
    private fun openMobileRegister(): Pair<Host, MobileRegisterDialog> {
        val host = Host()
        // Granted before initSdk and the login, so the account a test registers is written to the
        // account DB that lastSaved and the auto-login test read.
        shadowOf(host.activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        host.initSdk()
        // The adapter's login opens the SDK's login screen; awaitDialog blocks until it is
        // showing.
        host.factory.adtUser().login(host.activity)
        // click, type, text and findView are extensions defined inside Host, so they can only be
        // called within with(host) or from another Host extension such as the helpers below.
        with(host) { awaitDialog(LoginDialog::class.java).click("mw_tv_to_register") }
        // Returns the Host as well, because every later step needs both the Host and the open
        // dialog.
        return host to host.awaitDialog(MobileRegisterDialog::class.java)
    }

    private fun openUsernameRegister(): Pair<Host, UsernameRegisterDialog> {
        val (host, mobile) = openMobileRegister()
        // Register screens link to each other, so the username screen is only reached through the
        // mobile one.
        with(host) { mobile.click("mw_tv_to_username_register") }
        return host to host.awaitDialog(UsernameRegisterDialog::class.java)
    }

    /**
     * Sets the agreement checkbox directly instead of clicking it, so its state is exactly agree
     * whatever it was before. Nothing waits for a reply, which lets the field-check test call this
     * several times on one open dialog.
     */
    private fun Host.registerUsername(dialog: UsernameRegisterDialog, username: String, pwd: String, agree: Boolean = true) {
        dialog.type("mw_et_username", username)
        dialog.type("mw_et_pwd", pwd)
        dialog.findView<CheckBox>("mw_checkbox").isChecked = agree
        dialog.click("mw_tv_register")
    }

    /** Taps row [row] of the sub-account list. */
    private fun Host.pick(row: Int) {
        // A fresh row view is built with getView(row, null, list) and passed to performItemClick
        // with row as both position and id, which is enough to trigger the list's item listener.
        val list = awaitDialog(SmallUsernameDialog::class.java).findView<ListView>("mw_listView")
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
    }

    /** Lets time pass until the sub-account screen shows (LoginSuccessDialog closes itself after 2 s). */
    private fun Host.reachSubAccounts(): SmallUsernameDialog {
        // Each poll idles 500 ms of main-looper time, so the success screen's 2 s auto-close is
        // passed after about four polls (2000 / 500).
        await("sub-account screen") {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            dialog(SmallUsernameDialog::class.java) != null
        }
        // The await above only returns once this dialog was found, so the !! holds here.
        return dialog(SmallUsernameDialog::class.java)!!
    }

    /** Adds the sub-account [name] from the sub-account screen. */
    private fun Host.addSubAccount(name: String) {
        reachSubAccounts().click("mw_tv_add_small_username")
        val add = awaitDialog(AddSmallUsernameDialog::class.java)
        add.type("mw_et_small_username", name)
        add.click("mw_tv_confirm")
        // Waiting for the add dialog to close means the add request has been answered, so callers
        // can read the refreshed list.
        await("added") { dialog(AddSmallUsernameDialog::class.java) == null }
    }

    /** Taps sub-account [row] on the sub-account screen; returns the host's login event. */
    private fun Host.enterGame(row: Int = 0): String {
        pick(row)
        // single, not first: a second login event would make it throw, so this also checks the
        // host is logged in only once.
        await("login") { events.any { it.startsWith("login:") } }
        return events.single { it.startsWith("login:") }
    }

    /** A fresh account registered by username and in the game (J15's path). */
    private fun loggedIn(): Host {
        val (host, dialog) = openUsernameRegister()
        host.registerUsername(dialog, "player01", "secret1")
        host.reachSubAccounts()
        host.enterGame()
        return host
    }

    /** The float ball's layout is in the activity's window manager. */
    private fun Host.floatBallShown() = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views
        .any { it.findViewById<View>(ResourceUtils.getViewId(activity, "iv_logo")) != null }

    /**
     * Reads the record the SDK saved in its account DB; this is only written because
     * openMobileRegister granted storage.
     */
    private fun lastSaved(host: Host) = UserInfoDao(host.activity).getLastLoginUserInfo()

    /** The first sub-account logs the host in, and the account is saved as [username] with [pwd]. */
    private fun Host.entersTheGameSaved(username: String, pwd: String) {
        val event = enterGame()
        // The login event must carry the app_uid of the sub-account the SDK sent in its last
        // check_switch_user request, which ties the host's login to the chosen row.
        assertEquals("login:" + server.lastRequest("check_switch_user")["app_uid"], event)
        assertEquals(username, lastSaved(this).username)
        assertEquals(pwd, lastSaved(this).pwd)
    }

    @Test
    fun oneKeyRegisterShowsTheAccountAndEntersTheGame() {
        val (host, dialog) = openUsernameRegister()
        // The agreement is unticked, so the expected toast appears and no register_by_trial
        // request may reach the server.
        with(host) { dialog.click("mw_tv_to_one_key_register") } // the agreement is not yet ticked
        assertEquals("请先同意用户注册协议和隐私政策", ShadowToast.getTextOfLatestToast())
        assertTrue(host.server.requests().none { it.action == "register_by_trial" })
        dialog.findView<CheckBox>("mw_checkbox").isChecked = true
        with(host) { dialog.click("mw_tv_to_one_key_register") }
        val shown = host.awaitDialog(OneKeyRegisterDialog::class.java)
        // Gives the one-key screen a second to write its screenshot; exactly one file is then
        // expected in that folder.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the screen saves a screenshot of itself
        assertEquals(1, File(Environment.getExternalStorageDirectory(), "mwzs/screen_capture").list()!!.size)
        // The password the client sent to the server is the one the screen must show and the one
        // that must be saved.
        val pwd = host.server.lastRequest("register_by_trial")["password"]!!
        val username = with(host) { shown.text("mw_tv_username") }
        with(host) {
            assertEquals(pwd, shown.text("mw_tv_pwd"))
            assertEquals(UserHelper.getUserInfo()!!.username, username)
            // The result screen has its own agreement box, which must be ticked before going to
            // the game; the last test leaves it unticked to check the refusal.
            shown.findView<CheckBox>("mw_checkbox").isChecked = true
            shown.click("mw_tv_to_game")
        }
        host.entersTheGameSaved(username, pwd)
    }

    @Test
    fun usernameRegisterSavesTheAccountAndEntersTheGame() {
        val (host, dialog) = openUsernameRegister()
        host.registerUsername(dialog, "player01", "secret1")
        host.awaitDialog(LoginSuccessDialog::class.java)
        host.reachSubAccounts()
        assertEquals("player01", host.server.lastRequest("register_by_user")["username"])
        host.entersTheGameSaved("player01", "secret1")
    }

    @Test
    fun mobileRegisterWithTheSmsCodeEntersTheGame() {
        val (host, dialog) = openMobileRegister()
        with(host) {
            dialog.type("mw_et_mobile", "13800000000")
            dialog.click("mw_tv_get_code")
            // Polls until the server holds a code for this number, so the code typed next is the
            // one the server expects.
            await("sms") { server.smsCode("13800000000") != null }
            assertEquals("1", server.lastRequest("send_message")["type"])
            dialog.type("mw_et_code", server.smsCode("13800000000"))
            dialog.type("mw_et_pwd", "secret1")
            dialog.findView<CheckBox>("mw_checkbox").isChecked = true
            dialog.click("mw_tv_login")
        }
        host.awaitDialog(LoginSuccessDialog::class.java)
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast())
        host.reachSubAccounts()
        host.entersTheGameSaved("13800000000", "secret1")
    }

    @Test
    fun choosingASubAccountLogsTheHostInWithItsToken() {
        val (host, dialog) = openUsernameRegister()
        host.registerUsername(dialog, "player01", "secret1")
        host.reachSubAccounts()
        // Read before entering the game so the uid, token and first sub-account sent in
        // check_switch_user can be compared with the signed-in main account.
        val main = UserHelper.getUserInfo()!!
        val event = host.enterGame()
        val sent = host.server.lastRequest("check_switch_user")
        assertEquals(main.uid, sent["uid"])
        assertEquals(main.token, sent["token"])
        assertEquals("1", sent["real_name_verify"])
        assertEquals("login:" + main.list!![0].app_uid, event)
        // After the switch the adapter hands the host the sub-account's token, not the main
        // account's.
        assertEquals(UserHelper.getSmallUserInfo()!!.token, host.factory.adtUser().getUserInfo(host.activity).token)
        assertTrue(host.floatBallShown())
        // Entering the game closes the sub-account screen.
        assertNull(host.dialog(SmallUsernameDialog::class.java))
    }

    @Test
    fun addedSubAccountJoinsTheListAndCanEnter() {
        val (host, dialog) = openUsernameRegister()
        host.registerUsername(dialog, "player01", "secret1")
        host.addSubAccount("二号")
        assertEquals("二号", host.server.lastRequest("add_appuid")["nick_name"])
        val list = host.awaitDialog(SmallUsernameDialog::class.java).findView<ListView>("mw_listView")
        // Two rows: the sub-account the server creates by default (autoSubAccount is only turned
        // off in the next test) plus the added one.
        assertEquals(2, list.adapter.count)
        val event = host.enterGame(1)
        assertEquals("login:" + host.server.lastRequest("check_switch_user")["app_uid"], event)
        // Row 1, the added sub-account, is the one whose app_uid the SDK sent.
        assertEquals(host.server.lastRequest("check_switch_user")["app_uid"], (list.adapter.getItem(1) as SmallUsername).app_uid)
    }

    @Test
    fun firstSubAccountOfAnAccountWithNoneJoinsTheList() {
        val (host, dialog) = openUsernameRegister()
        // Without the default sub-account the screen must still show, and the one added
        // sub-account becomes row 0, which enterGame picks.
        host.server.autoSubAccount = false // the login reply then has no list
        host.registerUsername(dialog, "player01", "secret1")
        host.addSubAccount("一号")
        val event = host.enterGame()
        assertEquals("login:" + host.server.lastRequest("check_switch_user")["app_uid"], event)
    }

    @Test
    fun switchAccountFromTheSubAccountScreenLogsTheHostOut() {
        val host = loggedIn()
        // The game logs in again: the saved account logs in by itself and the sub-account screen shows.
        host.factory.adtUser().login(host.activity)
        // The account saved by loggedIn logs in again without the login screen.
        host.awaitDialog(AutoLoginDialog::class.java)
        with(host) {
            reachSubAccounts().click("mw_switch_account")
            // Switching asks for confirmation first; only after confirm does the host get
            // logout:success and the stored user is cleared.
            awaitDialog(CommonDialog::class.java).click("mw_tv_confirm")
        }
        host.await("logout") { "logout:success" in host.events }
        assertNull(UserHelper.getUserInfo())
        assertNull(host.dialog(SmallUsernameDialog::class.java))
    }

    @Test
    fun hostLogoutClearsTheUserAndHidesTheFloatBall() {
        val host = loggedIn()
        assertTrue(host.floatBallShown())
        host.factory.adtUser().logout(host.activity)
        // Checked straight after logout, with no await, so the logout event must be delivered
        // before the adapter's logout returns.
        assertEquals("logout:success", host.events.last())
        assertNull(UserHelper.getUserInfo())
        assertNull(host.factory.adtUser().getUserInfo(host.activity))
        assertFalse(host.floatBallShown())
    }

    @Test
    fun subAccountErrorCodesLeadToTheirScreens() {
        val (host, dialog) = openUsernameRegister()
        host.registerUsername(dialog, "player01", "secret1")
        host.reachSubAccounts()
        // Makes the server fail the next check_switch_user with code and msg, then reopens the
        // sub-account screen if the previous case closed it, so every case starts from a tap on
        // row 0.
        fun pickFailing(code: Int, msg: String) {
            host.server.failNext("check_switch_user", code, msg)
            if (host.dialog(SmallUsernameDialog::class.java) == null) DialogUtils.showSmallUsernameDialog(host.activity)
            host.pick(0)
        }
        // 66 under age: the anti-addiction notice over the still-open sub-account screen.
        pickFailing(66, "未成年人不能登录")
        with(host) { awaitDialog(CommonAntiAddictionDialog::class.java).click("mw_tv_confirm") }
        assertNotNull(host.dialog(SmallUsernameDialog::class.java))
        // 30 not yet open: the notice; closing it cancels the login.
        pickFailing(30, "尚未开服")
        with(host) {
            val notice = awaitDialog(CustomNoticeDialog::class.java)
            assertEquals("尚未开服", notice.text("mw_tv_content"))
            notice.click("mw_tv_dismiss")
        }
        // Besides init, only the cancelled login from code 30 reaches the host; code 66 added no
        // event.
        assertEquals(listOf("init:success", "login:failed:登录取消"), host.events)
        // 44 needs real name: the real-name screen.
        pickFailing(44, "需要实名")
        host.awaitDialog(RealNameDialog::class.java)
        // 55 trial over: exit or verify.
        pickFailing(55, "试玩结束")
        with(host) { assertEquals("试玩模式结束", awaitDialog(CommonDialog2::class.java).text("mw_tv_title")) }
        // 17 token out of date: logged out, back to the login screen.
        pickFailing(17, "登录已失效")
        host.awaitDialog(LoginDialog::class.java)
        assertNull(UserHelper.getUserInfo())
        // Code 17 clears the stored user and reopens the login screen but adds no host event, so
        // the list is unchanged.
        assertEquals(listOf("init:success", "login:failed:登录取消"), host.events)
    }

    @Test
    fun registerScreensCheckTheFieldsAndTheAgreement() {
        val (host, dialog) = openUsernameRegister()
        // Each row is one bad input and the toast it must raise; the dialog stays open between
        // attempts, so one dialog serves all four.
        for ((user, pwd, toast) in listOf(
            Triple("", "secret1", "请输入用户名"),
            Triple("abc", "secret1", "用户名长度不能小于6位"),
            Triple("player01", "", "请输入密码"),
            Triple("player01", "abc", "密码长度不能小于6位"),
        )) {
            host.registerUsername(dialog, user, pwd)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        host.registerUsername(dialog, "player01", "secret1", agree = false)
        assertEquals("请先同意用户注册协议和隐私政策", ShadowToast.getTextOfLatestToast())
        // None of the refused attempts above may have sent a register request.
        assertNull(host.server.lastRequest("register_by_user"))

        with(host) { dialog.click("mw_tv_to_mobile_register") }
        val mobile = host.awaitDialog(MobileRegisterDialog::class.java)
        with(host) {
            mobile.type("mw_et_mobile", "13800000000")
            mobile.type("mw_et_code", "123456")
            mobile.type("mw_et_pwd", "secret1")
            // The mobile screen's agreement box was never ticked, so even with all fields filled
            // it refuses.
            mobile.click("mw_tv_login")
            assertEquals("请先同意用户注册协议和隐私政策", ShadowToast.getTextOfLatestToast())
            mobile.click("mw_tv_to_username_register")
            awaitDialog(UsernameRegisterDialog::class.java).apply { findView<CheckBox>("mw_checkbox").isChecked = true }
                .click("mw_tv_to_one_key_register")
            // The one-key result screen's own agreement is unticked, so going to the game is
            // refused with a toast worded differently from the register screens' one.
            awaitDialog(OneKeyRegisterDialog::class.java).click("mw_tv_to_game")
        }
        assertEquals("请先阅读并同意用户协议及隐私协议", ShadowToast.getTextOfLatestToast())
        assertNull(host.server.lastRequest("register_by_mobile"))
        assertNull(host.dialog(SmallUsernameDialog::class.java))
    }
}
