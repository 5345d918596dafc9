/*
 * Collects Retrofit calls so they can be canceled together. clear cancels each call that has
 * executed and is not yet canceled, then empties the list.
 */
package com.belnotra.sysdk.http

import retrofit2.Call

/**
 * <p>请求存储类 统一取消请求<br/>
 */
class CallStores {
    private val mCalls: MutableList<Call<*>> = ArrayList()

    fun add(call: Call<*>): Boolean {
        return mCalls.add(call)
    }

    fun clear() {
        for (call in mCalls) {
            if (call.isCanceled() || !call.isExecuted()) {
                continue
            }
            call.cancel()
        }
        mCalls.clear()
    }
}
