/*
 * Describes a card by image, name, expiry and receive status.
 */
package com.belnotra.sysdk.entity

data class PurchaseCard(
    val img_url: String,
    val name: String,
    val receive_status: Int,
    val expire:Long
) {
    /**
     * True only when receive_status equals 1. Any other value reads as not received.
     */
    val isReceive: Boolean
        get() {
            return receive_status == 1
        }
}
