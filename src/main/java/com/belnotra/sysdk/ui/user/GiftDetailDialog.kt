/*
 * Builds a gift-detail dialog from a gift id kept in its arguments, fetches that gift with a
 * signed request when the data loads, and fills the name, summary and usage text from the reply.
 * The fetched entity is held in mGiftEntity, and both the card display and the claim button read
 * it, so a tap on the button does nothing until the request has returned. A successful claim
 * writes the code into that same entity, redraws the card state and broadcasts the gift id with
 * the code. Back reopens the gift list before this dialog closes.
 */
package com.belnotra.sysdk.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.GiftEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util

/**
 * 礼包详情: shows one gift and lets the player claim it (a bound mobile is required) or copy the
 * code already claimed.
 */
class GiftDetailDialog : BaseDialog() {

    companion object {
        private const val KEY_ID = "key_id"

        /**
         * The id goes into the fragment arguments rather than a field, and mId reads it back from
         * there.
         */
        fun newInstance(id: String): GiftDetailDialog {
            val dialog = GiftDetailDialog()
            val bundle = Bundle()
            bundle.putString(KEY_ID, id)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * A missing argument gives an empty id, which is still sent as pid and signed.
     */
    private val mId: String by lazy { arguments?.getString(KEY_ID) ?: "" }
    private var mGiftEntity: GiftEntity? = null

    private val mTvName by lazy { findView<TextView>("mw_tv_gift_name") }
    private val mTvContent by lazy { findView<TextView>("mw_tv_gift_content") }
    private val mTvDetail by lazy { findView<TextView>("mw_tv_gift_detail") }
    private val mTvGiftCode by lazy { findView<TextView>("mw_tv_gift_code") }
    private val mTvGet by lazy { findView<TextView>("mw_tv_get") }

    override fun getLayoutName(): String = "mw_gift_detail"

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }
        setClickListener("mw_tv_get") { getGift() }
    }

    override fun initData() {
        val sb = StringBuilder()
        // The sign is the MD5 of these fields in this fixed order, not sorted by key as in
        // ParamsUtils.getSign, joined with & and followed directly by the client key. A null
        // username is appended as the text "null".
        sb.append("appid=").append(SdkConstants.APP_ID)
            .append("&channel=").append(SdkConstants.getChannelId())
            .append("&username=").append(UserHelper.getUserInfo()?.username)
            .append("&pid=").append(mId)
            .append("&machine_code=").append(DeviceConstant.mathine_code)
            .append(SdkConstants.CLIENT_KEY)
        // The entity is stored before any view is filled, so showCardState and getGift work on the
        // same object.
        request(RetrofitClient.api.getGiftDetail(pid = mId, sign = MD5Util.md5(sb.toString()))) { entity: GiftEntity ->
            mGiftEntity = entity
            mTvName.text = entity.pack_name
            mTvContent.text = entity.pack_abstract
            mTvDetail.text = "使用方法：${entity.pack_method}\n使用规则：${entity.pack_rule}\n注意事项：${entity.pack_notice}"
            showCardState()
        }
    }

    /**
     * A non-empty card means the gift is already claimed, so the code line shows and the button
     * copies. A null or empty card hides the line and the button claims.
     */
    private fun showCardState() {
        val card = mGiftEntity?.card
        mTvGiftCode.visibility = if (!card.isNullOrEmpty()) View.VISIBLE else View.GONE
        mTvGiftCode.text = "礼包码：${card}"
        mTvGet.text = if (!card.isNullOrEmpty()) "复制" else "领取"
    }

    /**
     * Same rules as a row of the gift list ([claimGift]): no bound mobile sends the player to bind one (coming
     * back here), a claimed code is copied, otherwise the code is claimed, copied and announced to
     * the gift list.
     */
    private fun getGift() {
        // Returns at once while the detail request has not yet returned.
        val entity = mGiftEntity ?: return
        claimGift(entity, BindMobileDialog.FROM_GIFT_DETAIL, mId) { code: String ->
            entity.card = code
            // The code was just written into the same entity, so this redraw and any later tap
            // treat the gift as claimed and copy instead of claiming again.
            showCardState()
            // Receivers of this action read the gift id and the code from the "pid" and "card"
            // extras, so those names must stay in step with them.
            mActivity.sendBroadcast(Intent("gift_get_success_action").apply {
                putExtra("pid", entity.id)
                putExtra("card", code)
            })
        }
    }

    /**
     * The list is shown first, and then the base class handles back for this dialog.
     */
    override fun onBackPressed() {
        DialogUtils.showGiftListDialog(mActivity)
        super.onBackPressed()
    }
}
