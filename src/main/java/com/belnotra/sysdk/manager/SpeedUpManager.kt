package com.belnotra.sysdk.manager

import java.net.DatagramSocket

/**
 * Sends the speed-up multiplier to the local speed_up service (see SpeedUpWorker).
 */
object SpeedUpManager {

    /**
     * Created when SpeedUpManager is first touched and kept for the life of the process.
     */
    val mSocket: DatagramSocket = SpeedUpSocketFactory()

    /**
     * Sends multiplier once, off the calling thread.
     */
    @JvmStatic
    fun start(multiplier: Float) {
        // Each call starts its own thread, so rapid taps can send several times.
        Thread {
            try {
                SpeedUpWorker(multiplier).run()
            } catch (e: Exception) {
                // A failed send must not crash the game.
                e.printStackTrace()
            }
        }.start()
    }
}
