/*
 * Robolectric tests that drive the SDK through the Host harness. In each test, start seeds
 * host.server's init data, then the test logs in or chooses a sub-account. It then taps and types
 * in the SDK's dialogs and checks the requests the server recorded, the host's events and the
 * latest toast. Timed behaviour is moved forward with ShadowLooper.idleMainLooper, while
 * host.await waits until a condition holds.
 */
package com.belnotra.sysdk

import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import com.belnotra.sysdk.callback.VerifyNameCallback
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.example.Host
import com.belnotra.sysdk.main.BelnoTraGame
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.stub.SdkServerStandIn
import com.belnotra.sysdk.ui.login.ExitGameDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.login.SmallUsernameDialog
import com.belnotra.sysdk.ui.real_name.AntiAddictionNoticeDialog
import com.belnotra.sysdk.ui.real_name.CommonAntiAddictionDialog
import com.belnotra.sysdk.ui.user.AccountDialog
import com.belnotra.sysdk.ui.user.NoticeDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.widget.CommonDialog2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

/** Real name, notices, anti-addiction, play timers, exit and destroy (J04, J05, J08, J21, J22, J51–J55). */
@RunWith(RobolectricTestRunner::class)
class ComplianceJobTest {

    /**
     * Every test calls start, which sets this; lateinit makes a missed start fail at first use.
     */
    private lateinit var host: Host
    /**
     * The 18-digit card number that these tests expect the server to accept.
     */
    private val id = "110101199001011234"

    /** A fresh host with the server's init data set by [server], the SDK initialised and no session left. */
    private fun start(server: SdkServerStandIn.() -> Unit = {}) {
        host = Host()
        // The server block must run before initSdk, so that the init data it sets is what the SDK
        // starts with.
        host.server.server()
        host.initSdk()
        UserHelper.logout() // the timers of an earlier test's session are static
    }

    @After
    fun endSession() = Host.end()

    private fun chooseSubAccount(user: String) = host.chooseSubAccount(user, "pwd123")

    /**
     * Returns the uid the server gave this user, which tests compare with uid fields of later
     * requests.
     */
    private fun login(user: String = "player1"): String {
        host.login(user, "pwd123")
        return host.server.uidOf(user)
    }

    /** The player opened the host's exit prompt once and cancelled: the SDK's own exits now reach the host. */
    private fun exitPromptCancelled() {
        host.factory.adtSdk().exit(host.activity)
        with(host) { awaitDialog(ExitGameDialog::class.java).click("mw_tv_cancel") }
    }

    /**
     * Fills both fields of the current RealNameDialog and submits; each caller then waits for the
     * result it expects.
     */
    private fun verify(name: String, card: String) = with(host) {
        val form = awaitDialog(RealNameDialog::class.java)
        form.type("mw_et_name", name)
        form.type("mw_et_card_id", card)
        form.click("mw_tv_confirm")
    }

    /**
     * Used after advancing the looper and before asserting that a dialog is absent.
     */
    private fun settle() = host.await("idle") { true }

    /**
     * Counts the recorded requests with this action, so a test can compare the numbers before and
     * after a step.
     */
    private fun count(action: String) = host.server.requests().count { it.action == action }

    @Test
    fun exitReportsOfflineThenTellsTheHost() {
        start()
        val uid = login()
        host.factory.adtSdk().exit(host.activity)
        val exit = host.awaitDialog(ExitGameDialog::class.java)
        // While the offline report fails, the game keeps running.
        host.server.failNext("report_offline", 0, "网络繁忙")
        with(host) { exit.click("mw_tv_exit_game") }
        // The failed report's message appears as a toast, and the host gets no exit event.
        host.await("failed report") { ShadowToast.getTextOfLatestToast() == "网络繁忙" }
        assertFalse("exit:success" in host.events)
        // The same dialog is still open after the failure; this second tap gets the report
        // through, and the host then receives exit:success.
        with(host) { exit.click("mw_tv_exit_game") }
        host.await("exit") { "exit:success" in host.events }
        // The offline report carries the uid of the logged-in player.
        assertEquals(uid, host.server.lastRequest("report_offline")["uid"])
    }

    @Test
    fun destroyReleasesDialogsFloatBallAndTimers() {
        // 0.001 trial hours is 3.6 s, so a trial countdown is running when the activity is
        // destroyed.
        start { setVisitorMode(true); setTrialHours(0.001f) }
        login()
        assertNotNull(FloatViewManager.getInstance().floatView)
        host.factory.adtSdk().exit(host.activity)
        host.awaitDialog(ExitGameDialog::class.java)
        // Destroy is called while the exit prompt is still open; it must close the prompt and
        // remove the float view.
        host.factory.adtActivity().onDestroy(host.activity)
        host.await("dialogs closed") { host.dialog(ExitGameDialog::class.java) == null }
        assertNull(FloatViewManager.getInstance().floatView)
        ShadowLooper.idleMainLooper(10, SECONDS) // past the trial: its countdown is gone
        settle()
        // No trial-end prompt appeared after the trial time passed, which shows destroy stopped
        // the countdown.
        assertNull(host.dialog(CommonDialog2::class.java))
    }

    @Test
    fun gameRealNameCallGetsTheVerifiedName() {
        start()
        login()
        var result = ""
        // verifyName opens RealNameDialog; this callback joins the verified name and card as
        // "name/card".
        BelnoTraGame.verifyName(host.activity, object : VerifyNameCallback {
            override fun onSuccess(realName: String, idCard: String) { result = "$realName/$idCard" }
            override fun onFailed() { result = "failed" }
        })
        verify("张三", id)
        host.await("verified") { result.isNotEmpty() }
        assertEquals("张三/$id", result)
        // The id_auth request carries the name typed into the form as real_name.
        assertEquals("张三", host.server.lastRequest("id_auth")["real_name"])
    }

    @Test
    fun forcedRealNameAtLoginVerifiesThenEntersTheGame() {
        // With forced real name, choosing a sub-account shows the form first, and the host's login
        // event comes only after verification.
        start { setForceRealName(true) }
        chooseSubAccount("player1")
        verify("张三", id)
        host.await("login") { host.events.any { it.startsWith("login:") } }
        assertEquals(id, host.server.lastRequest("id_auth")["id_card"])
    }

    @Test
    fun realNameFollowUpDependsOnWhereItWasOpened() {
        start()
        login()
        // Built from the logged-in small user's app_uid, which must be non-null once login has
        // finished.
        val sub = SmallUsername(UserHelper.getSmallUserInfo()!!.app_uid, "小号1")
        // Trial end: verifying only closes the form, the game goes on.
        val switches = count("check_switch_user")
        DialogUtils.showRealNameDialog(host.activity, sub, RealNameDialog.FROM_TRY_PLAY_END)
        verify("张三", id)
        host.await("closed") { host.dialog(RealNameDialog::class.java) == null }
        // The count of check_switch_user requests is unchanged, so verifying at trial end did not
        // log in again.
        assertEquals(switches, count("check_switch_user"))
        // From the user centre: back to the account screen.
        DialogUtils.showRealNameDialog(host.activity, sub, RealNameDialog.FROM_FLOAT_ACCOUNT)
        verify("张三", id)
        host.awaitDialog(AccountDialog::class.java)
        // A visitor verifying before play enters the game with the chosen sub-account.
        val before = host.events.size
        DialogUtils.showRealNameDialog(host.activity, sub, RealNameDialog.FROM_TRY_PLAY)
        verify("张三", id)
        host.await("login") { host.events.drop(before).any { it.startsWith("login:") } }
        // The game's call: backing out tells the game it failed.
        var failed = false
        BelnoTraGame.verifyName(host.activity, object : VerifyNameCallback {
            override fun onSuccess(realName: String, idCard: String) {}
            override fun onFailed() { failed = true }
        })
        // mw_iv_back closes the form, and onFailed is checked right after without waiting.
        with(host) { awaitDialog(RealNameDialog::class.java).click("mw_iv_back") }
        assertTrue(failed)
        // Forced at login: "返回登录" drops the user and shows the login screen again.
        DialogUtils.showRealNameDialog(host.activity, sub, RealNameDialog.FROM_LOGIN_FORCE_LOGIN, false)
        with(host) {
            val form = awaitDialog(RealNameDialog::class.java)
            assertEquals("返回登录", form.text("mw_tv_later"))
            form.click("mw_tv_later")
        }
        host.awaitDialog(LoginDialog::class.java)
        // A null user shows the session was dropped, not just the form closed.
        assertNull(UserHelper.getUserInfo())
    }

    @Test
    fun realNameFormChecksNameAndIdCard() {
        start()
        login()
        BelnoTraGame.verifyName(host.activity, object : VerifyNameCallback {
            override fun onSuccess(realName: String, idCard: String) {}
            override fun onFailed() {}
        })
        val form = host.awaitDialog(RealNameDialog::class.java)
        with(host) {
            // With both fields empty, the toast is a general prompt rather than a field error.
            form.click("mw_tv_confirm")
            assertEquals("游戏需实名认证才能进入，请先实名认证", ShadowToast.getTextOfLatestToast())
            form.type("mw_et_card_id", id)
            form.click("mw_tv_confirm")
            assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
            form.type("mw_et_name", "张三")
            // A single space counts as no card number.
            form.type("mw_et_card_id", " ")
            form.click("mw_tv_confirm")
            assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast())
            // None of the three rejected attempts reached the server.
            assertNull(server.lastRequest("id_auth"))
            // The server's refusal closes the form with its message.
            form.type("mw_et_card_id", "1101011990")
            form.click("mw_tv_confirm")
        }
        host.await("refused") { host.dialog(RealNameDialog::class.java) == null }
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginNoticesShowOneAtATime() {
        var read = ""
        // addNotice returns the target id that the server expects back when notice 3 is marked
        // read.
        start {
            addNotice(1, "返利", "<p>充值返利请联系客服</p>")
            addNotice(2, "维护公告", "<p>今晚维护</p>")
            read = addNotice(3, "新活动", "<p>活动开始</p>")
        }
        login()
        // Each call waits for the next NoticeDialog and checks its title; the order shown is not
        // the order of addNotice.
        fun next(title: String): NoticeDialog = with(host) {
            val notice = awaitDialog(NoticeDialog::class.java)
            assertEquals(title, notice.text("mw_tv_notice_title"))
            notice
        }
        // The system notice first, once...
        with(host) { next("维护公告").click("mw_tv_dismiss") }
        // ...then the rebate reminder, which its tick turns off...
        DialogUtils.showNoticeDialog(host.activity)
        // The rebate reminder's title is not one of the added notices.
        with(host) { next("测试游戏返利申请提醒").apply { click("mw_cb") }.click("mw_tv_dismiss") }
        // ...then the activity notice, marked read on the server.
        DialogUtils.showNoticeDialog(host.activity)
        next("新活动")
        // The test waits because the mark-read request is sent after the notice shows.
        host.await("marked read") { host.server.lastRequest("mark_game_activity") != null }
        assertEquals(read, host.server.lastRequest("mark_game_activity")["target_id"])
    }

    @Test
    fun trialEndOffersExitWhichReportsOffline() {
        start { setVisitorMode(true); setTrialHours(0.001f) } // 3.6 s of trial
        val uid = login()
        // The trial-end exit below has to reach the host as exit:success.
        exitPromptCancelled()
        // Four seconds is past the 3.6 s trial.
        ShadowLooper.idleMainLooper(4, SECONDS)
        val end = host.awaitDialog(CommonDialog2::class.java)
        with(host) { assertEquals("试玩模式结束", end.text("mw_tv_title")) }
        // On the trial-end prompt, the cancel button exits the game, and the offline report then
        // carries the uid.
        with(host) { end.click("mw_tv_cancel") }
        host.await("exit") { "exit:success" in host.events }
        assertEquals(uid, host.server.lastRequest("report_offline")["uid"])
    }

    @Test
    fun trialCountsWhatIsLeftAndItsRealNameCannotBeSkipped() {
        // 0.5 trial hours is 1800 s, so the 1790 played seconds set below leave 10 s.
        start { setVisitorMode(true); setTrialHours(0.5f) }
        host.server.addAccount("player1", "pwd123")
        host.server.setPlayedSeconds("player1", 1790) // 10 s left
        login()
        // At 9 s the prompt must not show yet, which proves the count starts from the played
        // seconds rather than the full trial.
        ShadowLooper.idleMainLooper(9, SECONDS)
        settle()
        assertNull(host.dialog(CommonDialog2::class.java))
        // Two more seconds make 11 s, past the 10 s left.
        ShadowLooper.idleMainLooper(2, SECONDS)
        // Confirm on the trial-end prompt opens real-name verification.
        with(host) { awaitDialog(CommonDialog2::class.java).click("mw_tv_confirm") }
        val form = host.awaitDialog(RealNameDialog::class.java)
        // The later button is not visible, so the form offers no way to skip.
        assertNotEquals(View.VISIBLE, form.findView<View>("mw_tv_later").visibility)
        // Back leaves the form open.
        form.onBackPressed()
        settle()
        assertNotNull(host.dialog(RealNameDialog::class.java))
        val switches = count("check_switch_user")
        verify("张三", id)
        host.await("closed") { host.dialog(RealNameDialog::class.java) == null }
        // Verifying here does not switch user, so the game carries on.
        assertEquals(switches, count("check_switch_user"))
        assertEquals(id, host.server.lastRequest("id_auth")["id_card"])
    }

    @Test
    fun underAgePlayLimitShowsAntiAddictionThenExits() {
        start { setUnderAgeMode(true, 0.0005f) } // 1.8 s of play
        host.server.addAccount("kid", "pwd123")
        // Age 12 makes this account under age, so the play limit applies to it.
        host.server.setVerifiedAge("kid", 12)
        val uid = login("kid")
        exitPromptCancelled()
        val first = host.awaitDialog(CommonAntiAddictionDialog::class.java)
        // The notice body is the server's duration-limit note.
        with(host) { assertEquals(host.server.durationLimitNote, first.text("mw_tv_content")) }
        // Closed with back, the player is still in the game: the notice comes back.
        first.dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // The wait needs a different dialog instance, so it proves a new notice was shown rather
        // than the first one staying open.
        host.await("notice again") { host.dialog(CommonAntiAddictionDialog::class.java).let { it != null && it !== first } }
        // Confirm ends the game, and the offline report carries the uid.
        with(host) { awaitDialog(CommonAntiAddictionDialog::class.java).click("mw_tv_confirm") }
        host.await("exit") { "exit:success" in host.events }
        assertEquals(uid, host.server.lastRequest("report_offline")["uid"])
        assertNoticeStaysClosed()
    }

    @Test
    fun underAgePlayLimitNoticeStaysClosedOnceTheActivityEnds() {
        // Same setup, but the activity is destroyed while the notice is still open.
        start { setUnderAgeMode(true, 0.0005f) }
        host.server.addAccount("kid", "pwd123")
        host.server.setVerifiedAge("kid", 12)
        login("kid")
        host.awaitDialog(CommonAntiAddictionDialog::class.java)
        host.factory.adtActivity().onDestroy(host.activity)
        assertNoticeStaysClosed()
    }

    /** A restarted play timer, over its limit, would show the notice again at once. */
    private fun assertNoticeStaysClosed() {
        // Five settle passes about 100 ms apart give any restarted timer time to fire before the
        // check.
        repeat(5) { settle(); Thread.sleep(100) }
        assertNull(host.dialog(CommonAntiAddictionDialog::class.java))
    }

    @Test
    fun underAgeLoginBlockShowsTheRules() {
        start()
        // This failure code on check_switch_user makes choosing a sub-account show the block
        // dialog with the server's message.
        host.server.failNext("check_switch_user", SdkServerStandIn.UNDER_AGE_CANT_LOGIN, "未成年人当前时段不可登录")
        chooseSubAccount("player1")
        val block = host.awaitDialog(CommonAntiAddictionDialog::class.java)
        with(host) { assertEquals("未成年人当前时段不可登录", block.text("mw_tv_content")) }
        // The link opens the rules dialog, which is filled with both limit notes from the server.
        with(host) { block.click("mw_tv_to_anti_addiction_notice") }
        val rules = host.awaitDialog(AntiAddictionNoticeDialog::class.java)
        with(host) { assertEquals(host.server.durationLimitNote, rules.text("mw_tv_play_time_content")) }
        with(host) { assertEquals(host.server.rechargeLimitNote, rules.text("mw_tv_pay_content")) }
        // Login never reached the host.
        assertTrue(host.events.none { it.startsWith("login:") })
    }

    @Test
    fun loginStartsOnlineTimeReports() {
        start()
        val uid = login()
        // The online-duration report is sent for the logged-in uid.
        host.await("online report") { host.server.lastRequest("online_duration") != null }
        assertEquals(uid, host.server.lastRequest("online_duration")["uid"])
    }

    @Test
    fun playTaskReportsCompletionAfterItsSampleTime() {
        // Task 9 needs 1 second of play and does not reset daily, so it completes soon after
        // login.
        start { setActivityTask("9", 1, false) }
        login()
        host.await("task complete") { host.server.lastRequest("v1/activity/send-complete-task") != null }
        assertEquals("9", host.server.lastRequest("v1/activity/send-complete-task")["activity_id"])
        // Completion is reported with the activity id and the player's username.
        assertEquals("player1", host.server.lastRequest("v1/activity/send-complete-task")["username"])
    }

    @Test
    fun playTaskTimeRestartsOnANewDayOnlyWhenItResetsDaily() {
        start()
        // A saved play-time record in external storage, which every login in this test reads.
        val saved = File(Environment.getExternalStorageDirectory(), "mwzs/task/.temp_play_task_1001")
        saved.parentFile!!.mkdirs()
        val now = System.currentTimeMillis() / 1000
        // True once a completion for that task id has been recorded.
        fun done(task: String) = host.server.requests()
            .any { it.action == "v1/activity/send-complete-task" && it.fields["activity_id"] == task }
        fun play(task: String, resetDaily: Boolean, savedAt: Long, user: String) {
            // With 58 of 60 s carried over, about 2 more seconds of play complete the task.
            saved.writeText("30|$savedAt&58|$savedAt&") // an earlier record, then the latest: 58 of 60 s played
            host.server.setActivityTask(task, 60, resetDaily)
            login(user)
        }
        // Yesterday's time counts for a task that does not reset...
        play("7", false, now - 86400, "p1")
        // now - 86400 is exactly one day earlier, yet task 7 still completes because it keeps
        // yesterday's time.
        host.await("carried over") { done("7") }
        host.factory.adtUser().logout(host.activity)
        // ...and today's for one that does...
        play("8", true, now, "p2")
        // A record saved today counts for a daily task.
        host.await("carried over today") { done("8") }
        host.factory.adtUser().logout(host.activity)
        // ...but yesterday's does not: the count starts again and is saved from 0.
        play("9", true, now - 86400, "p3")
        // A saved count of 5 s shows the count restarted from 0 rather than continuing from 58.
        host.await("saved again") { saved.readText().startsWith("5|") }
        // With only 5 of 60 s played, task 9 is not complete.
        assertFalse(done("9"))
    }
}
