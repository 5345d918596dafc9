package com.belnotra.sysdk.example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The host's example, run under Robolectric: starts the server stand-in, sets the host's config,
 * creates the game's activity and calls the adapters as a QuickSDK host does, printing what each
 * notifier receives and which SDK screen is showing.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    private fun Host.showing() = activity.fragmentManager.also { it.executePendingTransactions() }.fragments.filter { it.isAdded }.map { it.javaClass.simpleName }

    @Test
    fun run() {
        val host = Host(print = true)
        println("server stand-in: ${host.server.baseUrl()}")
        host.factory.adtSdk().init(host.activity)
        host.await("the privacy policy") { host.showing().isNotEmpty() }
        println("showing: ${host.showing()}")
        host.initSdk()
        println("showing: ${host.showing()}")
    }
}
