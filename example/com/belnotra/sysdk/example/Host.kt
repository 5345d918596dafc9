package com.belnotra.sysdk.example

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.stub.SdkServerStandIn
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.AutoLoginDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.SmallUsernameDialog
import com.belnotra.sysdk.widget.LoadingDialog
import com.quicksdk.QuickSDK
import com.quicksdk.apiadapter.mowanshouyou.AdapterFactory
import com.quicksdk.entity.UserInfo
import com.quicksdk.notifier.ExitNotifier
import com.quicksdk.notifier.InitNotifier
import com.quicksdk.notifier.LoginNotifier
import com.quicksdk.notifier.LogoutNotifier
import com.quicksdk.notifier.PayNotifier
import com.quicksdk.notifier.SwitchAccountNotifier
import com.quicksdk.utility.AppConfig
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The host's part, for the example and the tests: the game's activity, the QuickSDK notifiers
 * recording what they receive (and printing it when [print] is set), and a player's taps and
 * typing on the SDK's screens.
 */
class Host(private val print: Boolean = false) {
    val server: SdkServerStandIn = SdkServerStandIn.pointSdkHere().also { it.reset() }
    /**
     * Every notifier writes through +=, which calls add, so each event is printed only when print
     * is set.
     */
    val events = object : ArrayList<String>() {
        override fun add(element: String): Boolean {
            if (print) println("notifier: $element")
            return super.add(element)
        }
    }
    val factory = AdapterFactory()
    val activity: Activity

    /**
     * The config values and notifiers are set before the activity exists and before
     * onApplicationInit runs.
     */
    init {
        AppConfig.getInstance().apply {
            setConfigValue("app_id", "1001")
            setConfigValue("client_key", "key")
            setConfigValue("screenOrientation", "landscape")
            setConfigValue("quicksdk_channel_name", "mowanshouyou")
        }
        QuickSDK.getInstance().apply {
            setInitNotifier(object : InitNotifier {
                override fun onSuccess() { events += "init:success" }
                override fun onFailed(msg: String?, trace: String?) { events += "init:failed:$msg" }
            })
            setLoginNotifier(object : LoginNotifier {
                override fun onSuccess(user: UserInfo?) { events += "login:${user?.uid}" }
                override fun onCancel() { events += "login:cancel" }
                override fun onFailed(msg: String?, trace: String?) { events += "login:failed:$msg" }
            })
            setSwitchAccountNotifier(object : SwitchAccountNotifier {
                override fun onSuccess(user: UserInfo?) { events += "switch:${user?.uid}" }
                override fun onCancel() { events += "switch:cancel" }
                override fun onFailed(msg: String?, trace: String?) { events += "switch:failed:$msg" }
            })
            setLogoutNotifier(object : LogoutNotifier {
                override fun onSuccess() { events += "logout:success" }
                override fun onFailed(msg: String?, trace: String?) { events += "logout:failed:$msg" }
            })
            setPayNotifier(object : PayNotifier {
                override fun onSuccess(sdkOrderId: String?, cpOrderId: String?, extras: String?) { events += "pay:success:$cpOrderId" }
                override fun onCancel(cpOrderId: String?) { events += "pay:cancel:$cpOrderId" }
                override fun onFailed(cpOrderId: String?, msg: String?, trace: String?) { events += "pay:failed:$msg" }
            })
            setExitNotifier(object : ExitNotifier {
                override fun onSuccess() { events += "exit:success" }
                override fun onFailed(msg: String?, trace: String?) { events += "exit:failed:$msg" }
            })
        }
        // setup() takes the activity through create, start and resume, so its fragmentManager can
        // hold the SDK's dialogs.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        factory.adtActivity().onApplicationInit(activity.application)
        // Only the last Host is kept; a new Host replaces the earlier one without ending it.
        current = this
    }

    companion object {
        private var current: Host? = null

        /** The game activity's end (ActivityAdapter.onDestroy): the SDK lets go of its static dialogs, float ball and timers. */
        fun end() {
            // This does nothing when no Host exists; current is cleared, so a second end() also
            // does nothing.
            current?.run { factory.adtActivity().onDestroy(activity) }
            current = null
        }
    }

    /** Lets the SDK's HTTP callbacks reach the main looper until [done] holds. */
    fun await(what: String, done: () -> Boolean) {
        // 1000 rounds with a 20 ms sleep give about 20 s before timing out. Each round runs
        // main-looper tasks and pending fragment transactions before it checks done.
        repeat(1000) {
            ShadowLooper.idleMainLooper()
            activity.fragmentManager.executePendingTransactions()
            if (done()) return
            Thread.sleep(20)
        }
        // The message carries every event so far, to show where the flow stopped.
        throw AssertionError("timed out waiting for $what; events=$events")
    }

    /**
     * Dialogs are found by tag, which is the class's simple name. A fragment that is removed but
     * still known to the manager counts as absent, because isAdded is false.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseDialog> dialog(cls: Class<T>): T? =
        (activity.fragmentManager.findFragmentByTag(cls.simpleName) as T?)?.takeIf { it.isAdded }

    fun <T : BaseDialog> awaitDialog(cls: Class<T>): T {
        await(cls.simpleName) { dialog(cls) != null }
        // The !! holds because await has just seen the dialog and nothing has run since.
        return dialog(cls)!!
    }

    fun BaseDialog.click(id: String) {
        // The clock moves 1 s before each click, past clickEnable's 500 ms default, so a scripted
        // click is never dropped as a repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        findView<View>(id).performClick()
    }

    /**
     * This sets the text directly; no key events are sent.
     */
    fun BaseDialog.type(id: String, text: String) = findView<TextView>(id).setText(text)

    fun BaseDialog.text(id: String) = findView<TextView>(id).text.toString()

    /** The host's SdkAdapter.init, then agree to the privacy policy when it is asked. */
    fun initSdk() {
        factory.adtSdk().init(activity)
        // Init ends either in success or in the privacy agreement being shown first; both count
        // here.
        await("init") { "init:success" in events || dialog(com.belnotra.sysdk.ui.login.UserPrivateAgreementDialog::class.java) != null }
        // Without an agreement dialog, nothing is clicked.
        dialog(com.belnotra.sysdk.ui.login.UserPrivateAgreementDialog::class.java)?.click("mw_tv_confirm")
        await("init success") { "init:success" in events }
    }

    /**
     * Logs [username] in as a player would (the account is created on the stand-in if new): the
     * host's login, LoginDialog filled and the agreement ticked (an auto login on offer is left,
     * once its request is answered, with "切换账号"), then the first sub-account chosen. Returns the
     * uid of the "login:<uid>" event.
     */
    fun login(username: String = "player1", password: String = "pass1234"): String {
        // Only events added after this point count, so an earlier login's "login:" is ignored.
        val before = events.size
        chooseSubAccount(username, password)
        await("login event") { events.drop(before).any { it.startsWith("login:") } }
        // A null user gives the uid "null".
        return events.drop(before).first { it.startsWith("login:") }.removePrefix("login:")
    }

    /** The host's login up to the player's choice of the first sub-account. */
    fun chooseSubAccount(username: String, password: String) {
        if (server.uidOf(username) == null) server.addAccount(username, password)
        factory.adtUser().login(activity)
        await("login screen") { dialog(LoginDialog::class.java) != null || dialog(AutoLoginDialog::class.java) != null }
        if (dialog(AutoLoginDialog::class.java) != null) {
            // The dialog is switched only after no LoadingDialog shows, so the auto-login request
            // has been answered.
            await("auto login answer") { ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing } }
            dialog(AutoLoginDialog::class.java)?.click("mw_tv_switch_account")
        }
        val login = awaitDialog(LoginDialog::class.java)
        login.type("mw_et_username", username)
        login.type("mw_et_pwd", password)
        login.findView<CheckBox>("mw_checkbox").isChecked = true
        login.click("mw_tv_login")
        await("sub-account list") {
            // Each round moves the looper clock by 500 ms, so the 2 s takes four rounds.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS) // LoginSuccessDialog closes after 2 s
            dialog(SmallUsernameDialog::class.java) != null
        }
        val list = dialog(SmallUsernameDialog::class.java)!!.findView<ListView>("mw_listView")
        // This clicks row 0 at position 0 with id 0; an empty list would make getView fail.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
    }
}
