package com.belnotra.sysdk.entity

/**
 * ad_pic : app 图片地址
 * ad_url : 活动外链
 * username : 绑定用户名
 * qq : 客服QQ
 */
data class InitEntity(
    val privacy_agreement: String,
    val update: String,
    val udpate_url: String,
    val appid: String,
    val channel: String,
    val isdisplay_buoy: String,
    val is_accelerate: Int,
    val isdisplay_ad: Int,
    val pay_mode: Int,
    val ad_pic: String,
    val ad_url: String,
    val username: String,
    val qq: String,
    val bind_mobile_enabled: Int,
    val name_auth_enabled: Int,
    val platform_money_enabled: Int,   // 是否开启平台币
    val register_enabled: Int,       // 是否开启注册 0否 1是
    val jump_type: Int,              // 是否跳转 0否 1是
    val discount: String,              // 平台折扣
    val rebate: Int,                 // 返利 1代表开启，0代表未开启
    val visitor_mode: Int,            // 游客模式 1表示开启，0表示关闭
    val under_age_model: Int,         // 未成年人防沉迷 1表示开启，0表示关闭
    val verify_time: Int,           // 游客二次验证时长
    val is_workday: Int,            // 今天是否是工作日 0否 1是
    val closing_time: Int,          // 是否关服 0否 1是
    val is_fast_forward: Int,       // 是否加速 0否 1是
    val fast_forward_type: Int,     // 加速跳转类型
    val under_age_game_duration : Float, // 未实名游戏时长限制
    val fast_forward_base: Float,    // 加速倍数基准
    val try_play_duration : Float,    // 试玩时长
    val box_url : String,       // 加速H5地址
    val duration_limit_note: String,   // 游戏时长限制提示
    val recharge_limit_note: String,   // 充值限制提示
    val duration_limit_pram : DurationLimit,     // 游戏时长
    val recharge_limit_pram : RechargeLimit,     // 充值金额
    val activity_info: ActivityInfo?,       // 充值优惠活动
    val game_discount_off: Int?,      // 游戏折扣促销入口 1 开启 0关闭
    val game_discount: Float?,        // 游戏折扣促销折扣
    val support_golden_ticket: Int?  // 是否支持代金券 1：支持 0不支持
){
    /**
     * 是否开启代金券
     */
    fun isSupportGCC() = support_golden_ticket == 1
    /**
     * 游戏折扣促销入口
     */
    fun getDiscountEnable() = game_discount_off == 1

    /**
     * 是否支持加速
     */
    val isSupportAccelerate get() = is_fast_forward == 1

    /**
     * 是否关服
     */
    val isCloseService get() = closing_time == 1

    /**
     *是否实名
     */
    fun isRealName() = name_auth_enabled == 1

    /**
     * 是否跳转
     */
    val isToMwsy get() = jump_type == 1

    /**
     * 是否开启h5支付
     */
    val isH5PayMode get() = pay_mode == 1

    /**
     * 是否游客模式
     */
    val isVisitorMod get() = visitor_mode == 1

    /**
     * 是否未成年人模式
     */
    val isUnderAgeMod get() = under_age_model == 1

    /**
     * 是否强制实名
     */
    val isForceRealName get() = name_auth_enabled == 1
}
