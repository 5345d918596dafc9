package com.belnotra.sysdk.manager

import com.belnotra.sysdk.common.Config
import java.net.DatagramPacket
import java.net.InetAddress

class SpeedUpWorker(private val multiplier: Float) : Runnable {
    override fun run() {
        val serverAddress = InetAddress.getByName("127.0.0.1")
        // A multiplier of zero or less is sent as 0.5. The payload is "multiplier,fast_forward_type",
        // with "null" after the comma if there is no init entity.
        val data = if (multiplier <= 0) {
            "0.5," + Config.initEntity?.fast_forward_type
        } else {
            multiplier.toString() + "," + Config.initEntity?.fast_forward_type
        }
        val dp = DatagramPacket(data.toByteArray(), data.length, serverAddress, 3178)
        SpeedUpManager.mSocket.send(dp)
    }
}
