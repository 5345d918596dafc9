package com.belnotra.sysdk.entity

/**
 * 充值金额限制（InitEntity.recharge_limit_pram）；没有字段被读取
 */
class RechargeLimit
