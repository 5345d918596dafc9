package com.belnotra.sysdk.entity

//我的小号信息实体
data class SmallUsernameRoleInfo(
    val id:String,
    val server_name:String,//服务器名称
    val role_id:String,//角色id
    val role_name:String,//角色名称
    val username:String,//小号名称
    val game_name:String//游戏名称
)
