/*
 * Holds one role report. toJson writes the property names as JSON keys, for example serverNAME,
 * and Gson leaves null fields out by default.
 */
package com.belnotra.sysdk.entity

import com.google.gson.Gson

/**
 * 游戏角色信息（提交角色数据用）
 */
class RoleInfo {
    var dataType: String? = null      // 2：创建角色 3：进入游戏 4：角色升级
    var serverID: String? = null
    var serverNAME: String? = null
    var roleID: String? = null
    var roleNAME: String? = null
    var roleLevel: String? = null
    var moneyNum: String? = null
    var vipLevel: String? = null
    var roleCreateTime: String? = null
    var roleLevelUpTime: String? = null
    var userNAME: String? = null

    fun toJson(): String = Gson().toJson(this)
}
