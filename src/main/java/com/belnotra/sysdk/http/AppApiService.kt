/*
 * Declares two Retrofit endpoints: a GET that fetches the list of answer questions and a
 * form-encoded POST that reports a completed activity task. AppRetrofitClient builds the
 * implementation.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.QuestionDataEntity
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface AppApiService {
    /**
     *查询答题问题列表
     */
    @GET("v1/question/sdk-question")
    fun getQuestionData(): Call<BaseResp<List<QuestionDataEntity>>>

    @POST("v1/activity/send-complete-task")
    @FormUrlEncoded
    fun activitySuccessNotify(
        @Field("type") type: Int = 13,
        @Field("activity_id") id: String,
        @Field("username") userName: String
    ): Call<BaseResp<Any>>


}
