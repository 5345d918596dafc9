/*
 * When a payment-result query returns data marked as paid, it loads that URL. Missing data and
 * unpaid results are ignored.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.WXPayQueryEntity

/**
 * 查询支付结果成功
 */
internal class QueryPayResultSuccess(private val activity: PayDialogActivity):(BaseResp<WXPayQueryEntity>)->Unit{
    override fun invoke(resp: BaseResp<WXPayQueryEntity>) {
        resp.data?.let {
            if (it.paySuccess){
                activity.loadPayUrl(it.url)
            }
        }
    }
}
