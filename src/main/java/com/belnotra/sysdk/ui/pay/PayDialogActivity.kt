/*
 * Native cashier. onCreate shows the product and original price, wires the pay-type rows and the
 * pay button, then calls payInit. Its result arrives in handlePayInit, which reveals the allowed
 * pay types, the game discount and usable vouchers. The amount due, mRealPayMoney, starts at
 * PayParams.realPayMoney and is recomputed when a voucher is chosen; that amount also decides
 * whether the platform-coin row offers recharging. doPay signs an order with the chosen type and
 * amount, and loadPayUrl swaps the form for the embedded WebView. On every resume after the first,
 * the order in mOrderId is queried for its result.
 */
package com.belnotra.sysdk.ui.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.setVisibleOrGone
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.ActivityManager
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import java.math.BigDecimal

/**
 * 收银台
 */
class PayDialogActivity : Activity() {

    companion object {
        /**
         * These codes are sent as payType in doPay's signature, and the server's
         * available_pay_type list picks from the same codes, so the values must stay as they are.
         */
        private const val PAY_TYPE_PLAT_COIN = 10
        private const val PAY_TYPE_ALI_QR = 1
        private const val PAY_TYPE_ALI = 2
        private const val PAY_TYPE_WECHAT_QR = 3
        private const val PAY_TYPE_WECHAT = 4

        private const val KEY_PAY_PARAMS = "key_pay_params"

        @JvmStatic
        fun start(activity: Activity, payParams: PayParams) {
            val intent = Intent(activity, PayDialogActivity::class.java)
            intent.putExtra(KEY_PAY_PARAMS, payParams)
            activity.startActivity(intent)
        }
    }

    val mPayParams: PayParams by lazy {
        intent.getSerializableExtra(KEY_PAY_PARAMS) as PayParams
    }

    /**
     * Null until handlePayInit runs; showPlatCoin does nothing while it is null, and
     * RefreshPlatCoinSuccess writes fresh balances into it.
     */
    var mPayInitEntity: PayInitEntity? = null

    //选择的支付方式
    var mCurrentPayType = PAY_TYPE_WECHAT

    //选中的优惠券
    var mCouponId = "0"
    /**
     * A voucher id of "0" and money of 0 mean no voucher; both are reset each time init is
     * handled.
     */
    var mCouponMoney = 0

    //需要支付的金额
    lateinit var mRealPayMoney: BigDecimal

    //订单ID
    var mOrderId = ""

    /**
     * Status line shown until init succeeds; handlePayInit hides it and shows the pay content.
     */
    val mTvState: TextView by lazy { findView<TextView>("mw_tv_state") }
    private val mLlPayContent: LinearLayout by lazy { findView<LinearLayout>("mw_ll_pay_content") }
    private val mFlWebContent: FrameLayout by lazy { findView<FrameLayout>("mw_fl_webView") }
    private val mWebView: WebView by lazy { findView<WebView>("mw_webView") }
    private val mTvPlatCoinNum: TextView by lazy { findView<TextView>("mw_tv_plat_coin_num") }
    private val mTvToRecharge: TextView by lazy { findView<TextView>("mw_tv_to_recharge") }
    private val mTvRealPay: TextView by lazy { findView<TextView>("mw_tv_real_pay") }
    private val mLvVoucher: ListView by lazy { findView<ListView>("mw_lv_voucher") }
    private val mIvPlatCoinChecked: ImageView by lazy { findView<ImageView>("mw_iv_plat_coin_checked") }
    private val mIvWechatChecked: ImageView by lazy { findView<ImageView>("mw_iv_wechat_checked") }
    private val mIvWechatQrChecked: ImageView by lazy { findView<ImageView>("mw_iv_wechat_qr_checked") }
    private val mIvAliChecked: ImageView by lazy { findView<ImageView>("mw_iv_ali_checked") }
    private val mIvAliQrChecked: ImageView by lazy { findView<ImageView>("mw_iv_ali_qr_checked") }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.addActivity(this)
        setContentView(ResourceUtils.getLayoutId(this, "mw_activity_pay"))
        mWebView.initPayWebView(this)

        //商品名称
        findView<TextView>("mw_tv_product_name").text = "商品名称：${mPayParams.productNAME}"
        //价格
        findView<TextView>("mw_tv_amount").text = "¥${mPayParams.origPrice}"
        // Assigned here so the lateinit field is set even if init never succeeds and the player
        // taps pay; computeRealPayMoney replaces it once vouchers are known.
        mRealPayMoney = mPayParams.realPayMoney

        findView<View>("mw_iv_back").setOnClickListener { onBackPressed() }
        findView<View>("mw_ll_plat_coin").setOnClickListener { selectPayType(PAY_TYPE_PLAT_COIN) }
        findView<View>("mw_ll_wechat").setOnClickListener { selectPayType(PAY_TYPE_WECHAT) }
        findView<View>("mw_ll_wechat_qr").setOnClickListener { selectPayType(PAY_TYPE_WECHAT_QR) }
        findView<View>("mw_ll_ali").setOnClickListener { selectPayType(PAY_TYPE_ALI) }
        findView<View>("mw_ll_ali_qr").setOnClickListener { selectPayType(PAY_TYPE_ALI_QR) }
        // Recharging ends in PlatCoinRechargeCallback, which requests the coin balance again so
        // this row can be redrawn.
        mTvToRecharge.setOnClickListener(PlatCoinRechargeClickListener(this))
        findView<View>("mw_tv_pay").setOnClickListener { doPay() }

        // Called last, after every view and listener is in place, because its result updates them.
        payInit()
    }

    fun payInit() {
        // Signed over appid, the original price, token and uid in this order, with the client key
        // appended.
        val sign = MD5Util.getMD5("appid=" + SdkConstants.APP_ID
                + "&amount=" + mPayParams.origPrice
                + "&token=" + UserHelper.getUserInfo()?.token
                + "&uid=" + UserHelper.getUserInfo()?.uid
                + SdkConstants.CLIENT_KEY)
        Network.request(PayInitRequest(this, sign))
    }

    @SuppressLint("SetTextI18n")
    fun handlePayInit(entity: PayInitEntity) {
        mPayInitEntity = entity
        mTvState.gone()
        mLlPayContent.visible()

        findView<View>("mw_ll_plat_coin").setVisibleOrGone(entity.platCoinVisible)
        findView<View>("mw_ll_wechat").setVisibleOrGone(entity.wechatVisible)
        findView<View>("mw_ll_wechat_qr").setVisibleOrGone(entity.wechatQrVisible)
        findView<View>("mw_ll_ali").setVisibleOrGone(entity.aliVisible)
        findView<View>("mw_ll_ali_qr").setVisibleOrGone(entity.aliQrVisible)
        // Selects the first type the server allows. When that list is empty it keeps the current
        // choice, which starts as WeChat.
        selectPayType(entity.available_pay_type.firstOrNull() ?: mCurrentPayType)

        //游戏折扣
        val discountVisible = mPayParams.realPayMoney.compareTo(mPayParams.origPrice) != 0
        // compareTo is used because BigDecimal equals also compares scale, which would treat 6.0
        // and 6.00 as different and show the discount row for no discount.
        findView<View>("mw_ll_discount").setVisibleOrGone(discountVisible)
        findView<TextView>("mw_tv_discount").text = "-¥${mPayParams.discountMoney}"

        //优惠券
        mCouponId = "0"
        mCouponMoney = 0
        findView<View>("mw_ll_voucher").setVisibleOrGone(entity.voucher_list.isNotEmpty())
        val adapter = VoucherAdapter(this, entity.voucher_list)
        mLvVoucher.adapter = adapter
        // Tapping a usable voucher toggles it. Tapping the selected one clears the choice back to
        // "0"/0, and tapping another replaces it; unusable vouchers ignore taps.
        mLvVoucher.setOnItemClickListener { _, _, position, _ ->
            val voucher = entity.voucher_list[position]
            if (voucher.isUse) {
                if (adapter.selectPosition == position) {
                    adapter.selectPosition = VoucherAdapter.NO_SELECT_VOUCHER_POSITION
                    mCouponId = "0"
                    mCouponMoney = 0
                } else {
                    adapter.selectPosition = position
                    mCouponId = voucher.id
                    mCouponMoney = voucher.money
                }
                adapter.notifyDataSetChanged()
                computeRealPayMoney()
            }
        }
        // Runs once here with no voucher, so the amount and coin row match the fresh init.
        computeRealPayMoney()
    }

    /**
     * 实付金额 = 折后价(PayParams.realPayMoney) - 优惠券面额
     */
    @SuppressLint("SetTextI18n")
    private fun computeRealPayMoney() {
        // With a realPayMoney of 98.00 and a 10 voucher this gives 88.00, since subtract keeps the
        // larger scale of the two operands.
        mRealPayMoney = mPayParams.realPayMoney.subtract(BigDecimal(mCouponMoney))
        mTvRealPay.text = "¥$mRealPayMoney"
        showPlatCoin()
    }

    /**
     * 平台币余额，不足时显示去充值
     */
    fun showPlatCoin() {
        val entity = mPayInitEntity ?: return
        mTvPlatCoinNum.text = entity.platform_money.toString()
        // The recharge link appears only when the balance is strictly below the amount due. For
        // example, a balance of 50 against 88.00 shows it, while 88 against 88.00 hides it,
        // because the comparison ignores scale.
        mTvToRecharge.setVisibleOrGone(BigDecimal(entity.platform_money) < mRealPayMoney)
    }

    private fun selectPayType(payType: Int) {
        mCurrentPayType = payType
        // Only the row matching payType shows the selected image; a code outside the five leaves
        // every row unselected.
        mIvPlatCoinChecked.setImageResource(payTypeCheckedImage(payType == PAY_TYPE_PLAT_COIN))
        mIvWechatChecked.setImageResource(payTypeCheckedImage(payType == PAY_TYPE_WECHAT))
        mIvWechatQrChecked.setImageResource(payTypeCheckedImage(payType == PAY_TYPE_WECHAT_QR))
        mIvAliChecked.setImageResource(payTypeCheckedImage(payType == PAY_TYPE_ALI))
        mIvAliQrChecked.setImageResource(payTypeCheckedImage(payType == PAY_TYPE_ALI_QR))
    }

    private fun payTypeCheckedImage(checked: Boolean): Int {
        return ResourceUtils.getDrawableId(this, if (checked) "mw_ic_pay_selected" else "mw_ic_pay_select_nor")
    }

    private fun doPay() {
        // Only the app WeChat type needs WeChat installed; the QR types and the others go ahead.
        if (mCurrentPayType == PAY_TYPE_WECHAT && !AppUtils.isWeixinAvailable(this)) {
            ToastUtils.showToast(this, "请安装最新版微信")
            return
        }
        // The signed text is built from this field order, the fixed deviceType and payMode values
        // and the appended client key. amount is the voucher-adjusted mRealPayMoney, so the order
        // carries the price shown in mw_tv_real_pay.
        val sign = (("deviceType=1"
                + "&appid=" + SdkConstants.APP_ID
                + "&channel=" + SdkConstants.getChannelId()
                + "&uid=" + UserHelper.getUserInfo()?.uid
                + "&app_uid=" + UserHelper.getSmallUserInfo()?.app_uid
                + "&serverID=" + mPayParams.serverID
                + "&serverNAME=" + mPayParams.serverNAME
                + "&roleID=" + mPayParams.roleID
                + "&roleNAME=" + mPayParams.roleNAME
                + "&productID=" + mPayParams.productID
                + "&productNAME=" + mPayParams.productNAME
                + "&payType=" + mCurrentPayType
                + "&payMode=1"
                + "&amount=" + mRealPayMoney
                + "&extend=" + mPayParams.extension
                + SdkConstants.CLIENT_KEY))
        Network.request(DoPayRequest(this, sign))
    }

    fun loadPayUrl(url: String) {
        mLlPayContent.invisible()
        mFlWebContent.visible()
        val webviewHead = HashMap<String, String>()
        // The page's own URL is sent as Referer, the same header PayWebClient sets on the http(s)
        // links it loads.
        webviewHead["Referer"] = url
        mWebView.loadUrl(url, webviewHead)
    }

    /**
     * 支付初始化失败上报
     */
    fun submitPayError(msg: String) {
        // The report is signed over appid and uid only; with no user the uid part is empty.
        val sign = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&uid=${UserHelper.getUserInfo()?.uid ?: ""}"
                + SdkConstants.CLIENT_KEY)
        Network.request<Any> {
            // Sent quietly: no loading dialog and no error toast for this report.
            showDialog = false
            showErrorToast = false
            request(this@PayDialogActivity, RetrofitClient.api.submitPayErrorMsg(msg, sign))
        }
    }

    /**
     * Skips the first onResume, which follows onCreate, so the query runs only on returning to
     * this screen, for example from a pay app.
     */
    private var mIsFirst = true
    override fun onResume() {
        super.onResume()
        if (!mIsFirst) {
            // For the app WeChat type the cashier form comes back in place of the web content
            // before the query.
            if (mCurrentPayType == PAY_TYPE_WECHAT) {
                mFlWebContent.gone()
                mLlPayContent.visible()
            }
            queryPayResult()
        }
        mIsFirst = false
    }

    /**
     * 从支付应用返回后查询支付结果，支付成功则加载结果页
     */
    private fun queryPayResult() {
        // With no order created yet there is nothing to query.
        if (mOrderId.isEmpty()) {
            return
        }
        val token = UserHelper.getUserInfo()?.token ?: ""
        val sign = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&orderID=$mOrderId&token=$token"
                + SdkConstants.CLIENT_KEY)
        // Success goes to QueryPayResultSuccess with this activity, errors go to
        // QueryPayResultIgnoreError, and the trailing block is empty.
        RetrofitClient.api.payQuery(mOrderId, token, sign)
            .asyncCall(QueryPayResultSuccess(this), QueryPayResultIgnoreError) {}
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Leaving the cashier by back is reported to the game as a failed payment with "close
        // pay".
        SdkRepositoryInterface.getInstance().onPayFail("close pay")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removed so ActivityManager no longer holds this activity once it is destroyed.
        ActivityManager.removeActivity(this)
    }

    private fun <T : View> findView(viewIdName: String): T {
        // View ids are looked up by resource name at runtime through ResourceUtils, so the
        // layout's id names must match these strings.
        return findViewById(ResourceUtils.getViewId(this, viewIdName))
    }
}
