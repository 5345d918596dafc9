/*
 * Lists the signed-in account's sub-accounts and logs in as whichever one is tapped, using a
 * signed server request. initData copies the stored user's list into mSmallUsernameList. The
 * adapter reads that same list instance, so any later change to it needs notifyDataSetChanged to
 * appear. A tap sends the row's app_uid with an MD5 signature. On success the dialog closes, and
 * each server error kind is routed to its own follow-up dialog, with a toast for anything else.
 * Other buttons switch accounts, show the creation rules, or open a dialog to add a sub-account,
 * capped at ten.
 */
package com.belnotra.sysdk.ui.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils

class SmallUsernameDialog : BaseDialog() {
    /**
     * Never changes from false and is what getCancelAble reports, so the base dialog is told it
     * may not be cancelled.
     */
    private var cancelAble = false
    private val mwListView by lazy { findView("mw_listView") as ListView }
    /**
     * The adapter keeps a reference to this exact list, so it is cleared and refilled in place
     * rather than reassigned; a new list object would leave the adapter showing stale rows.
     */
    private val mSmallUsernameList = ArrayList<SmallUsername>()
    private val mListAdapter by lazy { ListAdapter(mSmallUsernameList) }

    companion object {
        fun newInstance(): SmallUsernameDialog {
            return SmallUsernameDialog()
        }
    }


    override fun getCancelAble(): Boolean {
        return cancelAble
    }

    override fun getLayoutName(): String {
        return "mw_small_username"
    }

    /**
     * Item clicks pass the row position straight to smallUsernameLogin as a list index, which
     * holds because the adapter maps positions one-to-one onto mSmallUsernameList.
     */
    override fun initView() {
        (findView("mw_tv_username") as TextView).setText(UserHelper.getUserInfo()?.username)
        mwListView.setOnItemClickListener { _, _, position, _ ->
            smallUsernameLogin(position)
        }

    }

    override fun initData() {
        // The adapter is attached even with no saved list, so sub-accounts added later show.
        UserHelper.getUserInfo()?.list?.let {
            mSmallUsernameList.addAll(it)
        }
        mwListView.adapter = mListAdapter
    }

    private fun smallUsernameLogin(position: Int) {
        val smallUsername = mSmallUsernameList[position]
        // The fields are concatenated in this fixed order, and CLIENT_KEY follows machine_code
        // with no separator. Reordering or adding a separator changes the MD5 digest sent as sign.
        val sign = "uid=${UserHelper.getUserInfo()?.uid}&app_uid=${smallUsername.app_uid}&token=${UserHelper.getUserInfo()?.token}&appid=${SdkConstants.APP_ID}&system=1&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}"
        val call = RetrofitClient.api.smallUsernameLogin(app_uid = smallUsername.app_uid, sign = MD5Util.getMD5(sign))
        // The success path saves the result through UserHelper, may show a notice dialog, then
        // closes. The error path checks the conditions in the order written, and only the first
        // match runs.
        request(
            call,
            success = {
                UserHelper.smallUsernameLoginSuccess(it)
                if (it.isShowNoticeDialog()) {
                    DialogUtils.showNoticeDialog(mActivity)
                }
                dismissAllowingStateLoss()
            },
            errorBlock = {
                when {
                    it.isSmallLoginNotRealNameOver1h() -> {//小号试玩需要实名的1小时之后强制登出
                        dismissAllowingStateLoss()
                        // This dialog closes first. The hours shown come from Config.initEntity.
                        // "Exit" calls the host's exitGameCallback when one is registered,
                        // otherwise AppUtils.exitGame. "Verify" opens real-name entry for this
                        // same sub-account.
                        DialogUtils.showCommonDialog2(mActivity,
                            "试玩模式结束", "你已经试玩超过${Config.initEntity?.try_play_duration}小时，根据国家规定，需要进行实名登记才能继续玩游戏，请进行实名登记。",
                            "退出游戏", "去认证",
                            { _, dialog ->
                                dialog.dismissAllowingStateLoss()
                                val exitGameCallback = CallbackManager.getInstance().exitGameCallback
                                if (exitGameCallback != null) {
                                    exitGameCallback.onExitGame()
                                } else {
                                    AppUtils.exitGame()
                                }
                            },
                            { _, dialog ->
                                dialog.dismissAllowingStateLoss()
                                DialogUtils.showRealNameDialog(mActivity, smallUsername, 0, false)
                            }
                        )
                    }

                    // FORCE_REAL_NAME is tested before VISITOR_MODEL, so when both flags are set
                    // the forced-login variant is the one shown.
                    it.isNeedRealName() -> {
                        dismissAllowingStateLoss()
                        if (Config.FORCE_REAL_NAME) {
                            DialogUtils.showRealNameDialog(mActivity, smallUsername, RealNameDialog.FROM_LOGIN_FORCE_LOGIN, false)
                        } else if (Config.VISITOR_MODEL) {
                            DialogUtils.showRealNameDialog(mActivity, smallUsername, 0, true)
                        } else {
                            DialogUtils.showRealNameDialog(mActivity, smallUsername)
                        }
                    }
                    // The local session is cleared before the login dialog opens, so the new login
                    // starts from a logged-out state.
                    it.isTokenOutDate() -> {
                        dismissAllowingStateLoss()
                        UserHelper.logout()
                        DialogUtils.showLoginDialog(mActivity)
                    }
                    it.isNotYetOpenService() -> {
                        dismissAllowingStateLoss()
                        DialogUtils.showCustomNoticeDialog(mActivity, it.msg)
                    }
                    // Unlike the other handled errors, this branch leaves this dialog open
                    // underneath the anti-addiction dialog.
                    it.isUnderAgeCantLogin() -> {
                        DialogUtils.showAntiAddictionDialog(mActivity, "防沉迷限制", it.msg, true)
                    }
                    else -> showToast(it.msg)
                }
            }
        )
    }

    override fun initListener() {
        setClickListener("mw_switch_account") {
            switchAccount()
        }

        setClickListener("mw_tv_small_username_tips") {
            DialogUtils.showCommonDialog(mActivity,"创建小号须知","1.每个游戏最多可创建10个小号，不可删除或修改。",
                false,confirmListener = {
                    _,dialog->dialog.dismissAllowingStateLoss()
                }
            )
        }

        setClickListener("mw_tv_add_small_username") {
            showAddSmallUsernameDialog()
        }
    }

    private fun showAddSmallUsernameDialog() {
        // For example, with 9 entries the add dialog opens, but with 10 the toast shows instead.
        // On success the callback replaces the whole list with the one it receives rather than
        // appending to it.
        if (mSmallUsernameList.size < 10) {
            val addSmallUsernameDialog = AddSmallUsernameDialog()
            addSmallUsernameDialog.setAddSmallUsernameSuccess {
                mSmallUsernameList.clear()
                mSmallUsernameList.addAll(it)
                mListAdapter.notifyDataSetChanged()
            }
            addSmallUsernameDialog.show(mActivity)
        } else {
            showToast("最多只能创建10个小号")
        }
    }

    private fun switchAccount() {
        // On confirm, the order is: close the prompt, log out locally, notify the host's
        // switchAccountCallback if one is set (skipped when it is null), then close this dialog.
        DialogUtils.showCommonDialog(mActivity, "切换账号", "确定切换账号？",
            confirmListener = {
                _, dialog ->
                dialog.dismissAllowingStateLoss()
                UserHelper.logout()
                CallbackManager.getInstance().switchAccountCallback?.onSwitchAccount()
                dismissAllowingStateLoss()
            }
        )
    }

    /**
     * It wraps the dialog's list by reference. getItemId returns the position, so item ids shift
     * whenever the list is refilled.
     */
    private inner class ListAdapter(private val smallUsernameList: List<SmallUsername>) : BaseAdapter() {
        override fun getCount(): Int {
            return smallUsernameList.size
        }

        override fun getItem(position: Int): SmallUsername {
            return smallUsernameList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A row is inflated only when there is no recycled view. Its TextView is looked up once
         * and cached in a VHolder stored as the view's tag, and recycled views reuse that tag
         * instead of searching again.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: VHolder
            val view: View
            if (convertView == null) {
                holder = VHolder()
                view = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "mw_item_small_username"), parent, false)
                holder.textView = view.findViewById<View>(
                    ResourceUtils.getViewId(
                        mActivity,
                        "mw_tv_username"
                    )
                ) as TextView
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as VHolder
            }

            // The text is set on every call, including for recycled views, so a reused row never
            // keeps an earlier row's nick_name.
            holder.textView?.text = smallUsernameList[position].nick_name

            return view
        }

        /**
         * Holds the row's TextView between getView calls so that name-based view lookups are not
         * repeated while scrolling.
         */
        inner class VHolder {
            var textView: TextView? = null
        }

    }
}
