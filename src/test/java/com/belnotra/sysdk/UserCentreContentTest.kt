/*
 * Covers the user centre reached from the float ball: gifts, vouchers and savings cards, the
 * open-server list and its paging, activities, help and customer service, tasks, rebates, the
 * account screen, and the float ball's new-item tags. Each test seeds the Host's server inside
 * loggedIn before the SDK starts, logs a player in, then opens one screen through the float home
 * dialog. The screen's requests, the clipboard, sent broadcasts and started intents are then
 * checked. Companion apps are registered with Robolectric's package manager, and views inside list
 * rows are found by resource name. The Host session is ended after every test.
 */
package com.belnotra.sysdk

import android.Manifest
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.example.Host
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.KfDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.LoginSuccessDialog
import com.belnotra.sysdk.ui.login.SmallUsernameDialog
import com.belnotra.sysdk.ui.user.AccountDialog
import com.belnotra.sysdk.ui.user.ActivityDetailDialog
import com.belnotra.sysdk.ui.user.ActivityDialog
import com.belnotra.sysdk.ui.user.BindMobileDialog
import com.belnotra.sysdk.ui.user.FanLiDialog
import com.belnotra.sysdk.ui.user.FanLiPageDialog
import com.belnotra.sysdk.ui.user.FloatHomeDialog
import com.belnotra.sysdk.ui.user.FloatVoucherDialog
import com.belnotra.sysdk.ui.user.GiftDetailDialog
import com.belnotra.sysdk.ui.user.GiftListDialog
import com.belnotra.sysdk.ui.user.KaiFuDialog
import com.belnotra.sysdk.ui.user.QuestionDialog
import com.belnotra.sysdk.ui.user.TaskListDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.quicksdk.entity.GameRoleInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class UserCentreContentTest {

    /**
     * JUnit runs this after each test, pass or fail, so each test starts from its own Host.
     */
    @After
    fun endSession() = Host.end()

    /** Lets [seed] set up the server, inits the SDK, then logs "player1" in through the adapter. */
    private fun loggedIn(mobile: String = "", seed: (Host) -> Unit = {}): Host {
        // The seed runs before initSdk, so gifts, activities and other data are already on the
        // server when the SDK makes its first requests after login.
        val host = Host()
        seed(host)
        host.initSdk()
        host.server.addAccount("player1", "pass123", mobile)
        host.login("player1", "pass123")
        // Waiting for new_info_tips lets the float ball's post-login request finish before the
        // test starts opening screens.
        host.await("new-info tips") { host.server.lastRequest("new_info_tips") != null }
        return host
    }

    /** Opens the user centre and taps [entry]; returns the screen it leads to. */
    private fun <T : BaseDialog> open(host: Host, entry: String, screen: Class<T>): T {
        // Opens the home dialog directly rather than by tapping the float ball.
        DialogUtils.showFloatHomeDialog(host.activity)
        with(host) { host.awaitDialog(FloatHomeDialog::class.java).click(entry) }
        return host.awaitDialog(screen)
    }

    /** Row [i] of the list [id] of [dialog] (headers counted), once the list has it. */
    private fun row(host: Host, dialog: BaseDialog, i: Int, id: String = "mw_listView"): View {
        val list = with(host) { dialog.findView<ListView>(id) }
        // Positions count header rows, so i can point at a header; requiring count > i + footers
        // keeps i off the footer. For example, with one footer, row 0 needs a count of at least 2.
        host.await("row $i") { list.adapter != null && list.adapter.count > i + list.footerViewsCount }
        // getView with a null convertView builds a detached row from the adapter's current data,
        // so a later call shows state changed since (as in the copy label after a claim).
        return list.adapter.getView(i, null, list)
    }

    /**
     * Looks the id up by name in the view's own package, which works for row views that are not
     * attached to any dialog.
     */
    private fun <T : View> View.view(id: String): T = findViewById(resources.getIdentifier(id, "id", context.packageName))

    private fun View.tap(id: String) = view<View>(id).performClick()

    private fun View.text(id: String) = view<TextView>(id).text.toString()

    /**
     * Text of the first clip item, or null when nothing has been copied yet.
     */
    private fun clipboard(host: Host) =
        (host.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    /** Makes [pkg] an installed app with a launcher activity. */
    private fun install(host: Host, pkg: String) {
        val pm = shadowOf(host.activity.packageManager)
        // Installs a minimal package plus a MAIN/LAUNCHER activity, so a query for the package's
        // launcher activity finds it.
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        val main = ComponentName(pkg, "$pkg.MainActivity")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call sees the next
     * launch and null means nothing new was started.
     */
    private fun started(host: Host): Intent? = shadowOf(host.activity).nextStartedActivity

    /**
     * The id may name the WebView itself or a container holding it as first child. The result is
     * the data of the last loadDataWithBaseURL call, or null if none was made.
     */
    private fun webData(host: Host, d: BaseDialog, id: String = "mw_webView") =
        shadowOf(with(host) { d.findView<View>(id) }.let { it as? WebView ?: (it as ViewGroup).getChildAt(0) as WebView })
            .lastLoadDataWithBaseURL?.data

    /** The player has let the game read storage, so the login is kept in the SDK's account DB. */
    private fun grantStorage(host: Host) =
        shadowOf(host.activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

    @Test
    fun j40_giftListClaimsAndCopiesTheCode() {
        lateinit var pid: String
        val host = loggedIn(mobile = "13800000000") { pid = it.server.addGift(1, "普通", "新手礼包", 10) }
        val gifts = open(host, "mw_ll_gift", GiftListDialog::class.java)
        row(host, gifts, 0).tap("mw_tv_get")
        // The code the server issues for this gift and player; the screen must have copied exactly
        // this.
        val code = "G$pid-${host.server.uidOf("player1")}"
        host.await("code copied") { clipboard(host) == code }
        assertEquals(pid, host.server.lastRequest("pack_get_package_code")["pid"])
        // Rebuilt from the adapter, the row's button now offers to copy instead of to claim.
        assertEquals("复制", row(host, gifts, 0).text("mw_tv_get"))
    }

    @Test
    fun giftTabWithNoGiftsEmptiesTheList() {
        val host = loggedIn { it.server.addGift(1, "普通", "新手礼包", 10); it.server.addGiftTab(2, "VIP") }
        val gifts = open(host, "mw_ll_gift", GiftListDialog::class.java)
        // Waits for the first tab's gift before switching, so the VIP tab's reply is the one that
        // empties the list.
        row(host, gifts, 0)
        val list = with(host) { gifts.findView<ListView>("mw_listView") }
        with(host) { gifts.findView<ViewGroup>("ll_tab") }.getChildAt(1).view<View>("mw_tv_name").performClick()
        // The empty-state view appearing shows the VIP tab's reply has been applied.
        host.await("VIP tab") { with(host) { gifts.findView<View>("mw_tv_state") }.visibility == View.VISIBLE }
        assertEquals("2", host.server.lastRequest("pack_get_list_by_game")["type"])
        // Only the footer is left once the tab with no gifts is shown.
        assertEquals(0, list.adapter.count - list.footerViewsCount)
    }

    @Test
    fun j41_giftDetailClaimsCopiesAndAnnouncesTheCode() {
        lateinit var pid: String
        val host = loggedIn(mobile = "13800000000") { pid = it.server.addGift(1, "普通", "新手礼包", 10) }
        val gifts = open(host, "mw_ll_gift", GiftListDialog::class.java)
        row(host, gifts, 0)
        // A null view is enough for the item listener, which only needs the position.
        with(host) { gifts.findView<ListView>("mw_listView") }.performItemClick(null, 0, 0)
        val detail = host.awaitDialog(GiftDetailDialog::class.java)
        host.await("detail") { with(host) { detail.text("mw_tv_gift_name") } == "新手礼包" }
        assertEquals(pid, host.server.lastRequest("pack_info")["pid"])
        with(host) { detail.click("mw_tv_get") }
        val code = "G$pid-${host.server.uidOf("player1")}"
        host.await("code copied") { clipboard(host) == code }
        // The last broadcast with this action must carry the gift id and the same code that was
        // copied.
        val sent = shadowOf(host.activity.application).broadcastIntents.last { it.action == "gift_get_success_action" }
        assertEquals(pid, sent.getStringExtra("pid"))
        assertEquals(code, sent.getStringExtra("card"))
    }

    @Test
    fun claimingAGiftWithoutABoundMobileSendsThePlayerToBind() {
        val host = loggedIn { it.server.addGift(1, "普通", "新手礼包", 10) }
        val gifts = open(host, "mw_ll_gift", GiftListDialog::class.java)
        row(host, gifts, 0).tap("mw_tv_get")
        // The bind screen is closed so the detail path below can be opened from a clean state.
        host.awaitDialog(BindMobileDialog::class.java).dismissAllowingStateLoss()
        assertEquals("请先绑定手机，再领取礼包", ShadowToast.getTextOfLatestToast())

        // The same from the gift's detail.
        val again = open(host, "mw_ll_gift", GiftListDialog::class.java)
        row(host, again, 0)
        with(host) { again.findView<ListView>("mw_listView") }.performItemClick(null, 0, 0)
        val detail = host.awaitDialog(GiftDetailDialog::class.java)
        host.await("detail") { with(host) { detail.text("mw_tv_gift_name") } == "新手礼包" }
        with(host) { detail.click("mw_tv_get") }
        host.awaitDialog(BindMobileDialog::class.java)
        // Neither path may request a code while no mobile is bound.
        assertNull(host.server.lastRequest("pack_get_package_code"))
    }

    @Test
    fun j42_vouchersAndSavingsCardsOpenTheCompanionAppWithTheLogin() {
        lateinit var week: String
        val host = loggedIn {
            it.server.addVoucher(5, 50f)
            week = it.server.addSavingsCard(1, "周卡", "6", 60, 10)
            it.server.addSavingsCard(2, "月卡", "30", 300, 10)
            // Storage lets the login be kept in the SDK's account DB, which the intents below take
            // the username and password from.
            grantStorage(it)
        }
        install(host, "com.shanling.mwzs")
        val vouchers = open(host, "mw_ll_voucher", FloatVoucherDialog::class.java)
        // Row 0 is the header with the savings-card offers; row 1 is the first voucher.
        val header = row(host, vouchers, 0) // the savings-card offers
        row(host, vouchers, 1).tap("mw_tv_get")
        val intent = started(host)!!
        assertEquals("com.shanling.mwzs.ui.game.detail.GameDetailActivity", intent.component?.className)
        assertEquals("player1", intent.getStringExtra("sdk_user_name"))
        assertEquals("pass123", intent.getStringExtra("sdk_pwd"))
        // The header view is still wired to its listeners after the voucher tap, so its week
        // button opens the card-purchase page.
        header.tap("mw_ll_to_gcc_week")
        val card = started(host)!!
        assertEquals("com.shanling.mwzs.ui.mine.smcgcc.GCCPayActivity", card.component?.className)
        // The week card's id, returned by the server when it was added, preselects that card.
        assertEquals(week, card.getStringExtra("mDefaultSelectCardId"))
    }

    @Test
    fun j43_openServerListShowsTheServers() {
        // The server time is given in seconds, hence the division by 1000.
        val host = loggedIn { it.server.addOpenServer("s1", "一区", System.currentTimeMillis() / 1000) }
        val kaifu = open(host, "mw_ll_kaifu", KaiFuDialog::class.java)
        assertEquals("一区", row(host, kaifu, 1).text("mw_tv_server_name")) // row 0 is the notice header
    }

    @Test
    fun pagingStopsAfterTheLastPage() {
        // Eleven servers, so the list needs more than one page.
        val host = loggedIn { h -> repeat(11) { h.server.addOpenServer("s$it", "${it}区", 1700000000L + it) } }
        val kaifu = open(host, "mw_ll_kaifu", KaiFuDialog::class.java)
        val list = with(host) { kaifu.findView<ListView>("mw_listView") }
        fun pages() = host.server.requests().filter { it.action == "game_openserver" }.map { it.fields["page"] }
        fun scrollToEnd() {
            // Selecting the last position, then idling a second, lets the list's scroll handling
            // ask for the next page.
            list.setSelection(list.adapter.count - 1)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        // With the notice header at 0, position 10 is the tenth server, so the first page holds
        // ten of the eleven.
        row(host, kaifu, 10)
        scrollToEnd()
        // The eleventh server arrives on page 2: 11 data rows once headers and footers are
        // removed.
        host.await("page 2") { list.adapter.count - list.headerViewsCount - list.footerViewsCount == 11 }
        scrollToEnd()
        host.await("page 3") { pages().size == 3 }
        // Page 3 comes back empty, and the end notice in the footer is shown.
        host.await("end shown") { list.view<View>("mw_tv_empty").visibility == View.VISIBLE }
        scrollToEnd()
        scrollToEnd()
        // The two extra scrolls after the end must not request a fourth page.
        assertEquals(listOf("1", "2", "3"), pages())
    }

    @Test
    fun j44_activityListShowsUnreadActivities() {
        val host = loggedIn { it.server.addActivity("双倍经验", "<p>内容</p>", 1) }
        val activities = open(host, "mw_ll_activity", ActivityDialog::class.java)
        val first = row(host, activities, 0)
        assertEquals("双倍经验", first.text("mw_tv_title"))
        // A fresh activity is unread, so its red point shows.
        assertEquals(View.VISIBLE, first.view<View>("mw_red_point").visibility)
    }

    @Test
    fun j45_activityDetailMarksItReadAndShowsIt() {
        lateinit var id: String
        val host = loggedIn { id = it.server.addActivity("双倍经验", "<p>内容</p>", 1) }
        val activities = open(host, "mw_ll_activity", ActivityDialog::class.java)
        row(host, activities, 0)
        with(host) { activities.findView<ListView>("mw_listView") }.performItemClick(null, 0, 0)
        val detail = host.awaitDialog(ActivityDetailDialog::class.java)
        host.await("detail") { with(host) { detail.text("mw_tv_activity_title") } == "双倍经验" }
        assertEquals(id, host.server.lastRequest("game_activity_detail")["activity_id"])
        // Opening the detail marks the activity read with type "2" and its id.
        assertEquals("2", host.server.lastRequest("mark_game_activity")["type"])
        assertEquals(id, host.server.lastRequest("mark_game_activity")["target_id"])
        assertTrue(webData(host, detail, "fl_webView")!!.contains("内容"))
    }

    @Test
    fun j46_helpShowsTheAnswers() {
        val host = loggedIn { it.server.addQuestion("账号", "如何找回密码？", "<p>通过手机找回</p>") }
        val help = open(host, "mw_ll_question", QuestionDialog::class.java)
        val groups = with(host) { help.findView<LinearLayout>("mw_ll_content") }
        // One group view per question category; the one seeded category gives one child.
        host.await("groups") { groups.childCount == 1 }
        assertEquals("账号", groups.getChildAt(0).text("mw_qu_name"))
        // The first question in the group's right-hand column opens its answer in the same dialog.
        groups.getChildAt(0).view<LinearLayout>("mw_ll_right_content").getChildAt(0).performClick()
        assertEquals("如何找回密码？", with(host) { help.text("mw_tv_title") })
        assertTrue(webData(host, help)!!.contains("通过手机找回"))
        assertTrue(host.server.requests().any { it.action == "v1/question/sdk-question" })
    }

    @Test
    fun j47_customerServiceShowsContactsAndCopiesTheRole() {
        val host = loggedIn()
        // Reporting a role lets customer service include it in the copied role info.
        host.factory.adtUser().setGameRoleInfo(host.activity, GameRoleInfo().apply {
            serverID = "1"; serverName = "一区"; gameRoleID = "r1"; gameRoleName = "勇者"; gameRoleLevel = "1"
        }, false)
        host.await("role reported") { host.server.lastRequest("report_data") != null }
        val help = open(host, "mw_ll_question", QuestionDialog::class.java)
        with(host) { help.click("mw_tv_kf") }
        val kf = host.awaitDialog(KfDialog::class.java)
        host.await("contacts") { with(host) { kf.text("mw_tv_qq") } == "客服QQ：10000" }
        with(host) { kf.click("mw_tv_kf_qq") }
        // Tapping the contact starts an intent with the URI scheme the assertion expects.
        assertEquals("mqqwpa", started(host)!!.data?.scheme)
        with(host) { kf.click("mw_tv_copy_role_info") }
        host.await("role copied") { clipboard(host)?.contains("角色名：勇者") == true }
        assertTrue(clipboard(host)!!.contains("区服：一区"))

        // Another account, which has reported no role, copies none.
        host.factory.adtUser().logout(host.activity)
        host.server.addAccount("player2", "pass123")
        host.login("player2", "pass123")
        with(host) { open(host, "mw_ll_question", QuestionDialog::class.java).click("mw_tv_kf") }
        with(host) { awaitDialog(KfDialog::class.java).click("mw_tv_copy_role_info") }
        // The second account reported no role, so the role-name field is copied empty, followed
        // directly by the newline.
        host.await("no role copied") { clipboard(host)?.contains("角色名：\n") == true }
    }

    @Test
    fun j48_tasksOpenTheCompanionAppPages() {
        val host = loggedIn { it.server.addTask(1, "每日签到", "10", "1"); grantStorage(it) }
        install(host, "com.shanling.mwzs")
        val tasks = open(host, "mw_ll_task", TaskListDialog::class.java)
        assertEquals("每日签到", row(host, tasks, 0).text("mw_tv_name"))
        // Both task links open pages of the companion app; the first also carries the saved
        // password, which needs the storage granted in the seed.
        with(host) { tasks.click("mw_to_app") }
        val intent = started(host)!!
        assertEquals("com.shanling.mwzs.ui.mine.integral.IntegralTodayTaskActivity", intent.component?.className)
        assertEquals("pass123", intent.getStringExtra("sdk_pwd"))
        with(host) { tasks.click("mw_tv_to_exchange") }
        assertEquals("com.shanling.mwzs.ui.mine.integral.shop.IntegralShopActivity", started(host)!!.component?.className)
    }

    @Test
    fun taskStates() {
        val host = loggedIn {
            it.server.addTask(18, "充值任务", "50", "1")
            it.server.addTask(1, "每日签到", "10", "1")
            it.server.addTask(2, "分享", "10", "1")
            it.server.setTaskStatus(2, 2)
        }
        install(host, "com.shanling.mwzs")
        val tasks = open(host, "mw_ll_task", TaskListDialog::class.java)
        val pay = row(host, tasks, 0)
        // Row order follows the order the tasks were added. The pay task (18) reads not done, task
        // 1 is claimable, and task 2, set to status 2, reads done.
        assertEquals(listOf("未完成", "去领取", "已完成"), (0..2).map { row(host, tasks, it).text("mw_tv_task") })
        row(host, tasks, 2).tap("mw_tv_task")
        // Tapping a done task starts nothing.
        assertNull(started(host))
        // The not-done pay task sends the player to the companion app's daily-task page.
        pay.tap("mw_tv_task")
        assertEquals("com.shanling.mwzs.ui.mine.integral.IntegralTodayTaskActivity", started(host)!!.component?.className)
    }

    @Test
    fun j49_rebatesShowTheRebateLogAndVipPages() {
        val host = loggedIn()
        val fanli = open(host, "mw_ll_fanli", FanLiDialog::class.java)
        // The rebate screen's web view is loaded with the server's rebate text.
        host.await("rebate") { webData(host, fanli, "wv_rebase") == host.server.rebateText }
        with(host) { fanli.click("mw_tv_fanli") }
        val log = host.awaitDialog(FanLiPageDialog::class.java)
        host.await("rebate log") { webData(host, log) == host.server.rebateText }
        // Going back reopens the rebate screen, whose VIP link then opens the same page dialog
        // with the VIP text.
        with(host) { log.click("mw_iv_back") }
        with(host) { host.awaitDialog(FanLiDialog::class.java).click("mw_tv_vip") }
        val vip = host.awaitDialog(FanLiPageDialog::class.java)
        host.await("vip") { webData(host, vip) == host.server.vipText }
    }

    @Test
    fun j50_accountAppRowLaunchesTheCompanionApp() {
        // The account row's app link is only live when the server turns setJumpToMwsy on.
        val host = loggedIn { it.server.setJumpToMwsy(true) }
        install(host, "com.shanling.mwgame")
        val account = open(host, "mw_ll_account", AccountDialog::class.java)
        with(host) { account.click("mw_ll_app") }
        assertEquals("com.shanling.mwgame", started(host)!!.component?.packageName)
    }

    @Test
    fun withoutTheCompanionAppThePlayerIsOfferedTheDownload() {
        val host = loggedIn { it.server.addVoucher(5, 50f) }
        // The download page both fallbacks must open in a browser intent.
        val box = host.server.baseUrl() + "web/box"
        val account = open(host, "mw_ll_account", AccountDialog::class.java)
        with(host) { account.click("mw_ll_app") }
        assertEquals(box, started(host)!!.dataString)

        val vouchers = open(host, "mw_ll_voucher", FloatVoucherDialog::class.java)
        row(host, vouchers, 0).tap("mw_tv_get")
        // Without the app, the voucher tap opens nothing until the download offer is confirmed.
        assertNull(started(host))
        with(host) { host.awaitDialog(CommonDialog::class.java).click("mw_tv_confirm") }
        assertEquals(box, started(host)!!.dataString)
    }

    /** The float ball's tag view [id] (WindowManager holds its layout, not the FloatView). */
    private fun floatTag(id: String): TextView =
        WindowManagerGlobal.getInstance().windowViews.mapNotNull { it.findViewById<TextView>(it.resources.getIdentifier(id, "id", it.context.packageName)) }.last()

    @Test
    fun j56_newTagsShowUntilSeenAndEachLoginGetsItsOwn() {
        lateinit var pid: String
        val host = loggedIn { pid = it.server.addGift(1, "普通", "新手礼包", 10); it.server.addVoucher(5, 50f) }
        // With both a new gift and a new voucher, the tag first tells of the gift.
        host.await("tag") { floatTag("mw_tv_new_right").visibility == View.VISIBLE }
        assertEquals("新礼包", floatTag("mw_tv_new_right").text.toString())
        DialogUtils.showFloatHomeDialog(host.activity)
        val home = host.awaitDialog(FloatHomeDialog::class.java)
        assertEquals(View.VISIBLE, with(host) { home.findView<View>("mw_red_point_gift") }.visibility)
        with(host) { home.click("mw_ll_gift") }
        host.awaitDialog(GiftListDialog::class.java)
        host.await("marked read") { host.server.lastRequest("mark_game_activity") != null }
        // Opening the gift list marks the gift read with type "3" and the gift's id.
        assertEquals(mapOf("type" to "3", "target_id" to pid), host.server.lastRequest("mark_game_activity").filterKeys { it == "type" || it == "target_id" })
        // The gifts seen, the tag tells of the voucher until the vouchers are seen too.
        host.await("voucher tag") { floatTag("mw_tv_new_right").text.toString() == "新代金券" }
        DialogUtils.showFloatHomeDialog(host.activity)
        host.await("red point gone") {
            // The home dialog is polled again because its gift red point only clears once the read
            // mark has been answered.
            host.dialog(FloatHomeDialog::class.java)?.let { with(host) { it.findView<View>("mw_red_point_gift") }.visibility } == View.GONE
        }
        open(host, "mw_ll_voucher", FloatVoucherDialog::class.java)
        host.await("tag gone") { floatTag("mw_tv_new_right").visibility == View.GONE }

        // Another account logs in: the float ball asks for its new info and shows its tag.
        host.factory.adtUser().logout(host.activity)
        host.server.addAccount("player2", "pass123")
        host.login("player2", "pass123")
        // The tips request is polled until it carries player2's uid, so the tag below comes from
        // player2's own new info and not from player1's.
        host.await("player2's tips") { host.server.lastRequest("new_info_tips")["uid"] == host.server.uidOf("player2") }
        host.await("player2's tag") { floatTag("mw_tv_new_right").visibility == View.VISIBLE }
        assertEquals("新礼包", floatTag("mw_tv_new_right").text.toString())
    }

    @Test
    fun readingActivitiesClearsTheirRedPoints() {
        lateinit var notice: String
        val host = loggedIn {
            // Levels 0, 2 and 5; all three start unread, so each row shows its red point.
            notice = it.server.addActivity("公告", "<p>停服维护</p>", 0)
            it.server.addActivity("开服活动", "<p>一</p>", 2)
            it.server.addActivity("充值活动", "<p>二</p>", 5)
        }
        host.await("tag") { floatTag("mw_tv_new_right").text.toString() == "新活动" }
        val activities = open(host, "mw_ll_activity", ActivityDialog::class.java)
        fun points(d: BaseDialog) = (0..2).map { row(host, d, it).view<View>("mw_red_point").visibility }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), points(activities))
        // The newest (first) one is read: its red point, the float ball's tag and the home's point go.
        with(host) { activities.findView<ListView>("mw_listView") }.performItemClick(null, 0, 0)
        val detail = host.awaitDialog(ActivityDetailDialog::class.java)
        host.await("tag gone") { floatTag("mw_tv_new_right").visibility == View.GONE }
        with(host) { detail.click("mw_iv_back") }
        val again = host.awaitDialog(ActivityDialog::class.java)
        // Only the read activity's red point is gone on the reopened list.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), points(again))

        // A level-0 announcement is marked read as type 1 and has no detail call.
        with(host) { again.findView<ListView>("mw_listView") }.performItemClick(null, 2, 2)
        host.awaitDialog(ActivityDetailDialog::class.java)
        host.await("notice read") { host.server.lastRequest("mark_game_activity")["target_id"] == notice }
        assertEquals("1", host.server.lastRequest("mark_game_activity")["type"])
        // The announcement opens its detail screen without a detail request to the server.
        assertTrue(host.server.requests().none { it.action == "game_activity_detail" && it.fields["activity_id"] == notice })
        DialogUtils.showFloatHomeDialog(host.activity)
        // The home's activity red point is expected gone after these two reads, even though row 1
        // was never opened.
        assertEquals(View.GONE, with(host) { host.awaitDialog(FloatHomeDialog::class.java).findView<View>("mw_red_point_activity") }.visibility)
    }
}
