/*
 * Drives the SDK's user centre end to end under Robolectric, the way a player would: a Host is set
 * up, the SDK is initialised, an account is logged in, and the test taps through the float ball
 * and the dialogs it opens. Each screen is reached by clicking a view id and then waiting for the
 * next dialog class, so every step depends on the one before it. Results are checked in three
 * places: the text and visibility of views, the latest toast, and the requests the Host's server
 * recorded under each action name. Host.end runs after every test, so no session carries over to
 * the next.
 */
package com.belnotra.sysdk

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ListView
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.example.Host
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.stub.SpeedUpLibraryStandIn
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.KfDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.login.SmallUsernameDialog
import com.belnotra.sysdk.ui.login.VerifyCodeDialog
import com.belnotra.sysdk.ui.user.AccountDialog
import com.belnotra.sysdk.ui.user.ActivityDialog
import com.belnotra.sysdk.ui.user.BindMobileDialog
import com.belnotra.sysdk.ui.user.CancelAccountDialog
import com.belnotra.sysdk.ui.user.FanLiDialog
import com.belnotra.sysdk.ui.user.FloatAccountSafeDialog
import com.belnotra.sysdk.ui.user.FloatHomeDialog
import com.belnotra.sysdk.ui.user.FloatVoucherDialog
import com.belnotra.sysdk.ui.user.GiftListDialog
import com.belnotra.sysdk.ui.user.KaiFuDialog
import com.belnotra.sysdk.ui.user.ModifyPwdByMobileDialog
import com.belnotra.sysdk.ui.user.ModifyPwdDialog
import com.belnotra.sysdk.ui.user.PayListDialog
import com.belnotra.sysdk.ui.user.PlatCoinRechargeDialog
import com.belnotra.sysdk.ui.user.QuestionDialog
import com.belnotra.sysdk.ui.user.TaskListDialog
import com.belnotra.sysdk.widget.CommonDialog2
import com.belnotra.sysdk.widget.LoadMoreListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UserCentreJobTest {

    /**
     * Runs after every test, pass or fail, so dialogs left open by a test, such as the real-name
     * screen, do not leak into the next one.
     */
    @After
    fun endSession() = Host.end()

    /**
     * Eleven digits; the screens show it masked as 138****5678, keeping the first three and last
     * four digits.
     */
    private val phone = "13812345678"

    /** Init, then log in a fresh account through the login screen and its first sub-account. */
    private fun loggedIn(mobile: String = "", setUp: (Host) -> Unit = {}): Host {
        // setUp runs before initSdk, so any server state it adds, such as gifts or the speed-up
        // setting, is already there when the SDK starts. An empty mobile means the account has no
        // bound number.
        val host = Host()
        setUp(host)
        host.initSdk()
        host.server.addAccount("player7", "pass1234", mobile)
        host.login("player7", "pass1234")
        return host
    }

    /** The float ball's window view (the one holding the logo) while it is on screen. */
    private fun floatBall(): View? {
        // Returns null when the manager holds no float view, which lets callers tell "not shown"
        // apart from a failure.
        val ctx = FloatViewManager.getInstance().floatView?.context ?: return null
        val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Resolved by name at run time, so the lookup keeps working even when generated resource
        // ids change.
        val logo = ctx.resources.getIdentifier("iv_logo", "id", ctx.packageName)
        // Searches every window view the shadow window manager holds and takes the first one whose
        // tree contains the logo.
        return Shadow.extract<ShadowWindowManagerImpl>(wm).views.firstOrNull { it.findViewById<View>(logo) != null }
    }

    private fun openHome(host: Host): FloatHomeDialog {
        // Moves the simulated clock forward one second before the click, so the click never lands
        // at the same instant as the step before it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        floatBall()!!.performClick()
        return host.awaitDialog(FloatHomeDialog::class.java)
    }

    /**
     * Clicks a view in the given dialog, then waits for and returns the dialog of the next class;
     * callers chain these calls to walk through the screens.
     */
    private fun <T : BaseDialog> Host.tap(from: BaseDialog, id: String, next: Class<T>): T {
        from.click(id)
        return awaitDialog(next)
    }

    private fun openAccount(host: Host) = host.tap(openHome(host), "mw_ll_account", AccountDialog::class.java)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun floatBallShowsAfterLoginOpensTheHomeAndGoesOnLogout() {
        // After login the float ball must already be attached, and logging out must detach that
        // same view rather than just hide it.
        val host = loggedIn()
        val ball = floatBall()!!
        assertTrue(ball.isAttachedToWindow)
        openHome(host)
        host.factory.adtUser().logout(host.activity)
        host.await("ball hidden") { !ball.isAttachedToWindow }
    }

    @Test
    fun draggingTheBallMovesItWithoutOpeningTheHome() {
        val host = loggedIn()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // The touch helper below builds each event with raw Y equal to rawY and local Y fixed at
        // 3, because offsetLocation shifts only the local coordinates. The finger therefore moves
        // 200 px down (100 to 300) while staying over the ball.
        val ball = floatBall()!!
        // Straight down near the left edge: the window follows the finger, which stays on the ball.
        fun touch(action: Int, rawY: Float) =
            ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 3f, rawY, 0).apply { offsetLocation(0f, 3f - rawY) })
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_MOVE, 300f)
        touch(MotionEvent.ACTION_UP, 300f)
        // Lets any delayed main-thread work run before checking that the drag opened no home
        // dialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(host.dialog(FloatHomeDialog::class.java))
        openHome(host) // a tap still opens it
    }

    @Test
    fun homeEntriesOpenTheirScreens() {
        val host = loggedIn()
        val entries = listOf(
            "mw_ll_account" to AccountDialog::class.java, "mw_ll_bind_mobile" to BindMobileDialog::class.java,
            "mw_ll_gift" to GiftListDialog::class.java, "mw_ll_voucher" to FloatVoucherDialog::class.java,
            "mw_ll_kaifu" to KaiFuDialog::class.java, "mw_ll_activity" to ActivityDialog::class.java,
            "mw_ll_question" to QuestionDialog::class.java, "mw_ll_kf" to KfDialog::class.java,
            "mw_ll_task" to TaskListDialog::class.java, "mw_ll_fanli" to FanLiDialog::class.java,
            "mw_ll_recharge" to PlatCoinRechargeDialog::class.java,
        )
        // Each pass opens a fresh home dialog and waits until both dialogs are gone. Otherwise the
        // next openHome or awaitDialog could pick up a dialog left from the previous pass.
        for ((id, screen) in entries) {
            val home = openHome(host)
            // The server in this test has no speed-up setting, so the entry stays INVISIBLE.
            assertEquals(View.INVISIBLE, home.findView<View>("mw_ll_speed_up").visibility) // speed-up is off
            host.tap(home, id, screen).dismissAllowingStateLoss()
            home.dismissAllowingStateLoss()
            host.await("$id closed") { host.dialog(screen) == null && host.dialog(FloatHomeDialog::class.java) == null }
        }
    }

    @Test
    fun accountShowsTheUserAndItsRowsOpenTheirScreens() {
        val host = loggedIn(phone)
        val account = openAccount(host)
        with(host) {
            assertEquals("v8.2.080418", account.text("mw_tv_version"))
            assertEquals("138****5678", account.text("mw_tv_bind_mobile_tips"))
            assertEquals("认证失败", account.text("mw_tv_real_name_tips"))
            // After each onBackPressed the account dialog is looked up again, which checks that
            // going back returns to it. The last tap leaves the real-name dialog open for the
            // @After cleanup.
            tap(account, "mw_ll_pay_list", PayListDialog::class.java).onBackPressed()
            tap(awaitDialog(AccountDialog::class.java), "mw_ll_cancel_account", FloatAccountSafeDialog::class.java).onBackPressed()
            tap(awaitDialog(AccountDialog::class.java), "mw_ll_bind_mobile", VerifyCodeDialog::class.java).onBackPressed()
            tap(awaitDialog(AccountDialog::class.java), "ll_tv_modify_pwd", ModifyPwdDialog::class.java).onBackPressed()
            tap(awaitDialog(AccountDialog::class.java), "mw_ll_real_name", RealNameDialog::class.java)
        }
    }

    @Test
    fun bindMobileFromHomeReturnsHome() {
        val host = loggedIn()
        val bind = host.tap(openHome(host), "mw_ll_bind_mobile", BindMobileDialog::class.java)
        with(host) {
            bind.type("mw_et_mobile", phone)
            bind.click("mw_tv_get_code")
            // The code is read from the server only after it exists, so the text typed next is the
            // code the server actually sent for this number.
            await("sms") { server.smsCode(phone) != null }
            bind.type("mw_et_code", server.smsCode(phone))
            bind.click("mw_btn_bind")
            awaitDialog(FloatHomeDialog::class.java)
        }
        // These are the type values recorded for a first-time bind: 2 for the SMS and 0 for the
        // bind request.
        assertEquals("2", host.server.lastRequest("send_message")["type"])
        assertEquals("0", host.server.lastRequest("bind_mobile")["type"])
        assertEquals(phone, UserHelper.getUserInfo()!!.mobile)
    }

    @Test
    fun changeBoundMobileVerifiesTheOldOneThenBindsTheNew() {
        val host = loggedIn(phone)
        val newMobile = "13900001111"
        with(host) {
            val verify = tap(openAccount(host), "mw_ll_bind_mobile", VerifyCodeDialog::class.java)
            verify.click("mw_tv_get_code")
            await("sms") { server.smsCode(phone) != null }
            // When a number is already bound, the old number is checked first with an SMS of type
            // 3. Unbinding is recorded with type 1, and the new bind then goes out with type 1
            // rather than 0.
            assertEquals("3", server.lastRequest("send_message")["type"])
            verify.type("mw_et_code", server.smsCode(phone))
            val bind = tap(verify, "mw_tv_ok", BindMobileDialog::class.java)
            assertEquals("1", server.lastRequest("unbind_mobile")["type"])
            bind.type("mw_et_mobile", newMobile)
            bind.click("mw_tv_get_code")
            await("sms") { server.smsCode(newMobile) != null }
            bind.type("mw_et_code", server.smsCode(newMobile))
            val account = tap(bind, "mw_btn_bind", AccountDialog::class.java)
            assertEquals("1", server.lastRequest("bind_mobile")["type"])
            // Same masking as the first number: 139, four stars, then the last four digits 1111.
            assertEquals("139****1111", account.text("mw_tv_bind_mobile_tips"))
        }
    }

    @Test
    fun modifyPasswordWithTheOldOne() {
        val host = loggedIn()
        with(host) {
            val modify = tap(openAccount(host), "ll_tv_modify_pwd", ModifyPwdDialog::class.java)
            modify.type("mw_et_old_pwd", "pass1234")
            modify.type("mw_et_pwd", "newpass1")
            modify.type("mw_et_confirm_pwd", "newpass1")
            tap(modify, "mw_tv_ok", AccountDialog::class.java)
        }
        assertEquals("newpass1", host.server.lastRequest("modify_password")["newpassword"])
        assertEquals("修改成功", toast())
    }

    @Test
    fun mobileAndPasswordChecksStopBadInput() {
        val host = loggedIn()
        with(host) {
            val bind = tap(openHome(host), "mw_ll_bind_mobile", BindMobileDialog::class.java)
            // Seven digits is refused on the device before any SMS request; the assertNull below
            // checks that no send_message request was recorded at all.
            bind.type("mw_et_mobile", "1381234")
            bind.click("mw_tv_get_code")
            assertEquals("请输入正确的手机号", toast())
            bind.type("mw_et_mobile", phone)
            bind.click("mw_btn_bind")
            assertEquals("请输入短信验证码", toast())
            bind.type("mw_et_code", "000000")
            bind.click("mw_btn_bind")
            // The made-up code 000000 is refused through await, because the message only appears
            // after the bind request has been answered.
            await("refused") { toast() == "验证码错误" }
            assertNull(server.lastRequest("send_message"))
            assertTrue(UserHelper.getUserInfo()!!.mobile.isNullOrEmpty())
            bind.onBackPressed()

            val account = tap(awaitDialog(FloatHomeDialog::class.java), "mw_ll_account", AccountDialog::class.java)
            val modify = tap(account, "ll_tv_modify_pwd", ModifyPwdDialog::class.java)
            modify.type("mw_et_old_pwd", "wrongpass")
            // Five characters fails the minimum length of six. The mismatched confirmation is
            // caught next, and only the third attempt, with the wrong old password, reaches the
            // server.
            modify.type("mw_et_pwd", "12345")
            modify.click("mw_tv_ok")
            assertEquals("密码长度不能小于6位", toast())
            modify.type("mw_et_pwd", "newpass1")
            modify.type("mw_et_confirm_pwd", "newpass2")
            modify.click("mw_tv_ok")
            assertEquals("两次密码输入不一致", toast())
            modify.type("mw_et_confirm_pwd", "newpass1")
            modify.click("mw_tv_ok")
            await("refused") { toast() == "原密码错误" }
            // Exactly one modify_password request proves the two local checks before it sent
            // nothing.
            assertEquals(1, server.requests().count { it.action == "modify_password" })
        }
    }

    @Test
    fun resetPasswordBySmsToTheBoundMobile() {
        val host = loggedIn(phone)
        with(host) {
            val modify = tap(openAccount(host), "ll_tv_modify_pwd", ModifyPwdDialog::class.java)
            val bySms = tap(modify, "mw_tv_to_modify_pwd_by_mobile", ModifyPwdByMobileDialog::class.java)
            bySms.click("mw_tv_get_code")
            await("sms") { server.smsCode(phone) != null }
            // A password reset by SMS to the bound number uses message type 4.
            assertEquals("4", server.lastRequest("send_message")["type"])
            bySms.type("mw_et_code", server.smsCode(phone))
            bySms.type("mw_et_pwd", "newpass2")
            tap(bySms, "mw_tv_ok", AccountDialog::class.java)
        }
        assertEquals("newpass2", host.server.lastRequest("modify_password_msg")["password"])
    }

    private fun openCancelAccount(host: Host): CancelAccountDialog = with(host) {
        val safe = tap(openAccount(host), "mw_ll_cancel_account", FloatAccountSafeDialog::class.java)
        val cancel = tap(safe, "ll_to_cancel_account", CancelAccountDialog::class.java)
        // The content becomes visible only once the status has loaded, so callers can read the
        // button text straight away.
        await("status") { cancel.findView<View>("mw_scrollView").visibility == View.VISIBLE }
        cancel
    }

    /**
     * Every apply or revoke is confirmed by clicking confirm in the CommonDialog2 prompt that
     * follows it.
     */
    private fun confirm(host: Host) = with(host) { awaitDialog(CommonDialog2::class.java).click("mw_tv_confirm") }

    @Test
    fun cancelAccountApplies() {
        val host = loggedIn()
        val cancel = openCancelAccount(host)
        with(host) {
            assertEquals("申请注销", cancel.text("mw_tv_ok"))
            cancel.findView<CheckBox>("mw_cb").isChecked = true
            cancel.click("mw_tv_ok")
            confirm(host)
            await("applied") { cancel.text("mw_tv_ok") == "撤销注销" }
        }
        // Applying is recorded with status 1; revoking, in the next test, is recorded with status
        // 0.
        assertEquals("1", host.server.lastRequest("player_logout")["status"])
    }

    @Test
    fun cancelAccountStatesAndTheirSevenDayCountdown() {
        val host = loggedIn()
        var cancel = openCancelAccount(host)
        with(host) {
            // Not agreed: nothing is sent.
            cancel.click("mw_tv_ok")
            assertEquals("请勾选协议并知悉注销条款", toast())
            cancel.findView<CheckBox>("mw_cb").isChecked = true
            cancel.click("mw_tv_ok")
            confirm(host)
            await("applied") { cancel.text("mw_tv_ok") == "撤销注销" }
            // After two seconds of a seven-day window, the remaining 6 d 23 h 59 min 58 s is shown
            // with the minutes cut off, so the text ends at 06天23小时59分.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            assertTrue(cancel.text("mw_tv_countdown"), cancel.text("mw_tv_countdown").endsWith("06天23小时59分"))
            // Revoked: back to a normal account, on screen and on the server.
            cancel.click("mw_tv_ok")
            confirm(host)
            await("revoked") { cancel.text("mw_tv_ok") == "申请注销" }
            assertEquals("0", server.lastRequest("player_logout")["status"])
            assertEquals(View.GONE, cancel.findView<View>("mw_tv_countdown").visibility)
            // Applied again, 90 s before its 7 days run out: reopened, the countdown comes from the
            // server, and when it ends the account is under review.
            cancel.click("mw_tv_ok")
            confirm(host)
            await("applied") { cancel.text("mw_tv_ok") == "撤销注销" }
            // 7 × 86400 − 90 = 604710 seconds are moved into the past, leaving 90 seconds. Those
            // show as 00天00小时01分, and idling 91 seconds runs them out.
            server.backdateCancel("player7", 7 * 86400L - 90)
            cancel.onBackPressed()
            // Keeps the dismissed dialog and its countdown text. The later check that the text has
            // not changed shows that the countdown stopped with the dialog.
            val closed = cancel to cancel.mTvCountDown.text.toString() // its countdown stops with it
            val safe = tap(awaitDialog(AccountDialog::class.java), "mw_ll_cancel_account", FloatAccountSafeDialog::class.java)
            cancel = tap(safe, "ll_to_cancel_account", CancelAccountDialog::class.java)
            await("status") { cancel.text("mw_tv_ok") == "撤销注销" }
            assertTrue(cancel.text("mw_tv_countdown").endsWith("00天00小时01分"))
            ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS)
            assertEquals("注销账号审核中...", cancel.text("mw_tv_ok"))
            assertEquals(closed.second, closed.first.mTvCountDown.text.toString())
            // Once the account is under review, tapping the button only shows a toast.
            cancel.click("mw_tv_ok")
            assertEquals("注销审核中，如有问题请联系客服", toast())
        }
    }

    @Test
    fun payHistoryListsThePlayersOrders() {
        val host = loggedIn()
        val uid = host.server.uidOf("player7")
        host.server.createOrder(uid, "20001", "6.00", "60元宝", "2")
        val list = with(host) { tap(openAccount(host), "mw_ll_pay_list", PayListDialog::class.java).findView<ListView>("mw_listView") }
        host.await("rows") { list.adapter.count == 1 }
        // The single order the server holds comes back as the only row, identified by its product
        // name.
        assertEquals("60元宝", (list.adapter.getItem(0) as com.belnotra.sysdk.entity.PayHistoryEntity).productNAME)
    }

    @Test
    fun payHistoryLoadsPagesUntilTheLast() {
        val host = loggedIn()
        val uid = host.server.uidOf("player7")
        // 21 orders with pages of ten rows load as 10, then 20, then 21 rows. Scrolling to the
        // last row triggers each further page, and the footer view is left out of the row count.
        repeat(21) { host.server.createOrder(uid, "20001", "${it + 1}.00", "商品$it", "2") }
        val pay = with(host) { tap(openAccount(host), "mw_ll_pay_list", PayListDialog::class.java) }
        val list = with(host) { pay.findView<LoadMoreListView>("mw_listView") }
        val rows = { list.count - list.footerViewsCount }
        host.await("page 1") { rows() == 10 }
        for (expected in listOf(20, 21)) {
            list.setSelection(list.count - 1)
            host.await("$expected rows") { rows() == expected }
        }
        // A short page is the last: scrolling to the end again asks for nothing more.
        val asked = host.server.requests().count { it.action == "pay_list_by_user" }
        list.setSelection(list.count - 1)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Three pay_list_by_user requests, one per page. The short third page ends the loading, so
        // the fourth scroll adds none.
        assertEquals(3, asked)
        assertEquals(asked, host.server.requests().count { it.action == "pay_list_by_user" })
    }

    @Test
    fun giftRedPointAppearsAndClearsOnceRead() {
        // The gift is added before init so that the red-point data the float view loads already
        // includes it.
        val host = loggedIn { it.server.addGift(1, "新手", "新手礼包", 5) }
        with(host) {
            val floatView = FloatViewManager.getInstance().floatView
            await("new info") { floatView.redPointEntity != null }
            val tag = floatBall()!!.findViewById<android.widget.TextView>(
                activity.resources.getIdentifier("mw_tv_new_right", "id", activity.packageName))
            assertEquals(View.VISIBLE, tag.visibility)
            assertEquals("新礼包", tag.text.toString())
            val home = openHome(host)
            assertEquals(View.VISIBLE, home.findView<View>("mw_red_point_gift").visibility)
            val gifts = tap(home, "mw_ll_gift", GiftListDialog::class.java)
            // Opening the gift list sends mark_game_activity with type 3, and the float view's red
            // point then reports no new gift.
            await("read") { !floatView.redPointEntity.hasNewGift() }
            assertEquals("3", server.lastRequest("mark_game_activity")["type"])
            gifts.onBackPressed()
            assertEquals(View.GONE, awaitDialog(FloatHomeDialog::class.java).findView<View>("mw_red_point_gift").visibility)
        }
    }

    @Test
    fun speedUpFromHomeSendsTheInitMultiplierToTheLibrary() {
        val host = loggedIn { it.server.setSpeedUp(true, 2.5f, 1) }
        // With speed-up turned on by the server, the log under this tag has to mention speed_up.so
        // by the time login has finished.
        assertTrue(ShadowLog.getLogsForTag("BelnoTraGame").any { it.msg.contains("speed_up.so") })
        val library = SpeedUpLibraryStandIn()
        try {
            with(host) {
                val home = openHome(host)
                assertEquals(View.VISIBLE, home.findView<View>("mw_ll_speed_up").visibility)
                home.click("mw_ll_speed_up")
            }
            assertEquals(listOf("2.5,1"), library.await(1, 5000))
        } finally {
            library.close()
        }
    }
}
