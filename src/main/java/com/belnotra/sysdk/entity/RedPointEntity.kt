package com.belnotra.sysdk.entity

/**
 * 红点信息（旧接口，没有字段被读取）
 */
class RedPointEntity
