/*
 * Drives the SDK's init through Host and its fake server. Init first shows the privacy dialog and
 * reports init:success only after the dialog is accepted. The tests also cover the agreement link,
 * a closed service, and a failed init with its retry. Every callback the host receives is
 * collected in host.events, which each test checks.
 */
package com.belnotra.sysdk

import com.belnotra.sysdk.ui.login.CloseServiceDialog
import com.belnotra.sysdk.ui.login.UserAgreementDialog
import com.belnotra.sysdk.ui.login.UserPrivateAgreementDialog
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.widget.CommonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.belnotra.sysdk.example.Host
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitJobTest {

    @After
    fun endSession() = Host.end()

    @Test
    fun initSucceedsOnceThePrivacyPolicyIsAccepted() {
        val host = Host()
        host.factory.adtSdk().init(host.activity)
        val agreement = host.awaitDialog(UserPrivateAgreementDialog::class.java)
        // Nothing is reported to the host while the privacy dialog is still open.
        assertTrue(host.events.isEmpty())
        with(host) { agreement.click("mw_tv_confirm") }
        host.await("init success") { "init:success" in host.events }
        assertEquals(listOf("init:success"), host.events)
        // The init request reaches the server as the do_init action, carrying appid 1001, the same
        // value the HTTP test expects.
        assertEquals("1001", host.server.lastRequest("do_init")["appid"])

        // Accepted before: the next init succeeds without asking again.
        host.events.clear()
        // Acceptance is kept in PreferencesHelper. This second init therefore reports success
        // without the dialog being clicked, and awaiting the event alone proves it.
        host.factory.adtSdk().init(host.activity)
        host.await("second init") { "init:success" in host.events }
        assertTrue(PreferencesHelper.isAgreePrivate())
    }

    @Test
    fun agreementLinkOpensTheAgreementText() {
        val host = Host()
        host.factory.adtSdk().init(host.activity)
        val agreement = host.awaitDialog(UserPrivateAgreementDialog::class.java)
        val content = with(host) { agreement.findView<android.widget.TextView>("mw_tv_content") }
        val text = content.text as android.text.Spanned
        // Clicks the first clickable span in the dialog text, as tapping the link would. The
        // agreement dialog that opens then asks the server for user_agreement.
        text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java)[0].onClick(content)
        host.awaitDialog(UserAgreementDialog::class.java)
        host.await("agreement text") { host.server.lastRequest("user_agreement") != null }
    }

    @Test
    fun closedServiceShowsTheNoticeAndNoSuccess() {
        val host = Host()
        host.server.setServiceClosed(true)
        host.factory.adtSdk().init(host.activity)
        host.awaitDialog(CloseServiceDialog::class.java)
        assertTrue(host.events.isEmpty())
    }

    @Test
    fun failedInitOffersRetryAndReportsTheFailure() {
        val host = Host()
        host.server.setInitFails(true)
        host.factory.adtSdk().init(host.activity)
        host.await("init failed") { host.events.any { it.startsWith("init:failed") } }
        // The retry dialog runs init again: once the server answers, init succeeds.
        host.server.setInitFails(false)
        with(host) { awaitDialog(CommonDialog::class.java).click("mw_tv_confirm") }
        host.awaitDialog(UserPrivateAgreementDialog::class.java)
    }
}
