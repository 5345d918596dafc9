/*
 * Creates an unbound UDP socket; passing null leaves binding to the caller.
 */
package com.belnotra.sysdk.manager

import java.net.DatagramSocket

object SpeedUpSocketFactory : () -> DatagramSocket {
    override fun invoke(): DatagramSocket {
        return DatagramSocket(null)
    }
}
