/*
 * Turns a QuickSDK order into a channel SDK payment and reports the outcome through QuickSDK's pay
 * notifier. pay records the order id and OrderInfo in fields, fills a PayParams from the order and
 * the current role info, and starts the channel payment, whose callback leads to paySuccessed or
 * payFailed. The result methods read those same fields, so they describe the most recent pay call
 * that got past the null check. Exceptions while building or starting the payment go to
 * ExCollector and become a failure notice.
 */
package com.quicksdk.apiadapter.mowanshouyou;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.main.BelnoTraGame;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;

import java.math.BigDecimal;

public class PayAdapter implements IPayAdapter {
    private String tag = ActivityAdapter.tag;
    private String orderID;
    private OrderInfo orderInfo;

    @Override
    public void pay(final Activity activity, String orderID, String extra, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {

        //步骤1: 获取OrderInfo和OrderId, 如果GameRoleInfo不为空,最好根据GameRoleInfo拼接信息到支付参数中
        Log.d(tag, "pay");

        // Returns before the fields are assigned, so they keep any earlier order's values.
        if (orderInfo == null) {
                Log.e(tag, "pay orderInfo is null error, return");
                payFailed("没有订单信息");
            return;
        }

        this.orderID = orderID;
        this.orderInfo = orderInfo;

        try {

            // The role and server values set below are read back from CheckGameRoleInfo after it
            // is given this call's gameRoleInfo.
            CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
            PayParams params = new PayParams();
            // The amount goes through its string form into BigDecimal; if that text does not
            // parse, the NumberFormatException is caught below and reported as a pay failure.
            String amount =  orderInfo.getAmount() + "";
            BigDecimal price = new BigDecimal(amount);
            params.setOrigPrice(price);//设置商品总价
            params.setExtension(getOrderId());//设置透传消息
            params.setProductID(orderInfo.getGoodsID());//设置商品ID标识
            params.setProductNAME(orderInfo.getGoodsName());//设置商品名称
            params.setRoleID( CheckGameRoleInfo.getGameRoleID());//设置游戏内角色ID
            params.setRoleNAME( CheckGameRoleInfo.getGameRoleName());//设置游戏内角色名称
            params.setServerID( CheckGameRoleInfo.getServerID());//设置服务器ID值
            params.setServerNAME( CheckGameRoleInfo.getServerName());//设置服务器名称

            BelnoTraGame.pay(activity, params, new PayCallback() {
                @Override
                public void onPaySuccess() {
                    paySuccessed();
                }

                @Override
                public void onPayFail(String msg) {
                    payFailed(msg);
                }
            });

        } catch (final Exception e) {
            ExCollector.reportError(e, ExNode.PAY);
            payFailed(e);
        }
    }

    @Override
    public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {

    }

    @Override
    public String getPayParams() {
        return null;
    }

    public String getGoodsDes(){
        // A count of 1 adds no prefix; count 3 with goods name "Gem" gives "3Gem".
        return (orderInfo.getCount() == 1 ? "" : orderInfo.getCount()) + orderInfo.getGoodsName();
    }

    public String getOrderId(){
        // TextUtils.isEmpty is true for null, so with orderID null and CP order id "A1" this
        // returns "A1".
        return TextUtils.isEmpty(orderID) ? orderInfo.getCpOrderID() : orderID;
    }

    public String getCallbackURL(){
        // The result is the fixed base address followed by the channel type, a slash and the
        // product code, so channel type 12 and product code "p1" end in "12/p1".
        StringBuilder builder = new StringBuilder();
        builder.append("http://callback.sdk.quicksdk.net/callback/");
        builder.append(AppConfig.getInstance().getChannelType() + "/");
        builder.append(AppConfig.getInstance().getProductCode());
        return builder.toString();
    }


    public void paySuccessed(){
        Log.d(tag, "pay success");
        if (QuickSDK.getInstance().getPayNotifier() != null){
            // Sends the stored order id together with the game's own order id and its extra
            // parameters.
            QuickSDK.getInstance().getPayNotifier().onSuccess(orderID, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
        }
    }

    public void payFailed(Throwable thr){
        Log.e(tag, "pay failed");
        // Writes the full stack trace through SdkAdapter's shared helper before notifying.
        SdkAdapter.printThrowableInfo(thr);
        if (QuickSDK.getInstance().getPayNotifier() != null){
            QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), thr.getMessage(), "");
        }
    }

    public void payFailed(String content) {
        Log.e(tag, "pay failed: " + content);
        if (QuickSDK.getInstance().getPayNotifier() != null){
            // orderInfo is still null when pay() was called without an order
            String cpOrderID = orderInfo == null ? "" : orderInfo.getCpOrderID();
            QuickSDK.getInstance().getPayNotifier().onFailed(cpOrderID, content == null ? "" : content, "");
        }
    }

    public void payCanceled(){
        Log.d(tag, "pay canceled");
        if (QuickSDK.getInstance().getPayNotifier() != null){
            QuickSDK.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
        }
    }


    public static PayAdapter getInstance(){
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder{
        private static PayAdapter adapter = new PayAdapter();
    }
}
