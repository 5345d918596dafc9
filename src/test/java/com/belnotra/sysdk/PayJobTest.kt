/*
 * Tests paying through the host's pay adapter. The flows covered are the H5 pay centre, the native
 * cashier PayDialogActivity with Alipay, platform coins, vouchers, savings-card recharge and the
 * pay query on return. Rules cover the price, the pay type choice, codes 44 and 77, failures, and
 * the in-SDK PayDialog. pay() calls the adapter, takes the activity the adapter started, and
 * builds it with Robolectric into screen, which later tests pause and resume. cashierHost sets up
 * a logged-in payer on the native cashier with the chosen coins, voucher, card and discount. The
 * web pages' part is played by calling the SdkRepositoryInterface bridge registered on the WebView
 * as "Android".
 */
package com.belnotra.sysdk

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.example.Host
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.login.SmallUsernameDialog
import com.belnotra.sysdk.ui.pay.PayCenterActivity
import com.belnotra.sysdk.ui.pay.PayDialog
import com.belnotra.sysdk.ui.pay.PayDialogActivity
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.ui.real_name.CommonAntiAddictionDialog
import com.belnotra.sysdk.ui.user.PlatCoinRechargeDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog2
import com.quicksdk.entity.GameRoleInfo
import com.quicksdk.entity.OrderInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PayJobTest {

    @After
    fun endSession() = Host.end()

    // ---------------------------------------------------------------- jobs

    @Test
    fun h5PayOpensThePayCentreAndReportsThePagesResult() { // J25
        val host = Host()
        host.initSdk()
        host.login("payer", "123456")
        host.events.clear()
        SdkConstants.PAY_CENTER_URL = ""
        // Unlike cashierHost, this host does not call setH5PayMode(false), and pay here starts
        // PayCenterActivity, as the cast requires.
        val centre = host.pay(6.0) as PayCenterActivity
        host.await("pay page") { webView(centre).lastLoadedUrl != null }
        assertEquals(host.server.baseUrl() + "web/h5pay?v=1", webView(centre).lastLoadedUrl)
        // The page reads the order from its bridge, orders it, is paid, and closes itself.
        val page = webView(centre).getJavascriptInterface("Android") as SdkRepositoryInterface
        // The bridge hands the page the order as JSON, and the extension Q1 passed to pay is in
        // it.
        assertTrue(page.payParams.contains("\"extension\":\"Q1\""))
        assertEquals(host.server.baseUrl() + "web/img.png", page.adImageUrl) // init's ad_pic
        // As the page would, the test creates the order with the bridge's uid and cUid and marks
        // it paid. closePay with success then finishes the activity and reports the CP order id.
        val order = host.server.createOrder(page.uid, page.cUid, "6.0", "60 gems", "2")
        host.server.markPaid(order)
        page.closePay(true, order, 1)
        assertTrue(centre.isFinishing)
        // Events were cleared after login, so the only event is pay:success with cp1, the CP order
        // id set in pay().
        assertEquals(listOf("pay:success:cp1"), host.events)
    }

    @Test
    fun nativeCashierOrdersWithAlipayAndReportsThePaidResult() { // J26
        val (host, order) = orderedWithAlipay()
        // screen holds the cashier activity that pay() built.
        val cashier = screen.get()
        // The order matches the tap and pay(): payType 2 from the Alipay row, amount 6.0,
        // extension Q1, server s1 and role r1.
        assertEquals(listOf("2", "6.0", "Q1", "s1", "r1"),
            host.server.order(order).let { listOf(it["payType"], it["amount"], it["extend"], it["serverID"], it["roleID"]) })
        assertEquals(host.server.baseUrl() + "web/pay?orderID=$order", webView(cashier).lastLoadedUrl)
        host.server.markPaid(order)
        (webView(cashier).getJavascriptInterface("Android") as SdkRepositoryInterface).closePay(true, order, 1)
        assertTrue(cashier.isFinishing)
        assertEquals(listOf("pay:success:cp1"), host.events)
    }

    @Test
    fun platformCoinsPayTheOrder() { // J27
        val host = cashierHost(coins = 100)
        val cashier = host.openCashier(6.0)
        // The balance of 100 from cashierHost covers the 6.0 price, so the recharge link is
        // hidden.
        assertEquals("100", cashier.text("mw_tv_plat_coin_num"))
        assertEquals(View.GONE, cashier.view<View>("mw_tv_to_recharge").visibility)
        cashier.tap("mw_ll_plat_coin")
        cashier.tap("mw_tv_pay")
        val order = host.awaitOrder(cashier)
        assertEquals("10", host.server.order(order)["payType"])
        host.server.markPaid(order)
        // Paying 6 in coins takes the payer's balance from 100 to 94.
        assertEquals(94, host.server.platformMoney("payer"))
    }

    @Test
    fun voucherLowersTheOrder() { // J28
        val host = cashierHost(voucher = 2)
        val cashier = host.openCashier(6.0)
        // Before a voucher is chosen, the real pay equals the 6.0 price; the voucher of 2 made in
        // cashierHost brings it to 4.0.
        assertEquals("¥6.0", cashier.text("mw_tv_real_pay"))
        cashier.view<ListView>("mw_lv_voucher").performItemClick(null, 0, 0)
        assertEquals("¥4.0", cashier.text("mw_tv_real_pay"))
        cashier.tap("mw_ll_ali")
        cashier.tap("mw_tv_pay")
        val sent = host.server.order(host.awaitOrder(cashier))
        // The order sends the lowered amount and keeps the original price, the voucher's id and
        // its value of 2.
        assertEquals(listOf("4.0", "6.0", voucherId, "2"),
            listOf(sent["amount"], sent["origPrice"], sent["coupon_id"], sent["coupon_money"]))
    }

    @Test
    fun payQueryOnReturnShowsTheResultOncePaid() { // J29
        val (host, order) = orderedWithAlipay()
        host.server.markPaid(order)
        // Pausing and resuming the cashier plays the return from the pay app; the resume sends
        // sdk_pay_query.
        screen.pause().resume() // back from the pay app
        // For a paid order, the query result makes the WebView load the pay result page.
        host.await("result page") { webView(screen.get()).lastLoadedUrl!!.contains("pay_result") }
        assertEquals(order, host.server.lastRequest("sdk_pay_query")!!["orderID"])
        (webView(screen.get()).getJavascriptInterface("Android") as SdkRepositoryInterface).closePay(true, order, 1)
        assertEquals(listOf("pay:success:cp1"), host.events)
    }

    @Test
    fun platformCoinRechargeWithASavingsCardFromTheCashier() { // J30
        // One coin is below the 6.0 price, so the cashier offers the recharge link.
        val host = cashierHost(coins = 1, card = true)
        val cashier = host.openCashier(6.0)
        cashier.tap("mw_tv_to_recharge")
        // The recharge dialog is a fragment of the cashier activity, not the host's, so it is
        // looked up there by tag.
        val recharge = host.awaitIn(cashier, PlatCoinRechargeDialog::class.java)
        host.await("denominations") { recharge.findView<View>("mw_ll_pay_content").visibility == View.VISIBLE }
        with(host) {
            recharge.click("mw_ll_to_smc")
            // The week card made by cashierHost comes preselected; take(2) compares only the card
            // name at the start of the label.
            assertEquals("周卡", recharge.text("mw_tv_ls").take(2)) // the week card comes chosen
            recharge.click("mw_tv_smc_select_confirm")
            recharge.click("mw_as_0")
            // mw_as_0 picks the first denomination; the order below shows that it is 6.0 and that
            // the amount to pay, 18.0, is sent as amount.
            assertEquals("¥18.0元", recharge.text("mw_tv_need_pay_amount"))
            recharge.click("mw_ll_ali")
            recharge.click("mw_tv_pay")
        }
        host.await("recharge page") { webView(recharge.dialog.window!!.decorView).lastLoadedUrl != null }
        val order = host.server.orderIds().last()
        assertEquals(listOf(cardId, "6.0", "18.0"),
            host.server.order(order).let { listOf(it["cards_id"], it["denomination"], it["amount"]) })
        host.server.markPaid(order)
        // The recharge page closes itself through its bridge; the cashier shows the new balance.
        val page = webView(recharge.dialog.window!!.decorView).getJavascriptInterface("Android")
        // closePlatformPay is reached by reflection with access forced, since the bridge object is
        // not cast to a typed interface here.
        page.javaClass.getMethod("closePlatformPay", Boolean::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(page, true, order)
        // The expected balance is 17, the 1 starting coin plus 6 plus 10. It is now above the 6.0
        // price, so the recharge link hides.
        host.await("new balance") { cashier.text("mw_tv_plat_coin_num") == "${1 + 6 + 10}" }
        assertEquals(View.GONE, cashier.view<View>("mw_tv_to_recharge").visibility)
    }

    // ---------------------------------------------------------------- rules

    @Test
    fun realPayMoneyIsThePriceLessTheGameDiscountAndTheVoucher() {
        // A price of 10 with a game discount of 8 and a voucher of 3.
        val host = cashierHost(voucher = 3, gameDiscount = 8f)
        val cashier = host.openCashier(10.0)
        // A discount of 8 takes 2.00 off 10.00, which leaves 8.00; the voucher then takes 3 more,
        // which gives 5.00.
        assertEquals("-¥2.00", cashier.text("mw_tv_discount"))
        assertEquals("¥8.00", cashier.text("mw_tv_real_pay"))
        val vouchers = cashier.view<ListView>("mw_lv_voucher")
        vouchers.performItemClick(null, 0, 0)
        assertEquals("¥5.00", cashier.text("mw_tv_real_pay"))
        vouchers.performItemClick(null, 0, 0) // a second tap drops the voucher
        assertEquals("¥8.00", cashier.text("mw_tv_real_pay"))
        // A third tap chooses the voucher again before ordering, so the order carries it.
        vouchers.performItemClick(null, 0, 0)
        cashier.tap("mw_ll_ali")
        cashier.tap("mw_tv_pay")
        val sent = host.server.order(host.awaitOrder(cashier))
        // Sent as amount 5.00, game discount 2.0 and coupon money 3, matching the figures shown on
        // screen.
        assertEquals(listOf("5.00", "2.0", "3"), listOf(sent["amount"], sent["game_discount_amount"], sent["coupon_money"]))
    }

    @Test
    fun payTypeChoiceFollowsTheServerAndTheCoinBalance() {
        val host = cashierHost(coins = 5)
        // Only types 2, 10 and 4 are offered. The first in the list, 2, is preselected, as the
        // order below shows.
        host.server.availablePayTypes = mutableListOf(2, 10, 4)
        val cashier = host.openCashier(6.0)
        // Only the offered types show, the first is chosen, and a balance below the price offers a recharge.
        assertEquals(View.GONE, cashier.view<View>("mw_ll_ali_qr").visibility)
        // 5 coins are below the 6.0 price, so the recharge link shows.
        assertEquals(View.VISIBLE, cashier.view<View>("mw_tv_to_recharge").visibility)
        cashier.tap("mw_tv_pay")
        assertEquals("2", host.server.order(host.awaitOrder(cashier))["payType"])
        // WeChat needs its app; coins beyond the balance are refused.
        val second = host.openCashier(6.0)
        second.tap("mw_ll_wechat")
        second.tap("mw_tv_pay")
        // No WeChat app is installed, so the pay tap only shows this toast and creates no order.
        assertEquals("请安装最新版微信", ShadowToast.getTextOfLatestToast())
        second.tap("mw_ll_plat_coin")
        second.tap("mw_tv_pay")
        // The coin refusal toast is awaited rather than read at once.
        host.await("refusal") { ShadowToast.getTextOfLatestToast() == "平台币余额不足" }
        // Only the first cashier's order exists; the WeChat and coin attempts on the second
        // cashier created none.
        assertEquals(1, host.server.orderIds().size)
    }

    @Test
    fun payQueryLeavesAnUnpaidOrderOnThePayPage() {
        val (host, order) = orderedWithAlipay()
        // The pay page URL is kept, to check that a failed or unpaid query does not replace it.
        val payPage = webView(screen.get()).lastLoadedUrl
        screen.pause().resume()
        host.await("query") { host.server.lastRequest("sdk_pay_query") != null }
        // The first query found the order unpaid; this makes the second query fail with status 0.
        host.server.failNext("sdk_pay_query", 0, "查询失败")
        screen.pause().resume()
        host.await("second query") { host.server.requests().count { it.action == "sdk_pay_query" } == 2 }
        // Idling the looper lets any page load caused by the failed query run before the URL is
        // compared.
        ShadowLooper.idleMainLooper()
        assertEquals(payPage, webView(screen.get()).lastLoadedUrl)
        assertFalse(host.server.isPaid(order))
        assertTrue(host.events.isEmpty())
    }

    @Test
    fun payErrorCodes44And77() {
        val host = cashierHost()
        val cashier = host.openCashier(6.0)
        cashier.tap("mw_ll_ali")
        // Status 44 from sdk_pay_start shows a CommonDialog2. Confirming that dialog opens
        // RealNameDialog in the cashier.
        host.server.failNext("sdk_pay_start", 44, "需要实名")
        cashier.tap("mw_tv_pay")
        val prompt = host.awaitIn(cashier, CommonDialog2::class.java)
        with(host) { prompt.click("mw_tv_confirm") }
        // Status 77 on the next attempt opens CommonAntiAddictionDialog instead.
        host.awaitIn(cashier, RealNameDialog::class.java)
        host.server.failNext("sdk_pay_start", 77, "未成年人充值受限")
        cashier.tap("mw_tv_pay")
        host.awaitIn(cashier, CommonAntiAddictionDialog::class.java)
        // Neither refused sdk_pay_start created an order on the server.
        assertTrue(host.server.orderIds().isEmpty())
    }

    @Test
    fun payFailuresReachTheHost() {
        val host = cashierHost()
        // A null order fails at once with the no-order message and starts no pay screen.
        host.factory.adtPay().pay(host.activity, "Q0", "", null, GameRoleInfo())
        assertEquals("pay:failed:没有订单信息", host.events.last())
        assertNull(shadowOf(host.activity).nextStartedActivity)
        // Leaving the cashier, or the page reporting a failure, ends the order as failed.
        host.openCashier(6.0).onBackPressed()
        // Back on the cashier reports the failure with "close pay".
        assertEquals("pay:failed:close pay", host.events.last())
        // The bridge singleton's onPayFail forwards its message to the host as a failed pay.
        SdkRepositoryInterface.getInstance().onPayFail("支付失败")
        assertEquals("pay:failed:支付失败", host.events.last())
    }

    @Test
    fun inTreePayDialogOrdersWithWechatAndLoadsThePayPage() {
        // PayDialog is opened straight through DialogUtils, not through the host's pay adapter.
        val host = cashierHost()
        val params = PayParams().apply { origPrice = BigDecimal("6.0"); extension = "Q1"; productNAME = "60 gems" }
        // The dialog loads its pay data with user_center_pay, which is awaited before pay is
        // tapped.
        DialogUtils.showPayDialog(host.activity, params)
        val dialog = host.awaitDialog(PayDialog::class.java)
        host.await("pay init") { host.server.lastRequest("user_center_pay") != null }
        with(host) { dialog.click("mw_tv_pay") }
        host.await("pay page") { webView(dialog.dialog.window!!.decorView).lastLoadedUrl != null }
        val order = host.server.orderIds().single()
        // With no row tapped, the order uses payType 4 and carries the extension Q1 from the
        // params.
        assertEquals(listOf("4", "Q1"), host.server.order(order).let { listOf(it["payType"], it["extend"]) })
    }

    // ---------------------------------------------------------------- helpers

    private var voucherId = ""
    /**
     * voucherId and cardId keep the server ids made by cashierHost, for tests to compare with the
     * order they send.
     */
    private var cardId = ""
    /**
     * Set by pay() to the controller of the pay screen; tests pause and resume it to play a return
     * from another app.
     */
    private lateinit var screen: ActivityController<out Activity>

    /**
     * Puts the server in native cashier mode with all five pay types offered, 10 first. It then
     * initialises the SDK and logs in payer. Events are cleared so only pay events remain, and the
     * coin balance is set. A voucher worth voucher is made and given to payer, and a savings card
     * is added if asked.
     */
    private fun cashierHost(coins: Int = 0, voucher: Int = 0, card: Boolean = false, gameDiscount: Float = 0f): Host {
        val host = Host()
        host.server.setH5PayMode(false)
        host.server.gameDiscount = gameDiscount
        host.server.availablePayTypes = mutableListOf(10, 4, 3, 2, 1)
        host.initSdk()
        host.login("payer", "123456")
        host.events.clear()
        host.server.setPlatformMoney("payer", coins)
        if (voucher > 0) voucherId = host.server.addVoucher(voucher, 1f).also { host.server.giveVoucher("payer", it) }
        if (card) cardId = host.server.addSavingsCard(1, "周卡", "12", 10, 2)
        return host
    }

    /** The host's PayAdapter.pay; returns the pay screen it starts. */
    private fun Host.pay(amount: Double): Activity {
        val order = OrderInfo().apply {
            setCpOrderID("cp1"); setGoodsID("g1"); setGoodsName("60 gems"); setCount(1); setAmount(amount)
        }
        val role = GameRoleInfo().apply {
            setServerID("s1"); setServerName("一服"); setGameRoleID("r1"); setGameRoleName("勇者")
        }
        // Pays through the host's adapter with extension Q1. The activity the SDK started is read
        // from the shadow's next started intent.
        factory.adtPay().pay(activity, "Q1", "", order, role)
        val intent = shadowOf(activity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        return screen.get()
    }

    private fun Host.openCashier(amount: Double): PayDialogActivity {
        val cashier = pay(amount) as PayDialogActivity
        // The cashier counts as open once its pay content is visible.
        await("cashier") { cashier.view<View>("mw_ll_pay_content").visibility == View.VISIBLE }
        return cashier
    }

    /** A native-cashier order for 6.0 with Alipay, its pay page loaded. */
    private fun orderedWithAlipay(): Pair<Host, String> {
        val host = cashierHost()
        val cashier = host.openCashier(6.0)
        cashier.tap("mw_ll_ali")
        cashier.tap("mw_tv_pay")
        return host to host.awaitOrder(cashier)
    }

    private fun Host.awaitOrder(cashier: PayDialogActivity): String {
        // Once the pay page has loaded, the order exists; the newest server order id is taken as
        // this one.
        await("pay page") { webView(cashier).lastLoadedUrl != null }
        return server.orderIds().last()
    }

    private fun webView(activity: Activity) = webView(activity.window.decorView)

    private fun webView(root: View) = shadowOf(root.findWebView()!!)

    /**
     * Depth-first search that returns the first WebView under this view, or null if there is none.
     */
    private fun View.findWebView(): WebView? = when (this) {
        is WebView -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
        else -> null
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : BaseDialog> Host.awaitIn(activity: Activity, cls: Class<T>): T {
        // The dialog is found in the activity's fragment manager by its class's simple name as the
        // tag, and is awaited until it is added.
        await(cls.simpleName) { (activity.fragmentManager.findFragmentByTag(cls.simpleName) as T?)?.isAdded == true }
        return activity.fragmentManager.findFragmentByTag(cls.simpleName) as T
    }

    private fun <T : View> Activity.view(id: String): T = findViewById(ResourceUtils.getViewId(this, id))

    private fun Activity.text(id: String) = view<TextView>(id).text.toString()

    private fun Activity.tap(id: String) {
        // Moves the system clock on one second, so consecutive taps are a second apart instead of
        // landing at the same instant.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view<View>(id).performClick()
    }
}
