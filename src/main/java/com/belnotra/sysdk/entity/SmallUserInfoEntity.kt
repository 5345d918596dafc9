/*
 * Holds a user's account data for the current game, including platform balance, unread count,
 * durations and three groups of notices, and decides whether a notice dialog should appear. The
 * decision compares the notice lists with seen-id sets and flags stored through PreferencesHelper.
 * isShowNoticeDialog checks notice_info1 first, then notice_info3, then notice_info2, and stops at
 * the first true result. The list checks can write a shown flag back to preferences, so a call may
 * change stored state.
 */
package com.belnotra.sysdk.entity

import com.belnotra.sysdk.utils.PreferencesHelper

data class SmallUserInfoEntity(
        /** 用户UID */
        val uid:String,
        /** 用户名 */
        val username:String,
        /** 用户在当前游戏的小号uid */
        val app_uid:String,
        /** 手机号 */
        val mobile:String,
        /** token */
        val token:String,
        /** 平台币 */
        var platform_money:Int,
        /** 隐私开关：1开启，0不开启 */
        val question_contract_enabled:String,
        /** 未读消息数目*/
        val unread_msg:Int,
        /** 启动APP总共累积游戏时长 */
        val everyday_duration: Int,
        /** 用户申请注销状态 */
        val si:String,
        /*** 每日注销截止时间 */
        val ct:String,
        /** 公告 */
        val notice_info1:NoticeEntity?,
        /** 公告 */
        val notice_info2:List<NoticeEntity>?,
        /** 公告 */
        val notice_info3:List<NoticeEntity>?,
        /** 游戏时长*/
        val game_duration:Int
){
    /** 系统弹框公告 */
    fun isShowNotice2Dialog():Boolean{

        val notice2Ids = PreferencesHelper.getNotice2Ids()
        if (notice_info2 == null) {
            return false
        }
        // This is true when at least one notice id is missing from the stored set. For example, a
        // stored set {a,b} and ids [a,b,c] give true because of c. An empty list gives false.
        val hasNewNotice = notice_info2?.firstOrNull { !notice2Ids.contains(it.id) } != null
        if(!PreferencesHelper.isShowNotice2() && !hasNewNotice){
            //如果本地没有显示过该公告，并且公告的id没有新增，则不显示
            return false
        }


        //如果有新增的公告，则显示，id没有新增，刚显示过，则不显示
        if(hasNewNotice){
            val noticeArray = notice_info2?.filter { !notice2Ids.contains(it.id) }
            if (noticeArray.isNullOrEmpty()){
                return false
            }else {
                // The flag is stored only when exactly one unseen notice remains. With stored
                // {a,b}, the list [a,b,c] leaves [c] and stores the flag, while [a,b,c,d] leaves
                // [c,d] and returns true without storing it.
                if(noticeArray.size ==1){//只有一个公告是才保存本地显示状态
                    PreferencesHelper.setShowNotice2()
                }
                return true
            }
        } else{
            val notice2Ids = PreferencesHelper.getNotice2Ids()
            val noticeArray = notice_info2?.filter { !notice2Ids.contains(it.id) }
            if (!noticeArray.isNullOrEmpty()){
                if(noticeArray.size ==1){//只有一个公告是才保存本地显示状态
                    PreferencesHelper.setShowNotice2()
                }
                return true
            }
            return false
        }
    }

    /** 系统弹框公告 */
    fun isShowNotice3Dialog():Boolean{
        val showIds = PreferencesHelper.getNotice3Ids()
        if (notice_info3 == null) {
            return false
        }
        // Applies the same rules as isShowNotice2Dialog, using the notice3 id set and the notice3
        // flag.
        val hasNewNotice = notice_info3?.firstOrNull { !showIds.contains(it.id) } != null
        if(!PreferencesHelper.isShowNotice3() && !hasNewNotice){
            //如果本地没有显示过该公告，并且公告的id没有新增，则不显示
            return false
        }

        //如果有新增的公告，则显示，id没有新增，刚显示过，则不显示
        if(hasNewNotice){
            val noticeArray = notice_info3?.filter { !showIds.contains(it.id) }
            if (noticeArray.isNullOrEmpty()){
                return false
            }else {
                if(noticeArray.size ==1){//只有一个公告是才保存本地显示状态
                    PreferencesHelper.setShowNotice3()
                }
                return true
            }
        } else{
            val notice3Ids = PreferencesHelper.getNotice3Ids()
            val noticeArray = notice_info3?.filter { !notice3Ids.contains(it.id) }
            if (!noticeArray.isNullOrEmpty()){
                if(noticeArray.size == 1){//只有一个公告是才保存本地显示状态
                    PreferencesHelper.setShowNotice3()
                }
                return true
            }
            return false
        }
    }

    /**
     * Short-circuit || means the notice3 and notice2 checks, and their preference writes, run only
     * when the earlier conditions are false.
     */
    fun isShowNoticeDialog():Boolean{
        return (notice_info1!=null && PreferencesHelper.isShowNotice1())
                || isShowNotice3Dialog()
                || isShowNotice2Dialog()
    }
}
