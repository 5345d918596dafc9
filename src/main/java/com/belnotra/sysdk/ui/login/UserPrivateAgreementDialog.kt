/*
 * Shows a consent dialog the user can't cancel, with two links inside its message. Tapping a link
 * opens UserAgreementDialog for that document. "我同意" saves the consent flag, runs the listener set
 * through setOKClickListener and closes the dialog. Cancel closes the dialog and exits the game,
 * either through the registered exit callback or through AppUtils. Callers should set the listener
 * before the user can tap confirm, because it is read only at click time.
 */
package com.belnotra.sysdk.ui.login

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.utils.ScreenUtils

class UserPrivateAgreementDialog : BaseDialog() {

    /**
     * This is invoked only on confirm, after the consent flag is saved. When null, confirm just
     * saves the flag and dismisses.
     */
    private var mOKClickListener: (() -> Unit)? = null

    override fun getStyleName(): String = "mw_style_dialog_custom"

    override fun getLayoutName(): String {
        return "mw_privacy_agreement"
    }

    override fun getDialogWidth(): Int {
        // When SCREEN_TYPE is 1 the width is a fixed 340dp. Otherwise it is 85% of the screen
        // width, so a 1080-px-wide screen gives 918 px.
        return if (SdkConstants.SCREEN_TYPE == 1) {
            ScreenUtils.dp2px(mActivity, 340f)
        } else {
            (SdkConstants.getScreenWidth() * 0.85f).toInt()
        }
    }

    override fun getCancelAble(): Boolean {
        return false
    }

    fun setOKClickListener(l: () -> Unit) {
        mOKClickListener = l
    }

    override fun initView() {
        val ssb = SpannableStringBuilder()
        ssb.append("亲爱的用户:\n")
        ssb.append("欢迎您使用本游戏，在使用本游戏前，请您充分阅读并理解")
        ssb.append("《用户协议》")
        ssb.append("、")
        ssb.append("《隐私政策》")
        ssb.append(
            "各条款，了解我们对于个人信息的处理规则和权限申请的目的，" +
                "特别提醒您注意前述协议中关于我们免除自身责任，限制您的权利的相关条款及争议解决方式，司法管辖等内容。" +
                "本游戏仅存在运营方提供的用户系统SDK,且该SDK不集成任何第三方SDK,特此说明。\n" +
                "如您已详细阅读并同意《用户协议》、《隐私政策》。请点击“我同意”并开始游戏。"
        )

        // indexOf returns the first match, in the first sentence. The closing paragraph repeats
        // both titles, but those copies get no span. The end index is the start plus the title
        // length, 6 characters.
        val agreementStart = ssb.indexOf("《用户协议》")
        val agreementEnd = agreementStart + "《用户协议》".length
        val agreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                DialogUtils.showUserAgreementDialog(mActivity)
            }
        }

        val privacyStart = ssb.indexOf("《隐私政策》")
        val privacyEnd = privacyStart + "《隐私政策》".length
        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                DialogUtils.showUserAgreementDialog(mActivity, UserAgreementDialog.TYPE_PRIVACY_POLICY)
            }
        }

        // The EXCLUSIVE_EXCLUSIVE flag keeps text inserted at either edge of a title outside its
        // link.
        ssb.setSpan(agreementSpan, agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(privacySpan, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#0279FF")), agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#0279FF")), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val tvMessage = findView<TextView>("mw_tv_content")
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan
        // onClick handlers.
        tvMessage.movementMethod = LinkMovementMethod.getInstance()

        tvMessage.text = ssb
    }

    override fun initListener() {
        setClickListener("mw_tv_cancel") {
            dismissAllowingStateLoss()
            // The game exits through AppUtils only when no exit callback is registered.
            CallbackManager.getInstance().exitGameCallback?.onExitGame() ?: AppUtils.exitGame()
        }
        setClickListener("mw_tv_confirm") {
            // The flag is saved before the listener runs, so code started by the listener already
            // sees the agreed state.
            PreferencesHelper.setAgreePrivate(true)
            mOKClickListener?.invoke()
            dismissAllowingStateLoss()
        }
    }

    override fun initData() {
    }
}
