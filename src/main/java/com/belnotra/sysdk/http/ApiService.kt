/*
 * Declares the Retrofit contract the SDK uses to reach its backend: init and documents, login and
 * registration, account security, gifts, activities and vouchers, payment, tasks, rebates and
 * anti-addiction reporting. Each method maps one server action, chosen by the g, m and a query
 * parameters of a relative path, to a Call whose body is decoded as BaseResp around an entity
 * type. Most calls are form-encoded POSTs whose identity fields default to values read from
 * UserHelper and SdkConstants, so callers usually supply only the business fields and a sign they
 * computed. A returned Call sends nothing until the caller executes or enqueues it.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.ActivityDataEntity
import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.CancelAccountEntity
import com.belnotra.sysdk.entity.FanLiEntity
import com.belnotra.sysdk.entity.GiftDataEntity
import com.belnotra.sysdk.entity.GiftEntity
import com.belnotra.sysdk.entity.InitEntity
import com.belnotra.sysdk.entity.KFEntity
import com.belnotra.sysdk.entity.KaiFuDataEntity
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.entity.PayDataEntity
import com.belnotra.sysdk.entity.PayEntity
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.PlatCoinRechargeEntity
import com.belnotra.sysdk.entity.RedPointEntity
import com.belnotra.sysdk.entity.RedPointNewEntity
import com.belnotra.sysdk.entity.SmallUserInfoEntity
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.entity.SmallUsernameRoleInfo
import com.belnotra.sysdk.entity.TaskEntity
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.entity.VoucherCard
import com.belnotra.sysdk.entity.WXPayQueryEntity
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.MD5Util

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {

    //region   -----------------------公共接口-----------------------
    /**
     * 加载用户协议
     */
    @GET("index.php?g=api&m=user&a=user_agreement")
    fun getUserAgreement(): Call<BaseResp<String>>

    /**
     * 加载隐私政策
     */
    @GET("index.php?g=api&m=Userbox&a=privacy_agreement")
    fun getPrivacyPolicy(): Call<BaseResp<String>>

    /**
     * 初始化SDK
     * @param ext
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=do_init")
    fun doInit(
        @Field("ext")
        ext: String,
        @Field("sign")
        sign: String,
        @Field("version")
        version: String = SdkConstants.SDK_VERSION
    ): Call<BaseResp<InitEntity>>

    @GET("index.php?g=api&m=index&a=map")
    fun getUrlMap(): Call<BaseResp<MapEntity>>

    //endregion

    //region   -----------------------登录 注册 短信-----------------------
    /**
     * 发送短信
     * @param mobile
     * @param type
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=send_message")
    fun sendSms(
        @Field("mobile")
        mobile: String,
        @Field("type")
        type: Int,
        @Field("sign")
        sign: String
    ): Call<BaseResp<Any>>

    /**
     * 一键注册
     * @param password
     * @param sdk_version
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=register_by_trial")
    fun oneKeyRegister(
        @Field("password")
        password: String,
        @Field("sdk_version")
        sdk_version: String = SdkConstants.SDK_VERSION
    ): Call<BaseResp<UserInfo>>

    /**
     * 手机号注册
     * @param code
     * @param mobile
     * @param password
     * @param source
     * @param sdk_version
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=register_by_mobile")
    fun mobileRegister(
        @Field("code")
        code: String,
        @Field("mobile")
        mobile: String,
        @Field("password")
        password: String,
        @Field("source")
        source: String = "sdk",
        @Field("sdk_version")
        sdk_version: String = SdkConstants.SDK_VERSION

    ): Call<BaseResp<UserInfo>>
    /**
     * 手机短信登录
     * @param mobile
     * @param code
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=code_login")
    fun codeLogin(
        @Field("mobile")
        mobile: String,
        @Field("code")
        code: String,
        @Field("sign")
        sign: String
    ): Call<BaseResp<UserInfo>>

    /**
     * 账号密码登录
     * @param username
     * @param password
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=user_login")
    fun login(
        @Field("username")
        username: String,
        @Field("password")
        password: String,
        @Field("sign")
        sign: String
    ): Call<BaseResp<UserInfo>>

    /**
     * 用户信息验证
     * @param uid
     * @param token
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=zs_login_verify")
    fun authLogin(
        @Field("uid")
        uid: String,
        @Field("token")
        token: String,
        @Field("sign")
        sign: String
    ): Call<BaseResp<UserInfo>>

    /**
     * 账号注册
     * @param username
     * @param password
     * @param sdk_version
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=register_by_user")
    fun usernameRegister(
        @Field("username")
        username: String,
        @Field("password")
        password: String,
        @Field("sdk_version")
        sdk_version: String = SdkConstants.SDK_VERSION
    ): Call<BaseResp<UserInfo>>

    /**
     * 找回密码
     * @param mobile
     * @param code
     * @param password
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=modify_password_msg")
    fun recoverPwd(
        @Field("mobile")
        mobile: String,
        @Field("code")
        code: String,
        @Field("password")
        password: String,
        @Field("sign")
        sign: String
    ): Call<BaseResp<Any>>


    //设置密码
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=forget_password")
    fun setPwd(
        @Field("id")
        id: String,
        @Field("password")
        password: String,
        @Field("token")
        token: String,
        @Field("sign")
        sign: String
    ): Call<BaseResp<Any>>

    /**
     * 修改密码
     * @param id
     * @param password
     * @param newpassword
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=modify_password")
    fun modifyPwd(
        @Field("id")
        id: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("password")
        password: String,
        @Field("newpassword")
        newpassword: String,
        @Field("sign")
        sign: String
    ): Call<BaseResp<Any>>

    //endregion

    //region   -------------------安全中心--------------------
    /**
     * 实名认证
     * @param real_name
     * @param id_card
     * @param sign
     * @param uid
     * @param app_uid
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=id_auth")
    fun realName(
        @Field("real_name")
        real_name: String,
        @Field("id_card")
        id_card: String,
        @Field("sign")
        sign: String,
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("app_uid")
        app_uid: String = UserHelper.getSmallUserInfo()?.app_uid ?: ""
    ): Call<BaseResp<Int>>

    /**
     * 绑定手机
     * @param uid
     * @param mobile
     * @param code
     * @param type
     * @param sign
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=bind_mobile")
    fun bindMobile(
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("mobile")
        mobile: String,
        @Field("code")
        code: String,
        @Field("type")
        type: Int = 0,
        @Field("sign")
        sign: String
    ): Call<BaseResp<Any>>

    /**
     * 解绑手机
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=unbind_mobile")
    fun unBindMobile(
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("mobile")
        mobile: String,
        @Field("code")
        code: String,
        @Field("type")
        type: Int = 1,
        @Field("sign")
        sign: String
    ): Call<BaseResp<Any>>
    //endregion

    //region   -----------------------游戏中心----------------------
    /**
     * 客服信息
     * @channel 渠道号
     * @uid 用户ID
     * @sign 签名
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=customer_service")
    fun getKFInfo(
        @Field("channel")
        channel: String = SdkConstants.getChannelId(),
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("sign")
        sign: String = MD5Util.md5("channel=" + SdkConstants.getChannelId() + "CLIENT_KEY_PLACEHOLDER")
    ): Call<BaseResp<KFEntity>>

    /**
     * 当前小号的角色信息（客服弹窗复制用）
     * 不传sign，由ParamInterceptor统一签名
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=get_role_info")
    fun getRoleInfo(
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("app_uid")
        app_uid: String = UserHelper.getSmallUserInfo()?.app_uid ?: "",
        @Field("token")
        token: String = UserHelper.getUserInfo()?.token ?: ""
    ): Call<BaseResp<SmallUsernameRoleInfo>>

    /**
     * 提交角色信息
     * @param url
     * @param map
     */
    @FormUrlEncoded
    @POST
    fun submitRoleInfo(
        @Url
        url: String,
        @FieldMap
        map: Map<String, String>
    ): Call<BaseResp<Any>>

    /**
     * 添加小号
     * @param uid 用户ID
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=add_appuid")
    fun addSmallUsername(
        @Field("uid")
        uid: String,
        @Field("nick_name")
        nick_name: String,
        @Field("sign")
        sign: String
    ): Call<BaseResp<List<SmallUsername>>>
    /**
     *  小号登录
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=check_switch_user")
    fun smallUsernameLogin(
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("app_uid")
        app_uid: String,
        @Field("token")
        token: String? = UserHelper.getUserInfo()?.token ?: "",
        @Field("real_name_verify")
        real_name_verify: String = SMALL_LOGIN_REAL_NAME,
        @Field("sign")
        sign: String
    ): Call<BaseResp<SmallUserInfoEntity>>

    /**
     * 礼包列表
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=package&a=pack_get_list_by_game")
    fun getGiftList(
        @Field("page")
        page: Int,
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("username")
        username: String = UserHelper.getUserInfo()?.username ?: "",
        @Field("type")
        type: Int = 1,
        @Field("sign")
        sign: String
    ): Call<BaseResp<GiftDataEntity>>

    /**
     * 礼包详情
     * @param pid 礼包id
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=package&a=pack_info")
    fun getGiftDetail(
        @Field("pid")
        pid: String,
        @Field("terminal_type")
        terminal_type: String = "2",
        @Field("username")
        username: String = UserHelper.getUserInfo()?.username ?: "",
        @Field("sign")
        sign: String
    ): Call<BaseResp<GiftEntity>>

    /**
     * 礼包领取
     * @param uid 用户id
     * @param pid 礼包id
     * @param username 用户名
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=package&a=pack_get_package_code")
    fun getGift(
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("pid")
        pid: String,
        @Field("username")
        username: String = UserHelper.getUserInfo()?.username ?: "",
        @Field("sign")
        sign: String
    ): Call<BaseResp<String>>

    /**
     * 绑定游戏状态 用于标记礼包/活动/代金卷
     * 2=活动、3=礼包、4=代金券
     * @param uid
     * @param target_id
     * @param type
     * @param sign
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=mark_game_activity")
    fun readActivity(
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("target_id")
        target_id: String,
        @Field("type")
        type: Int,
        @Field("sign")
        sign: String
    ): Call<BaseResp<Any>>

    /**
     * These are fixed codes that callers pass into fields whose meaning is a code rather than
     * data. The first group feeds readActivity's type, the next feeds smallUsernameLogin's
     * real_name_verify, and the last feeds cancelAccount's status. As const vals they are inlined
     * at compile time, so changing a value takes effect only after every caller is recompiled. The
     * Int codes become decimal text in the form body, for example 3 becomes type=3.
     */
    companion object {
        // Pass this as readActivity's type when marking an activity entry; it is sent as type=2
        // together with the entry's id in target_id.
        const val MARK_TYPE_ACTIVITY = 2
        // Pass this as readActivity's type when marking a gift entry; it is sent as type=3.
        const val MARK_TYPE_GIFT = 3
        // Pass this as readActivity's type when marking a voucher entry; it is sent as type=4.
        const val MARK_TYPE_VOUCHER = 4

        // This is the default for smallUsernameLogin's real_name_verify, so a switch to a
        // sub-account sends real_name_verify=1 unless the caller overrides it. It is a String
        // rather than an Int because that parameter is declared as String.
        const val SMALL_LOGIN_REAL_NAME = "1"
        // This is the other value for real_name_verify. Because the parameter defaults to
        // SMALL_LOGIN_REAL_NAME, it reaches the server only when a caller passes it explicitly by
        // name, which sends real_name_verify=0.
        const val SMALL_LOGIN_NO_REAL_NAME = "0"

        // This is a value for cancelAccount's status, sent as status=0. status has no default
        // there, so every cancelAccount call must pick this or STATUS_CANCEL_ACCOUNT, and it must
        // do so by name because the defaulted uid and token come first.
        const val STATUS_CANCEL_CANCEL_ACCOUNT = 0
        // This is the other value for cancelAccount's status, sent as status=1. A call looks like
        // cancelAccount(status = STATUS_CANCEL_ACCOUNT, sign = s), with uid and token taken from
        // UserHelper when the call is made.
        const val STATUS_CANCEL_ACCOUNT = 1
    }

    /**
     * 游戏代金券列表
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=Userbox&a=voucher_list_by_game")
    fun getGameVoucherList(
        @Field("sign")
        sign: String,
        @Field("token")
        token: String = UserHelper.getUserInfo()?.token ?: "",
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("appid")
        appid: String = SdkConstants.APP_ID
    ): Call<BaseResp<VoucherCard>>

    /**
     * 游戏红点
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=index&a=get_activity_info")
    fun getRedPoint(
        @Field("id")
        id: String,
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: ""
    ): Call<BaseResp<RedPointEntity>>

    /**
     * Unlike getRedPoint, which sends id and uid with no sign, this variant requires a sign and
     * defaults only uid. Because sign comes first, getNewRedPoint(s) is a complete call: uid is
     * read from UserHelper at that moment and sent empty when no user is stored. The result is
     * decoded as RedPointNewEntity rather than RedPointEntity, so the two calls cannot share a
     * response handler. The sign must be computed before the call, since nothing here derives it.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=Index&a=new_info_tips")
    fun getNewRedPoint(
        @Field("sign")
        sign:String,
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: ""
    ): Call<BaseResp<RedPointNewEntity>>
    //endregion

    //region -------------------充值中心-------------------
    /**
     * 账单记录
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=pay_list_by_user")
    fun getPayList(
        @Field("appid")
        appid: String = SdkConstants.APP_ID,
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("page")
        page: Int,
        @Field("sign")
        sign: String
    ): Call<BaseResp<PayDataEntity>>

    /**
     * 游戏充值
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=pay&a=sdk_pay_start")
    fun pay(
        @Field("amount")
        amount: String,
        @Field("serverID")
        serverID: String,
        @Field("serverNAME")
        serverNAME: String,
        @Field("roleID")
        roleID: String,
        @Field("roleNAME")
        roleNAME: String,
        @Field("productID")
        productID: String,
        @Field("productNAME")
        productNAME: String,
        @Field("payType")
        payType: String,
        @Field("payMode")
        payMode: String,
        @Field("extend")
        extend: String,
        @Field("origPrice")
        origPrice: String,
        @Field("coupon_id")
        coupon_id: String,
        @Field("coupon_money")
        coupon_money: String,
        @Field("android_id")
        android_id: String = DeviceConstant.mathine_code,
        @Field("imei")
        imei: String = SdkRepositoryInterface.getInstance().machineCode,
        @Field("sign")
        sign: String,
        @Field("deviceType")
        deviceType: String = "1",
        @Field("token")
        token: String = UserHelper.getUserInfo()?.token ?: "",
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("app_uid")
        app_uid: String = UserHelper.getSmallUserInfo()?.app_uid ?: "",
        @Field("game_discount_amount")
        game_discount_amount:Float? = 0f
    ): Call<BaseResp<PayEntity>>

    /**
     * 平台币充值
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=PlatformPay&a=platform_pay_start")
    fun platCoinPay(
        @Field("amount")
        amount: String,
        @Field("denomination")
        denomination: String,
        @Field("discount")
        discount: String,
        @Field("payType")
        payType: Int,
        @Field("cards_id")
        cards_id: String,
        @Field("sign")
        sign: String,
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("app_uid")
        app_uid: String = UserHelper.getSmallUserInfo()?.app_uid ?: ""
    ): Call<BaseResp<PayEntity>>

    /**
     * 微信充值状态查询
     */
    @FormUrlEncoded
    @POST
    fun wxPayQuery(
        @Url
        url: String,
        @Field("orderID")
        orderId: String,
        @Field("sign")
        sign: String
    ): Call<BaseResp<WXPayQueryEntity>>

    /**
     * 充值状态查询
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=pay&a=sdk_pay_query")
    fun payQuery(
        @Field("orderID")
        orderId: String,
        @Field("token")
        token: String = UserHelper.getUserInfo()?.token ?: "",
        @Field("sign")
        sign: String
    ): Call<BaseResp<WXPayQueryEntity>>


    /**
     * This posts a chosen amount to the user-center pay action and returns PayInitEntity inside
     * BaseResp. amount and sign come first, so they can be passed by position while token and uid
     * default. For example, payInit("6", s) sends amount=6, sign=s, and the current user's token
     * and uid, or empty strings when no user is stored. amount is a String, so the caller decides
     * its exact text form, and the sign must match that same text. Unlike pay and platCoinPay, it
     * sends no app_uid and no device fields.
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=Userbox&a=user_center_pay")
    fun payInit(
        @Field("amount")
        amount: String,
        @Field("sign")
        sign: String,
        @Field("token")
        token: String = UserHelper.getUserInfo()?.token ?: "",
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: ""
    ): Call<BaseResp<PayInitEntity>>

    /**
     * 充值失败信息
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=index&a=sdk_pay_warning")
    fun submitPayErrorMsg(
        @Field("info")
        info: String,
        @Field("sign")
        sign: String,
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: ""
    ): Call<BaseResp<Any>>

    /**
     * 更新平台币
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=refresh_platmoney")
    fun refreshPlatCoin(
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("sign")
        sign: String
    ): Call<BaseResp<Int>>

    /**
     * 获取充值面额
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=Userbox&a=denomination_list")
    fun getDenominationList(
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
            @Field("sign")
        sign: String
    ): Call<BaseResp<PlatCoinRechargeEntity>>

    //endregion

    //region   -----------------新开游戏-----------------

    /**
     * 开服信息
     * @param page
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=game_openserver")
    fun getKaiFu(
        @Field("page")
        page: Int,
        @Field("appid")
        appid: String = SdkConstants.APP_ID,
        @Field("sign")
        sign:String
    ): Call<BaseResp<KaiFuDataEntity>>

    /**
     * 活动列表
     * @param page
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=game_activity")
    fun getActivityList(
        @Field("page")
        page: Int,
        @Field("uid")
        uid: String =  UserHelper.getUserInfo()?.uid ?: "",
        @Field("appid")
        appid: String = SdkConstants.APP_ID,
        @Field("sign")
        sign:String
    ): Call<BaseResp<ActivityDataEntity>>

    /**
     * 活动详情
     * @param activity_id
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=user&a=game_activity_detail")
    fun getActivityDetail(
        @Field("activity_id")
        activity_id: String,
        @Field("sign")
        sign:String,
        @Field("appid")
        appid: String = SdkConstants.APP_ID
    ): Call<BaseResp<ActivityEntity>>
    //endregion

    //region   ------------------任务中心---------------------
    //任务列表
    @FormUrlEncoded
    @POST("index.php?g=api&m=Userbox&a=task_list")
    fun getTaskList(
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid?:"",
        @Field("appid")
        appid: String = SdkConstants.APP_ID,
        @Field("token")
        token: String = UserHelper.getUserInfo()?.token?:"",
            @Field("sign")
            sign:String
    ): Call<BaseResp<TaskEntity>>
    //endregion

    //region   ---------------- 返利-------------------
    /**
     * 返利
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=selfRebate&a=gameRebate")
    fun getFanLi(
        @Field("sign")
        sign:String = MD5Util.md5("appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}")
    ): Call<BaseResp<FanLiEntity>>
    //endregion

    //region   ----------------- 防沉迷-------------------
    /**
     * 在线时长
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=indexbox&a=online_duration")
    fun onlineDuration(
        @Field("token")
        token: String = UserHelper.getUserInfo()?.token ?: "",
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("app_uid")
        app_uid: String = UserHelper.getSmallUserInfo()?.app_uid ?: "",
        @Field("sign")
        sign: String
    ): Call<BaseResp<Any>>

    /**
     * 离线上报
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=indexbox&a=report_offline")
    fun reportOffline(
        @Field("token")
        token: String = UserHelper.getUserInfo()?.token ?: "",
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("app_uid")
        app_uid: String = UserHelper.getSmallUserInfo()?.app_uid ?: "",
        @Field("sign")
        sign: String,
        @Field("si")
        si: String = UserHelper.getSmallUserInfo()?.si ?: "",
        @Field("ct")
        ct: String = UserHelper.getSmallUserInfo()?.ct ?: ""
    ): Call<BaseResp<Any>>

    /**
     * 注销账号
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=Userbox&a=player_logout")
    fun cancelAccount(
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("token")
        token: String? = UserHelper.getUserInfo()?.token ?: "",
        @Field("status")
        status: Int,
        @Field("sign")
        sign: String
    ): Call<BaseResp<Any>>

    /**
     * 查询账号注销状态
     */
    @FormUrlEncoded
    @POST("index.php?g=api&m=Userbox&a=player_logout_status")
    fun getCancelAccountStatus(
        @Field("uid")
        uid: String = UserHelper.getUserInfo()?.uid ?: "",
        @Field("token")
        token: String? = UserHelper.getUserInfo()?.token ?: "",
        @Field("sign")
        sign: String
    ): Call<BaseResp<CancelAccountEntity>>
    //endregion
}
