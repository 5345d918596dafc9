/*
 * An empty handler that drops errors from payment-result queries.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.http.exception.ApiException

/**
 * 查询结果忽略错误
 */
internal object QueryPayResultIgnoreError:(ApiException)->Unit{
    override fun invoke(e: ApiException) {

    }
}
