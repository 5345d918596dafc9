package com.belnotra.sysdk.manager

import java.net.DatagramSocket

/**
 * Sends the speed-up multiplier to the local speed_up service (see SpeedUpWorker).
 */
object SpeedUpManager {

    var mSocket: DatagramSocket = SpeedUpSocketFactory()
        private set

    /**
     * Sends multiplier once, off the calling thread; a closed socket is replaced first.
     */
    @JvmStatic
    fun start(multiplier: Float) {
        if (mSocket.isClosed) {
            mSocket = SpeedUpSocketFactory()
        }
        Thread {
            try {
                SpeedUpWorker(multiplier).run()
            } catch (e: Exception) {
                // A send racing stop() fails on the closed socket; it must not crash the game.
                e.printStackTrace()
            }
        }.start()
    }

    @JvmStatic
    fun stop() {
        mSocket.close()
    }
}
