package com.belnotra.sysdk.example

import android.app.Activity
import com.belnotra.sysdk.ui.login.ExitGameDialog
import com.belnotra.sysdk.ui.login.UserPrivateAgreementDialog
import com.quicksdk.entity.GameRoleInfo
import com.quicksdk.entity.OrderInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The host's example, run under Robolectric: starts the server stand-in, sets the host's config,
 * creates the game's activity and calls the adapters as a QuickSDK host does, printing what each
 * notifier receives and which SDK screen is showing.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    /**
     * Pending transactions run first, so just-committed dialogs are listed; removed fragments are
     * left out.
     */
    private fun Host.showing() = activity.fragmentManager.also { it.executePendingTransactions() }.fragments.filter { it.isAdded }.map { it.javaClass.simpleName }

    @Test
    fun run() {
        val host = Host(print = true)
        println("server stand-in: ${host.server.baseUrl()}")
        host.factory.adtSdk().init(host.activity)
        // Here init is called directly, and the agreement screen is expected before init succeeds.
        val agreement = host.awaitDialog(UserPrivateAgreementDialog::class.java)
        println("showing: ${host.showing()}")
        // click is an extension declared inside Host, so it needs Host as a receiver.
        with(host) { agreement.click("mw_tv_confirm") }
        host.await("init") { "init:success" in host.events }

        // The player logs in on the SDK's login screen and picks a sub-account.
        host.login()
        println("showing: ${host.showing()}")

        val role = GameRoleInfo().apply {
            setServerID("s1"); setServerName("一服"); setGameRoleID("r1"); setGameRoleName("勇者"); setGameRoleLevel("1")
        }
        host.factory.adtUser().setGameRoleInfo(host.activity, role, true)
        host.factory.adtUser().setGameRoleInfo(host.activity, role, false)
        host.await("role report") { host.server.lastRequest("report_data") != null }
        println("role reported: ${host.server.lastRequest("report_data")}")

        // Pay: the SDK opens its pay screen; the player leaves it without paying.
        val order = OrderInfo().apply { setCpOrderID("cp1"); setGoodsID("g1"); setGoodsName("60 gems"); setCount(1); setAmount(6.0) }
        host.factory.adtPay().pay(host.activity, "Q1", "", order, role)
        // Pay starts an activity, not a dialog. Robolectric only records the intent, so the screen
        // is built from it by hand.
        val intent = shadowOf(host.activity).nextStartedActivity
        println("showing: ${intent.component?.shortClassName}")
        @Suppress("UNCHECKED_CAST")
        val payScreen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        // Back leaves the pay screen without paying.
        payScreen.get().onBackPressed()

        host.factory.adtUser().logout(host.activity)

        host.factory.adtSdk().exit(host.activity)
        val exit = host.awaitDialog(ExitGameDialog::class.java)
        println("showing: ${host.showing()}")
        // Exit succeeds only after this button is clicked on ExitGameDialog.
        with(host) { exit.click("mw_tv_exit_game") }
        host.await("exit") { "exit:success" in host.events }
    }
}
