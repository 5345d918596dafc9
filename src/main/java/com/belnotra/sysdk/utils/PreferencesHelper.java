/*
 * Static key-value store over one private SharedPreferences file, "belnotra_game", holding consent
 * and first-boot flags, account, mobile, password, login token and user id, IMEI, and daily state
 * for several notices. init must run before any other method, since every method goes through the
 * static sp field. Notice 2 and notice 3 keys carry the current user's uid from UserHelper (empty
 * when there is no user), so each user has a separate last-shown date and list of seen ids. A
 * stored date is "year-month-day" built from TimeUtils, and the isShow methods compare it with
 * today; on a new day they also clear that notice's id list, so the list only covers what was
 * recorded since. Writes use apply, which returns before the data reaches disk.
 */
package com.belnotra.sysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belnotra.sysdk.database.UserHelper;
import com.belnotra.sysdk.entity.UserInfo;

/**
 * 存储数据的工具类
 */
public class PreferencesHelper {
    /**
     * Null until init runs; any getter or setter called before that throws NullPointerException.
     */
    private static SharedPreferences sp;

    public static void init(Activity activity) {
        // Opens the same named file on every call, so calling init again changes nothing that is
        // stored.
        sp = activity.getApplication().getSharedPreferences("belnotra_game", Context.MODE_PRIVATE);
    }

    public static boolean isAgreePrivate() {
        return sp.getBoolean("is_agree_private",false);
    }

    public static void setAgreePrivate(boolean agreed) {
        sp.edit().putBoolean("is_agree_private", agreed).apply();
    }

    /**
     * Defaults to false when never written, so a fresh install reads as not first boot until
     * setFirstBoot(true) is called.
     */
    public static boolean isFirstBoot() {
        return sp.getBoolean("is_first_boot",false);
    }

    public static void setFirstBoot(boolean firstBoot) {
        sp.edit().putBoolean("is_first_boot", firstBoot).apply();
    }

    public static void setAccount(String account) {
        sp.edit().putString("account", account).apply();
    }

    public static String getAccount() {
        return sp.getString("account", "");
    }

    public static void setMobile(String mobile) {
        sp.edit().putString("mobile", mobile).apply();
    }

    public static String getMobile() {
        return sp.getString("mobile", "");
    }

    public static void setAuthLoginToken(String tokenId) {
        sp.edit().putString("auth_login_token", tokenId).apply();
    }

    public static void clearAuthLoginToken() {
        sp.edit().remove("auth_login_token").apply();
    }

    public static String getAuthLoginToken() {
        return sp.getString("auth_login_token","");
    }

    public static void setAuthLoginUserId(String userId) {
        sp.edit().putString("auth_login_user_id", userId).apply();
    }

    public static void clearAuthLoginUserId() {
        sp.edit().remove("auth_login_user_id").apply();
    }

    public static String getAuthLoginUserId() {
        return sp.getString("auth_login_user_id","");
    }

    public static void setPassword(String password) {
        sp.edit().putString("password", password).apply();
    }

    public static String getPassword() {
        return sp.getString("password", "");
    }

    /**
     * The generic getters return "" or false for missing keys, and the date and id methods below
     * treat those defaults as "never set".
     */
    public static void setString(String key,String value){
        sp.edit().putString(key, value).apply();
    }

    public static String getString(String key){
        return sp.getString(key,"");
    }

    public static boolean getBoolean(String key){
        return sp.getBoolean(key,false);
    }

    public static void setBoolean(String key,boolean bool){
        sp.edit().putBoolean(key, bool).apply();
    }

    public static void setImei(String value){
        sp.edit().putString("imei", value).apply();
    }

    public static String getImei(){
        return sp.getString("imei", "");
    }



    /**
     * Reads "is_show_fanli" with default true. This flag is separate from the dated
     * "isShowNotice1_" key that setShowNotice1() writes and clearShowNotice1 removes.
     */
    public static boolean isShowNotice1() {

        return sp.getBoolean("is_show_fanli", true);

    }

    public static void setShowNotice1(boolean show) {
         setBoolean("is_show_fanli", show);
    }

    /**
     * Records today as "year-month-day" under the user's key. The month is Calendar's zero-based
     * value, so March is stored as month 2.
     */
    public static void setShowNotice1() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();

        StringBuilder dateStr = new StringBuilder();
        dateStr.append(TimeUtils.getCurrentYear() + "").append("-").append(TimeUtils.getCurrentMonth() + "")
                .append("-").append(TimeUtils.getCurrentDay());
        setString("isShowNotice1_" + uid, dateStr.toString());
    }

    public static void clearShowNotice1() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();
        sp.edit().remove("isShowNotice1_" + uid).apply();
    }

    public static void clearShowNotice2() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();
        sp.edit().remove("isShowNotice2_" + uid).apply();
    }

    public static void clearShowNotice3() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();
        sp.edit().remove("isShowNotice3_" + uid).apply();
    }




    /**
     * Returns true when this user has no stored date, or when the stored date is behind today by
     * the component test below.
     */
    public static boolean isShowNotice2() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();
        String date = getString("isShowNotice2_" + uid);
        boolean isRemind = true;
        if (!TextUtils.isEmpty(date)) {
            String[] split = date.split("-");
            if (split.length >= 3) {
                // A non-numeric part makes parseInt throw NumberFormatException out of this
                // method. Dates written by setShowNotice2 always consist of three integers.
                int cacheYear = Integer.parseInt(split[0]);
                int cacheMonth = Integer.parseInt(split[1]);
                int cacheDay = Integer.parseInt(split[2]);
                int currentYear = TimeUtils.getCurrentYear();
                int currentMonth = TimeUtils.getCurrentMonth();
                int currentDay = TimeUtils.getCurrentDay();
                // True if the current year, month or day is greater than the stored one. With the
                // same year, stored month 5 day 10 and today month 6 day 1 gives true through the
                // month; an identical year, month and day gives false.
                isRemind = currentYear > cacheYear || currentMonth > cacheMonth || currentDay > cacheDay;

                if (isRemind) {
                    // The daily marker key has no uid in it, so the id clearing runs at most once
                    // per calendar day across all users of this file.
                    boolean isClear = getBoolean("is_second_day_clear_notice2" + currentYear + currentMonth + currentDay);
                    Log.i("notice2Ids","isClear:"+isClear);
                    if (!isClear){
                        clearNotice2Ids();
                        String notice2Ids = getNotice2Ids();
                        Log.i("notice2Ids",notice2Ids);
                        // Removes the marker named after the stored show date and sets today's. A
                        // later call today then finds isClear true and leaves the ids alone.
                        sp.edit().remove("is_second_day_clear_notice2" + cacheYear + cacheMonth + cacheDay).apply();
                        setBoolean("is_second_day_clear_notice2" + currentYear + currentMonth + currentDay,true);
                    }
                }
            }
        }
        return isRemind;
    }

    /**
     * Same date test and once-a-day clearing as isShowNotice2, applied to the notice 3 keys and id
     * list, without the logging.
     */
    public static boolean isShowNotice3() {

        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();

        String date = getString("isShowNotice3_" + uid);
        boolean isRemind = true;
        if (!TextUtils.isEmpty(date)) {
            String[] split = date.split("-");
            if (split.length >= 3) {
                int cacheYear = Integer.parseInt(split[0]);
                int cacheMonth = Integer.parseInt(split[1]);
                int cacheDay = Integer.parseInt(split[2]);
                int currentYear = TimeUtils.getCurrentYear();
                int currentMonth = TimeUtils.getCurrentMonth();
                int currentDay = TimeUtils.getCurrentDay();
                isRemind = currentYear > cacheYear || currentMonth > cacheMonth || currentDay > cacheDay;

                if (isRemind) {
                    boolean isClear = getBoolean("is_second_day_clear_notice3" + currentYear + currentMonth + currentDay);
                    if (!isClear){
                        clearNotice3Ids();
                        sp.edit().remove("is_second_day_clear_notice3" + cacheYear + cacheMonth + cacheDay).apply();
                        setBoolean("is_second_day_clear_notice3" + currentYear + currentMonth + currentDay,true);

                    }
                }
            }
        }
        return isRemind;
    }
    /**
     * Until the date changes, isShowNotice3 then returns false for this user.
     */
    public static void setShowNotice3() {

        StringBuilder dateStr = new StringBuilder();
        dateStr.append(TimeUtils.getCurrentYear() + "").append("-").append(TimeUtils.getCurrentMonth() + "")
                .append("-").append(TimeUtils.getCurrentDay());
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();
        setString("isShowNotice3_" + uid, dateStr.toString());
    }

    public static void setShowNotice2() {
        StringBuilder dateStr = new StringBuilder();
        dateStr.append(TimeUtils.getCurrentYear() + "").append("-").append(TimeUtils.getCurrentMonth() + "")
                .append("-").append(TimeUtils.getCurrentDay());
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();
        setString("isShowNotice2_" + uid, dateStr.toString());
    }

    /**
     * Not user-scoped: one "isShowInitNotice" date covers the whole file. It is compared the same
     * way but does not clear the init ids.
     */
    public static boolean isTodayShowInitNotice() {
        String date = getString("isShowInitNotice");
        boolean isRemind = true;
        if (!TextUtils.isEmpty(date)) {
            String[] split = date.split("-");
            if (split.length >= 3) {
                int cacheYear = Integer.parseInt(split[0]);
                int cacheMonth = Integer.parseInt(split[1]);
                int cacheDay = Integer.parseInt(split[2]);
                int currentYear = TimeUtils.getCurrentYear();
                int currentMonth = TimeUtils.getCurrentMonth();
                int currentDay = TimeUtils.getCurrentDay();
                isRemind = currentYear > cacheYear || currentMonth > cacheMonth || currentDay > cacheDay;
            }
        }
        return isRemind;
    }

    public static void setTodayShowAllInitNoticeTemp() {
        String date = TimeUtils.getCurrentYear() + "-" + TimeUtils.getCurrentMonth() + "-" + TimeUtils.getCurrentDay();
        setString("isShowInitNotice", date);
    }

    public static void clearTodayShowInitNotice() {
        sp.edit().remove("isShowInitNotice").apply();
    }

    public static void clearShowInitNoticeIds() {
        sp.edit().remove("init_notice_ids").apply();
    }

    /**
     * Appends "_" + id to the stored list: starting from empty, "5" gives "_5", then "9" gives
     * "_5_9". The presence test is a substring match, so "1" is not appended when "_12" is already
     * there.
     */
    public static void setShowInitNoticeIds(String id) {
        String init_notice_ids = getString("init_notice_ids");
        if (!init_notice_ids.contains(id)) {
            init_notice_ids += "_" + id;
        }
        setString("init_notice_ids", init_notice_ids);
    }

    public static String getShowInitNoticeIds() {
        return getString("init_notice_ids");
    }


    /**
     * Keeps a per-user list of notice 2 ids in the same "_id" form. isShowNotice2 deletes it on
     * its first check on a new day.
     */
    public static void setNotice2Ids(String id) {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();
        String notice2_ids = getString("notice2_ids"+uid);
        if (!notice2_ids.contains(id)) {
            notice2_ids += "_" + id;
        }
        setString("notice2_ids" + uid, notice2_ids);
    }

    public static String getNotice2Ids() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();
        return getString("notice2_ids"+uid);
    }

    public static void clearNotice2Ids() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();
        sp.edit().remove("notice2_ids"+uid).apply();
    }

    public static void clearNotice3Ids() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();
        sp.edit().remove("notice3_ids"+uid).apply();
    }


    /**
     * Keeps the per-user notice 3 list the same way; isShowNotice3 clears it.
     */
    public static void setNotice3Ids(String id) {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();
        String notice3_ids = getString("notice3_ids"+uid);
        if (!notice3_ids.contains(id)) {
            notice3_ids += "_" + id;
        }
        setString("notice3_ids"+uid, notice3_ids);
    }

    public static String getNotice3Ids() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) uid = userInfo.getUid();
        return getString("notice3_ids"+uid);
    }


}
