/*
 * Exposes SDK settings, device data, cookies and the stored account to a WebView page through
 * @JavascriptInterface methods, as a shared instance from getInstance. Native code fills the
 * volatile fields from an InitEntity and setters, and the page reads them back on a WebView
 * thread. The page also reports payment results here: onPaySucceed, onPayFail and both closePay
 * overloads forward to the PayCallback currently held by CallbackManager. closePay also finishes
 * the payment activity, choosing PayCenterActivity or PayDialogActivity by Config.PAY_MODE_H5,
 * before any callback fires.
 */
package com.belnotra.sysdk.ui.pay;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.belnotra.sysdk.callback.CallbackManager;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.common.Config;
import com.belnotra.sysdk.common.java.ContextProvider;
import com.belnotra.sysdk.common.java.SdkConstants;
import com.belnotra.sysdk.database.UserHelper;
import com.belnotra.sysdk.database.UserInfoDao;
import com.belnotra.sysdk.entity.InitEntity;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.SmallUserInfoEntity;
import com.belnotra.sysdk.entity.UserInfoDaoEntity;
import com.belnotra.sysdk.manager.ActivityManager;
import com.belnotra.sysdk.utils.DeviceConstant;
import com.belnotra.sysdk.utils.Logger;
import com.belnotra.sysdk.utils.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkRepositoryInterface {



    /**
     * Null until setPayParams is called, and the page then receives an empty string from
     * getPayParams.
     */
    private volatile PayParams payParams = null;
    /**
     * Defaults last until init. init overwrites each of these except hasNewActivity, which only
     * setHasNewActivity or a missing activity in init changes.
     */
    private volatile boolean platformMoneyEnabled = true;
    private volatile boolean displayAd = false;
    private volatile boolean registerEnabled = true;
    private volatile boolean nameAuthEnabled = true;
    private volatile boolean bindMobileEnabled = true;
    private volatile boolean hasNewActivity = false;
    private volatile boolean forceRealName = false;

    private volatile String channel;
    /**
     * Returned by getMachineCode until setMachineCode is called. getAndroidId reads DeviceConstant
     * instead.
     */
    private volatile String machineCode = "0000_0000_0000_0000";
    private volatile String discount;
    private volatile String adLinkUrl;
    private volatile String adImageUrl;
    private volatile String box_url;
    /**
     * Empty rather than null at start, so getLastActivityId has a non-null value before any
     * activity is seen.
     */
    private volatile String lastActivityId = "";

    /**
     * Only the value 1 turns on rebate in isToAppRebate.
     */
    private volatile int rebate;

    public void setChannel(String channel){
        this.channel = channel;
    }

    public boolean hasNewActivity() {
        return hasNewActivity;
    }

    public void setHasNewActivity(boolean hasNewActivity) {
        this.hasNewActivity = hasNewActivity;
    }

    public boolean isForceRealName() {
        return forceRealName;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getBox_url() {
        return box_url;
    }

    /**
     * Exact match on 1: a rebate of 0 or 3 both give false.
     */
    public boolean isToAppRebate(){
        return rebate == 1;
    }

    public String getLastActivityId() {
        return lastActivityId;
    }

    public void setLastActivityId(String lastActivityId){
        this.lastActivityId = lastActivityId;
    }

    /**
     * Each integer switch is compared with 1, so any other value, including 2 or a negative, turns
     * the feature off.
     */
    public void init(InitEntity entity){
        this.discount = entity.getDiscount();
        this.platformMoneyEnabled = entity.getPlatform_money_enabled()==1;

        this.adLinkUrl = entity.getAd_url();
        this.adImageUrl = entity.getAd_pic();
        this.displayAd = entity.getIsdisplay_ad() == 1;

        this.registerEnabled  = entity.getRegister_enabled() == 1;
        this.nameAuthEnabled = entity.getName_auth_enabled() == 1;
        this.bindMobileEnabled = entity.getBind_mobile_enabled() == 1;

        this.box_url = entity.getBox_url();
        this.rebate = entity.getRebate();
        this.forceRealName = entity.isRealName();

        //是否存在新推广活动
        if(entity.getActivity_info() == null){
            this.hasNewActivity = false;
        }else {
            this.lastActivityId = entity.getActivity_info().getId();
        }
    }

    public void setPayParams(PayParams params){
        this.payParams = params;
    }

    /**
     * The volatile reference lets readers outside the lock see the instance only after it is fully
     * built.
     */
    private static volatile SdkRepositoryInterface instance;

    /**
     * Checked twice: outside the lock to avoid locking on every call, and inside it so two racing
     * threads create only one instance.
     */
    public static SdkRepositoryInterface getInstance() {
        if (instance == null) {
            synchronized (SdkRepositoryInterface.class) {
                if (instance == null) {
                    instance = new SdkRepositoryInterface();
                }
            }
        }
        return instance;
    }

    @JavascriptInterface
    public String getAppId() {
        return SdkConstants.APP_ID;
    }

    @JavascriptInterface
    public String getAppKey() {
        return SdkConstants.CLIENT_KEY;
    }

    @JavascriptInterface
    public String getChannel() {
        // Null until setChannel has run.
        return channel;
    }

    /**
     * Android用 "1"
     */
    @JavascriptInterface
    public String getSystem() {
        return "1";
    }

    /**
     * 设备生产厂商
     */
    @JavascriptInterface
    public String getMaker() {
        return DeviceConstant.getMAKER();
    }

    /**
     * 设备型号
     */
    @JavascriptInterface
    public String getMobileModel() {
        return DeviceConstant.getMODEL();
    }

    @JavascriptInterface
    public String getMachineCode() {
        return machineCode;
    }

    /**
     * 获取手机设备ID
     */
    @JavascriptInterface
    public String getAndroidId() {
        // Taken from DeviceConstant on each call, not from the machineCode field.
        return DeviceConstant.getMathine_code();
    }

    /**
     * 网络广告网址
     */
    @JavascriptInterface
    public String getAdLinkUrl() {
        return adLinkUrl;
    }

    @JavascriptInterface
    public String getAdImageUrl() {
        return adImageUrl;
    }

    /**
     * 是否展示广告
     */
    @JavascriptInterface
    public boolean isDisplayAd(){
        return displayAd;
    }

    /**
     * 是否开启自主注册
     */
    @JavascriptInterface
    public boolean isRegisterEnabled(){
        return registerEnabled;
    }

    /**
     * 是否开启实名认证
     */
    @JavascriptInterface
    public boolean isNameAuthEnabled(){
        return nameAuthEnabled;
    }

    /**
     * 是否开启绑定手机
     */
    @JavascriptInterface
    public boolean isBindMobileEnabled(){
        return bindMobileEnabled;
    }



    /**
     * 是否开启平台币支付
     */
    @JavascriptInterface
    public boolean isPlatformMoneyEnabled(){
        return platformMoneyEnabled;
    }

    /**
     * 获取平台币折扣
     */
    @JavascriptInterface
    public String getDiscount(){
        return discount;
    }



    /**
     * SDK 版本
     */
    @JavascriptInterface
    public String getVersionName(){
        return "8.2";
    }

    /**
     * SDK 版本
     */
    @JavascriptInterface
    public String getSDKVersionCode(){
        // A fixed string that is separate from the "8.2" of getVersionName.
        return "9";
    }

    /**
     * 支付参数（JSON）
     */
    @JavascriptInterface
    public String getPayParams() {

        // toJson runs twice, for logging and for the return. Without params both give an empty
        // string.
        Logger.d(payParams == null? "":payParams.toJson());
        return payParams == null? "":payParams.toJson();
    }

    @JavascriptInterface
    public String getUid() {
        SmallUserInfoEntity smallUserInfo = UserHelper.getSmallUserInfo();
        // The page receives an empty string, never null, when no user info is held.
        if(smallUserInfo !=null ) {
            return smallUserInfo.getUid();
        }
        return "";

    }

    @JavascriptInterface
    public String getCUid() {

        SmallUserInfoEntity smallUserInfo = UserHelper.getSmallUserInfo();
        if(smallUserInfo !=null ){
            return smallUserInfo.getApp_uid();
        }
        return "";

    }
    /**
     * 支付成功
     * H5调用接口
     */
    @JavascriptInterface
    public void onPaySucceed() {
        // The callback is read from CallbackManager on each call, so it uses whatever is
        // registered at that moment. When none is set, the result is dropped.
        PayCallback payCallback = CallbackManager.getInstance().payCallback;
        if (payCallback != null) {
            payCallback.onPaySuccess();
        }
    }

    /**
     * 支付失败
     * H5调用接口
     */
    @JavascriptInterface
    public void onPayFail(String msg){
        // msg goes to the callback unchanged. If no callback is set, nothing happens.
        PayCallback payCallback = CallbackManager.getInstance().payCallback;
        if (payCallback != null) {
            payCallback.onPayFail(msg);
        }
    }

    /**
     * 关闭当前支付界面，并回调支付失败
     * @param isQuery：是否需要查询返回支付结果
     * @param orderID：订单号
     */
    @JavascriptInterface
    public void closePay(boolean isQuery, final String orderID) {
        // isQuery and orderID are not used in this overload.
        Logger.d("closePay");
        // In H5 pay mode PayCenterActivity is finished, and otherwise PayDialogActivity is
        // finished.
        if(Config.PAY_MODE_H5){
            ActivityManager.finishActivity("com.belnotra.sysdk.ui.pay.PayCenterActivity");
        }else{
            ActivityManager.finishActivity("com.belnotra.sysdk.ui.pay.PayDialogActivity");
        }
        // The activity is finished even without a callback. With one, this overload always reports
        // a failure with the message "close pay", whatever happened on the page.
        PayCallback payCallback = CallbackManager.getInstance().payCallback;
        if (payCallback != null) {
            payCallback.onPayFail("close pay");
        }
    }

    /**
     * 关闭当前支付界面，按 paySuccess 回调支付结果
     * @param isQuery：是否需要查询返回支付结果
     * @param orderID：订单号
     * @param paySuccess：1 为支付成功
     */
    @JavascriptInterface
    public void closePay(boolean isQuery, final String orderID, int paySuccess) {
        // orderID and paySuccess are only logged, and isQuery is not used.
        Logger.d("closePay。"+orderID+",paySuccess="+paySuccess);
        // The activity is finished before the callback fires, with the same choice of activity as
        // the two-argument overload.
        if(Config.PAY_MODE_H5){
            ActivityManager.finishActivity("com.belnotra.sysdk.ui.pay.PayCenterActivity");
        }else{
            ActivityManager.finishActivity("com.belnotra.sysdk.ui.pay.PayDialogActivity");
        }
        PayCallback payCallback = CallbackManager.getInstance().payCallback;
        if (payCallback != null) {
            // Only 1 counts as success. For example, paySuccess 0 or 2 both end in
            // onPayFail("close pay").
            if(paySuccess ==1){
                payCallback.onPaySuccess();
            }else{
                payCallback.onPayFail("close pay");
            }
        }
    }

    @JavascriptInterface
    public void setCookies(String url,String cookies) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Turns on cookie acceptance for the app before the cookie is written.
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url,cookies);//增加cookie
            // flush, available from API 21 (the first level above KITKAT_WATCH), saves cookies to
            // storage at once. Earlier levels skip it.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                cookieManager.flush();
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, and the page is not told.
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public String getCookies(String url) {
        String strCookies = "";
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // getCookie gives null for a URL without cookies. The empty string is returned only
            // after a caught exception.
            strCookies = cookieManager.getCookie(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strCookies;
    }

    @JavascriptInterface
    public void removeCookies(){
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Removes the cookies of every site, not only those of the pay page.
            cookieManager.removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is ignored, and the result matches getAccount(). Without read-storage
     * permission it is an empty string. Otherwise it is JSON with account and mobile from
     * UserHelper's current user and password from the local row found by that user's uid.
     */
    @JavascriptInterface
    public String getAccount(String arg){
        String account = "";
        if(PermissionUtils.hasReadStoragePermission(ContextProvider.context))
        {

            UserInfoDao userInfoDao = new UserInfoDao(ContextProvider.context);
            UserInfoDaoEntity userInfo = userInfoDao.queryByUserId(UserHelper.getUserInfo().getUid());
            JSONObject jsonObject = new JSONObject();
            try {
                // A separate try around each put means a failure on one key does not drop the
                // other keys.
                jsonObject.put("account", UserHelper.getUserInfo().getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("mobile", UserHelper.getUserInfo().getMobile());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("password", userInfo.getPwd());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The database is closed once all values are read. Serialization happens afterwards
            // from values the JSON already holds.
            userInfoDao.closeDataBase();
            account = jsonObject.toString();
        }
        return account;
    }

    /**
     * Same steps as getAccount(String): permission check, lookup by uid, and the three keys
     * account, mobile and password.
     */
    @JavascriptInterface
    public String getAccount(){
        String account = "";
        if(PermissionUtils.hasReadStoragePermission(ContextProvider.context))
        {

            UserInfoDao userInfoDao = new UserInfoDao(ContextProvider.context);
            UserInfoDaoEntity userInfo = userInfoDao.queryByUserId(UserHelper.getUserInfo().getUid());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("account", UserHelper.getUserInfo().getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("mobile", UserHelper.getUserInfo().getMobile());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("password", userInfo.getPwd());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            userInfoDao.closeDataBase();
            account = jsonObject.toString();
        }
        return account;
    }

}
