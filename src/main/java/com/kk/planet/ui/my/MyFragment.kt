/*
 * Shows the signed-in user's center screen: it binds the views from the inflated layout, fills
 * them from the stored user session, and sends every tap through one onClick that opens the
 * matching page or dialog. The profile is refreshed on resume and again whenever the fragment is
 * shown after being hidden, because show/hide changes do not call onResume. The coin count comes
 * from a LiveData observed for the life of the view. The fragment stays registered on the event
 * bus from onCreate to onDestroy. Tapping the user id opens a dialog that shows the id and
 * password, each with a copy button.
 */
package com.kk.planet.ui.my

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.kk.planet.analytics.trackClick
import com.kk.planet.binding.UserCenterBinding
import com.kk.planet.im.image.EventBusHelper
import com.kk.planet.manager.status.StatusManager
import com.kk.planet.network.model.BalanceResult
import com.kk.planet.network.user.UserBean
import com.kk.planet.network.user.UserSession
import com.kk.planet.ui.BaseFragment
import com.kk.planet.ui.ConversationLauncher
import com.kk.planet.ui.SettingsLauncher
import com.kk.planet.ui.TestPlanetActivity
import com.kk.planet.ui.UserInfoManager
import com.kk.planet.ui.dialog.TDialog
import com.kk.planet.ui.dialog.ViewHolder
import com.kk.planet.ui.guide.MEContainerPlanetActivity
import com.kk.planet.ui.login.LoginPlanetActivity
import com.kkplanet.chat.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * This request code goes with every page launch in onClick, so any results come back
         * tagged with 1.
         */
        private const val RC_PAGE = 1
    }

    /**
     * Assigned in onCreateView; refreshProfile, onClick and updateCoinCount read it, so calling
     * them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: UserCenterBinding

    private fun copyToClipboard(text: String) {
        // An empty string writes nothing to the clipboard, so the previous clip stays.
        if (TextUtils.isEmpty(text)) {
            return
        }
        // activity!! throws if the fragment is detached; it is only reached from dialog buttons
        // while the dialog is showing.
        val clipboardManager =
            activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newPlainText("Label", text)
        clipboardManager.setPrimaryClip(clip)
    }

    private fun showUserInfoDialog() {
        // Without a stored user no dialog is built.
        val user = UserSession.getUser() ?: return
        // Because the dialog cannot be cancelled, it closes only through the three click ids
        // registered below: close, copy id and copy password.
        val tDialog = TDialog.TDialogBuilder(activity!!)
            .setLayoutRes(R.layout.meet_dialog_show_user_info)
            .setWidthRatio(0.8f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.6f)
            .setCancelable(false)
            .setOnDismissListener(DialogInterface.OnDismissListener { })
            .setOnBindListener(UserInfoBinder(user))
            .setClickIds(R.id.user_id_copy, R.id.user_pass_copy, R.id.close_icon)
            .setOnViewClickListener { _, view, tDialog ->
                when (view.id) {
                    R.id.close_icon -> {
                        tDialog.dismiss()
                    }
                    R.id.user_id_copy -> {
                        // Each copy button copies its value, closes the dialog and shows the same
                        // confirmation toast.
                        copyToClipboard(user.userId)
                        tDialog.dismiss()
                        showToast(R.string.meet_copy_user_info_tip_message)
                    }
                    R.id.user_pass_copy -> {
                        copyToClipboard(user.password)
                        tDialog.dismiss()
                        showToast(R.string.meet_copy_user_info_tip_message)
                    }
                    else -> {

                    }
                }
            }
            .build()
        tDialog.show()
    }

    /**
     * Runs when the dialog binds its layout and writes the password and user id into their value
     * fields.
     */
    private class UserInfoBinder(private val userBean: UserBean) : TDialog.OnBindListener {
        override fun bind(bindViewHolder: ViewHolder) {
            val passwordTV = bindViewHolder.getView<TextView>(R.id.user_pass_value)
            val useridTV = bindViewHolder.getView<TextView>(R.id.user_id_value)
            passwordTV.text = userBean.password
            useridTV.text = userBean.userId
        }
    }

    /**
     * The sign-in entrance shows unless the user has a google or facebook value. For example,
     * google "x" with an empty facebook hides the entrance and shows the change-profile icon. With
     * no user, the entrance shows and the other fields keep their earlier content.
     */
    private fun refreshProfile() {
        var userBean = UserSession.getUser()
        if (userBean != null && (!TextUtils.isEmpty(userBean.google) || !TextUtils.isEmpty(
                userBean.facebook
            ))
        ) {
            viewBinding.signInEntrance.visibility = View.GONE
            viewBinding.changeProfileIcon.visibility = View.VISIBLE
        } else {
            viewBinding.signInEntrance.visibility = View.VISIBLE
            viewBinding.changeProfileIcon.visibility = View.GONE
        }
        if (userBean != null) {
            var userDesc = userBean.userId;
            if (userDesc != null) {
                // Shown as "ID " plus the id, e.g. "ID 12345"; a null id leaves the earlier text
                // unchanged.
                viewBinding.userId.text = "ID $userDesc"
            }
            var nickName = userBean.nickName;
            if (nickName != null) {
                viewBinding.userName.text = nickName;
            }
            viewBinding.vipTipIcon.visibility =
                if (UserSession.isVipActive()) View.VISIBLE else View.INVISIBLE

            val headerResId: Int =
                if (userBean.sex == 1) R.drawable.meet_default_header_icon_female else R.drawable.meet_default_header_icon_male
            viewBinding.profileImage.hierarchy.setPlaceholderImage(headerResId)
            var avatar: String? = userBean.avatar;
            // A null avatar, or one whose URL contains this path, makes no setImageURI call, so
            // the view keeps what it already shows.
            if (avatar != null && !avatar.contains("meet/avatar/tou.png")) {
                viewBinding.profileImage.setImageURI(avatar);
            }
        }
    }

    // 统一提示界面
    protected fun showToast(resId: Int) {
        // Returns quietly when detached; the application context keeps the toast from depending on
        // a finishing activity.
        val act: Activity = this.activity ?: return
        if (!act.isFinishing) {
            Toast.makeText(act.getApplicationContext(), resId, Toast.LENGTH_SHORT).show()
        }
    }

    fun updateCoinCount(remainBean: BalanceResult) {
        // isAlive() guards against LiveData updates arriving when the views should not be touched.
        if (!isAlive()) {
            return
        }
        // The balance is shown as its plain string, e.g. 120 becomes "120".
        viewBinding.tvCoinCount.text = remainBean.balance.toString()
        val statusEnabled = StatusManager.get().status.enabled
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val viewRoot = inflater.inflate(R.layout.fgmt_my, viewGroup, false);
        viewBinding = UserCenterBinding.bind(viewRoot)
        viewBinding.run {
            userId.isSelected = true;
            userId.setOnClickListener(this@MyFragment);
            userName.setOnClickListener(this@MyFragment)
            profileImage.setOnClickListener(this@MyFragment)
            areaVip.setOnClickListener(this@MyFragment);
            imvEntryVip.setOnClickListener(this@MyFragment);
            areaWallet.setOnClickListener(this@MyFragment);
            imvEntryCoin.setOnClickListener(this@MyFragment);
            faq.setOnClickListener(this@MyFragment);
            feedback.setOnClickListener(this@MyFragment);
            setting.setOnClickListener(this@MyFragment)
            changeProfileIcon.setOnClickListener(this@MyFragment);
            signInEntrance.setOnClickListener(this@MyFragment)
        }
        // The test screen's entrance.
        viewRoot.findViewById<View>(R.id.entry_test)
            .setOnClickListener { startActivity(Intent(activity, TestPlanetActivity::class.java)) }
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // added again when it is recreated.
        UserInfoManager.getSharedInstance().getUserInfoLiveData()
            .observe(viewLifecycleOwner, Observer<BalanceResult> { updateCoinCount(it) })
        return viewRoot;
    }

    override fun onClick(v: View) {
        // The user id tap is handled before the when, which routes every other registered view.
        if (v == viewBinding.userId) {
            showUserInfoDialog()
            return
        }

        when (v) {
            // The avatar, the name and the change-profile icon all open the same profile page.
            viewBinding.profileImage, viewBinding.userName, viewBinding.changeProfileIcon -> {
                MEContainerPlanetActivity.startPage(
                    this.activity,
                    MyProfilePage::class.java,
                    null,
                    RC_PAGE
                )
            }
            viewBinding.setting -> {
                MEContainerPlanetActivity.startPage(
                    this.activity,
                    MyFeaturePage::class.java,
                    null,
                    RC_PAGE
                )
            }
            // The wallet and VIP entries each log a click first; their launch extras use different
            // keys ("kp_k_from" and "from_page") for the same source value.
            viewBinding.imvEntryCoin, viewBinding.areaWallet -> {
                trackClick("entr_wallet_kp", null);
                val bundle = Bundle()
                bundle.putString("kp_k_from", "kp_userinfo")
                SettingsLauncher.startActivityPage(activity, bundle, RC_PAGE)
            }
            viewBinding.imvEntryVip, viewBinding.areaVip -> {
                trackClick("entr_vip_kp", null);
                val bundle = Bundle()
                bundle.putString("from_page", "kp_userinfo")
                ConversationLauncher.launchFromFragment(activity, bundle, RC_PAGE)
            }
            viewBinding.signInEntrance -> {
                LoginPlanetActivity.launch(activity)
            }
            viewBinding.feedback -> {
                MEContainerPlanetActivity.startPage(
                    this.activity,
                    MyOptionPage::class.java,
                    null,
                    RC_PAGE
                )
            }
            viewBinding.faq -> {
                // The FAQ opens a WebFragment in the container page, with the URL and a localized
                // title passed as extras.
                var url: String =
                    "https://help.example/FAQ.html";
                val basic: Bundle = Bundle();
                basic.putString("url", url)
                basic.putString("page_title", getString(R.string.meet_my_cell_faq))
                MEContainerPlanetActivity.startPage(
                    this.activity,
                    WebFragment::class.java,
                    basic,
                    RC_PAGE
                )
            }
            else -> {

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events are received even while
        // the view is destroyed; registration requires at least one @Subscribe method, which
        // onEvent supplies.
        EventBusHelper.register(this);
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment switched with show/hide gets no onResume, so becoming visible triggers the
        // refresh here.
        if (!hidden) {
            refreshProfile();
        }
    }

    override fun onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this)
    }

    override fun onResume() {
        super.onResume();
        // A hidden fragment still receives onResume with its host, so the refresh waits until
        // onHiddenChanged reports it visible.
        if (this.isHidden()) {
            return;
        }
        refreshProfile()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Delivered on the main thread for events posted as Integer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventCode: Integer) {
        eventCode.toInt()
    }

}
