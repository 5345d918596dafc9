/*
 * Serves extended functions for this channel, of which only function type 105 is marked supported.
 * callFunctionWithParamsCallBack stores the activity and callback in fields and reads the channel
 * SDK's user record. RealNameCallBack then builds a JSON answer through RealNameJson and delivers
 * it with onSuccess, or calls onFailed when no JSON comes back.
 */
package com.quicksdk.apiadapter.mowanshouyou;

import android.app.Activity;
import android.util.Log;

import com.belnotra.sysdk.database.UserHelper;
import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.apiadapter.IExtendAdapter;
import com.quicksdk.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAdapter implements IExtendAdapter{
    private final String tag = ActivityAdapter.tag;
    private Activity mActivity = null;
    private BaseCallBack mCallBack = null;

    @Override
    public String callFunction(Activity activity, final int funcType) {
        Log.d(tag, "callFunction");
        return "";
    }

    @Override
    public boolean isFunctionSupported(final int funcType) {
        Log.d(tag,"isSupportedFunc");
        Log.d(tag,funcType + "");
        boolean result = false;
        // Any type other than 105 leaves result false, which also makes
        // callFunctionWithParamsCallBack return before touching its fields.
        switch (funcType){
            case 105:
                result = true;
                break;
        }

        return result;
    }

    @Override
    public void callFunctionWithParams(Activity activity, final int funcType, Object ...params) {

    }

    @Override
    public void callFunctionWithParamsCallBack(Activity activity, final int funcType, BaseCallBack callback, Object ...params) {
        if(!isFunctionSupported(funcType) || activity == null)
        {
            return;
        }

        // A null callback keeps the one stored by an earlier call, so the answer then goes to that
        // earlier callback.
        if(callback != null)
            mCallBack = callback;

        mActivity = activity;

        switch (funcType) {

            case 105:
                // The logged-in account's age and real-name state; not logged in answers onFailed.
                com.belnotra.sysdk.entity.UserInfo user = UserHelper.getUserInfo();
                // With no channel user this passes age 0 and false; whether onSuccess or onFailed
                // fires is decided in RealNameJson, which checks the QuickSDK user from
                // UserAdapter instead.
                RealNameCallBack(user == null ? 0 : user.getAge(), user != null && user.isRealName(), "");
                break;


        }
    }

    public void RealNameCallBack(int age , boolean realName ,String other){
        // Nothing is reported while either field is still null, that is before
        // callFunctionWithParamsCallBack has stored them.
        if(mCallBack != null
                && mActivity != null
                ){

            JSONObject jsonObject = RealNameJson(mActivity,age,realName,true,other);
            if (jsonObject != null) {

                Log.d(tag, jsonObject.toString());
                mCallBack.onSuccess(jsonObject);

            }else {
                mCallBack.onFailed("failed");
            }

        }

    }

    public JSONObject RealNameJson(Activity activity,int age, boolean realName, boolean resumeGame,String other){
        JSONObject json = new JSONObject();
        try {
            // 仅在已有用户信息时返回实名结果
            if (UserAdapter.getInstance().getUserInfo(activity) != null) {

                // For age 20 and realName true, the user info gets age "20" and realName "true"
                // before the plugin call, and the JSON holds uid, age 20, realName true,
                // resumeGame true and other.
                UserInfo quickUserInfo = UserAdapter.getInstance().getUserInfo(activity);
                String uid = quickUserInfo.getUID();
                quickUserInfo.setAge(""+age);
                quickUserInfo.setRealName(""+realName);
                Extend.getInstance().callPlugin(activity,10086,quickUserInfo);
                json.put("uid", uid);
                json.put("age", age);//年龄参数 整数 实名认证用户必填
                json.put("realName", realName);//是否是实名认证 实名认证用户必填 true代表已实名 false相反
                json.put("resumeGame", true);
                json.put("other", other);//扩展字段
                return json;

            } else {
                return null;
            }

        } catch (JSONException e) {
            // A JSONException also yields null, so RealNameCallBack answers onFailed("failed").
            return null;
        }
    }


    public static ExtendAdapter getInstance(){
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder{
        private static ExtendAdapter adapter = new ExtendAdapter();
    }
}
