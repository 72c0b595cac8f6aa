/*
 * Lets the user sign in by Google, Facebook, an id and password dialog, or as a guest, and opens
 * the main screen once the server returns a user. Every path ends in a Retrofit call that yields
 * an ApiResponse of UserBean. A successful result goes through onLoginSucceeded, which updates the
 * session, connects chat, starts MainPlanetActivity and finishes this screen. Failures show a
 * toast and close the shared loading dialog. onCreate must inflate viewBinding before initViews
 * wires the buttons. onActivityResult passes SDK results back into the Facebook and Google flows.
 */
package com.kk.planet.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.kk.planet.MeetPlanetApp
import com.kk.planet.analytics.trackEvent
import com.kk.planet.binding.LoginActivityBinding
import com.kk.planet.config.AppConfig
import com.kk.planet.im.ChatManager
import com.kk.planet.im.ImSeduceManager
import com.kk.planet.im.image.EventBusHelper
import com.kk.planet.network.GoogleSignInHelper
import com.kk.planet.network.RetrofitClient
import com.kk.planet.network.user.UserApi
import com.kk.planet.network.user.UserBean
import com.kk.planet.network.user.UserSession
import com.kk.planet.network.model.ApiResponse
import com.kk.planet.prefs.PrefsStore
import com.kk.planet.ui.BaseActivity
import com.kk.planet.ui.MainPlanetActivity
import com.kk.planet.ui.UserInfoManager
import com.kk.planet.ui.dialog.TDialog
import com.kk.planet.ui.dialog.ViewHolder
import com.kk.planet.utils.ActivityStack
import com.kk.planet.utils.ClickUtils
import com.kk.planet.utils.task.DelayedTaskRunner
import com.kkplanet.chat.R
import java.util.Arrays
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginPlanetActivity : BaseActivity() {

    /**
     * Built lazily by showLoadingDialog and reused by every login path, so one spinner is shared
     * however many requests run.
     */
    private var loadingDialog: TDialog? = null

    companion object Launcher {

        @JvmStatic
        fun launch(context: Context?) {
            LoginPlanetActivity::class.java.let {
                (context ?: MeetPlanetApp.instance.applicationContext).let { c ->
                    Intent(c, it).apply {
                        // SINGLE_TOP reuses an instance already on top of the stack instead of
                        // stacking a second login screen.
                        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                        // When no context is passed, the application context is used, and starting
                        // an activity from a non-Activity context needs NEW_TASK.
                        if (c !is Activity) {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    }.let { jumpIntent ->
                        c.startActivity(jumpIntent)
                    }
                }
            }
        }

        @JvmStatic
        fun canLaunch(activity: Activity?): Boolean {
            return false
        }
    }

    /**
     * Created only in setupFacebookLogin when a Facebook app id is configured, otherwise it stays
     * null; onActivityResult calls it with a safe call for that reason.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Assigned in onCreate before initViews runs; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: LoginActivityBinding


    /**
     * These values are sent to bindAccount as the login type and also prefix step names, so
     * googleType gives the step "GOOGLE_SC".
     */
    private val googleType = "GOOGLE"
    private val facebookType = "FB"
    private val guestType = "GUEST"
    private val idType = "ID"

    /**
     * Maps the login type to an analytics value. Any value not matched, guestType included, falls
     * to "kp_type_guest"; for example "FB" becomes "kp_type_fb".
     */
    private fun trackLoginEvent(loginType: String, userId: String) {
        val params = HashMap<String, String>()
        params.put("kp_k_us", userId)
        params.put("kp_type_login", when (loginType) {
            facebookType -> "kp_type_fb"
            googleType -> "kp_type_google"
            idType -> "kp_type_id"
            else -> "kp_type_guest"
        })
        trackEvent("kp_k_login_s", params)
    }

    /**
     * Sends the provider's user id and token to bindAccount. The Google path shows the loading
     * dialog before calling this, but the Facebook path does not.
     */
    private fun thirdPartyLoginRequest(loginType: String, openId: String, accessToken: String) {
        RetrofitClient.create(UserApi::class.java).bindAccount(loginType, openId, accessToken)
                .enqueue(object : Callback<ApiResponse<UserBean>> {
                    override fun onFailure(call: Call<ApiResponse<UserBean>>, t: Throwable) {
                        showToast(resources.getString(
                            R.string.login_failed_text))
                        dismissLoadingDialog()
                    }

                    override fun onResponse(call: Call<ApiResponse<UserBean>>, response: Response<ApiResponse<UserBean>>) {
                        dismissLoadingDialog()
                        // Retrofit gives a null body for non-2xx responses, so a server error
                        // takes the failure branch below.
                        val bean = response.body()
                        if (bean != null && bean.isSuccess) {
                            bean.data?.let { data ->
                                onLoginSucceeded(data)
                                trackLoginStep("${loginType}_SC")
                                trackLoginEvent(loginType, data.userId)
                                // A non-local return out of the inline let, so a successful login
                                // skips the failure call below.
                                return
                            }
                        }

                        // Reached on a null body, isSuccess false or null data. Re-entering
                        // onFailure gives a single toast and dismiss path, and
                        // dismissLoadingDialog checks isShowing, so a second dismiss does nothing.
                        onFailure(call, java.lang.Exception("third loging response no success"))
                    }
                })
    }

    // Intentionally empty.
    private fun trackLoginStep(step: String) {
    }

    /**
     * The coin count is reset and the session is updated before chat connects and the main screen
     * opens. finish() removes this screen, so Back from the main screen does not return here.
     */
    private fun onLoginSucceeded(data: UserBean) {
        UserInfoManager.getSharedInstance().setCoins(0)
        Toast.makeText(applicationContext, resources.getString(R.string.login_suc_text), Toast.LENGTH_SHORT).show()
        UserSession.updateUserInfo(data)
        ChatManager.connect(data.rongCloudTk)
        EventBusHelper.post(3)
        ImSeduceManager.controller.reset()
        ImSeduceManager.controller.start()
        startActivity(Intent(this@LoginPlanetActivity, MainPlanetActivity::class.java))
        finish()
    }

    private fun passwordLogin(us: String, password: String) {
        // Showing the dialog first makes it non-null before the callbacks below force-unwrap
        // loadingDialog.
        showLoadingDialog()
        RetrofitClient.create(UserApi::class.java).login(us, password)
                .enqueue(object : Callback<ApiResponse<UserBean>> {
                    override fun onFailure(call: Call<ApiResponse<UserBean>>, t: Throwable) {
                        loadingDialog!!.dismiss()
                        Toast.makeText(this@LoginPlanetActivity, resources.getString(
                            R.string.login_failed_text),
                                Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(call: Call<ApiResponse<UserBean>>, response: Response<ApiResponse<UserBean>>) {
                        loadingDialog!!.dismiss()
                        val bean = response.body()
                        if (bean != null && bean.isSuccess) {
                            bean.data?.let { data ->
                                onLoginSucceeded(data)
                                trackLoginStep("USER_SC")

                                // userId may be null here, so an empty string is tracked instead.
                                trackLoginEvent(idType, data.userId ?: "")
                                return
                            }
                        }

                        // A wrong password gets its own message and skips the generic failure
                        // toast.
                        if (bean?.isPassError == true) {
                            Toast.makeText(this@LoginPlanetActivity, resources.getString(R.string.login_pass_error_failed_text),
                                    Toast.LENGTH_SHORT).show()
                            return
                        }
                        // Every other failure reuses onFailure, which dismisses the dialog and
                        // shows the generic message.
                        onFailure(call, Throwable())
                    }
                })
    }


    private fun showPasswordDialog() {
        // A one-element array lets the anonymous listener below flip the flag and keep it across
        // clicks.
        var isPasswordVisible = booleanArrayOf(false)
        val dialogBuilder = TDialog.TDialogBuilder(this)
        dialogBuilder.setLayoutRes(R.layout.meet_dialog_login)
        dialogBuilder.setWidthRatio(0.8f)
        dialogBuilder.setGravity(Gravity.CENTER)
        dialogBuilder.setDimAmount(0.6f)
        // Not cancelable, so the dialog closes only through close_icon or when a successful login
        // finishes the activity.
        dialogBuilder.setCancelable(false)
        dialogBuilder.setOnBindListener(LoginDialogBinder())

        // Only these view ids are sent to the click listener below.
        dialogBuilder.setClickIds(R.id.close_show_icon, R.id.close_icon, R.id.send_btn)
        dialogBuilder.setOnViewClickListener(object : TDialog.OnViewClickListener {
            override fun onViewClick(viewHolder: ViewHolder, view: View, tDialog: TDialog) {

                when (view.id) {
                    R.id.close_icon -> {

                        tDialog.dismiss()
                    }
                    R.id.close_show_icon -> {
                        // Each tap inverts the flag. From false it becomes true, which shows the
                        // open-eye icon and switches the field to plain text.
                        isPasswordVisible[0] = !isPasswordVisible[0]
                        viewHolder.setImageResource(R.id.close_show_icon, if (isPasswordVisible[0])
                            R.drawable.meet_login_show_password_icon
                        else
                            R.drawable.meet_login_close_password_icon)
                        val passwordEdit = viewHolder.getView<EditText>(R.id.input_password)
                        passwordEdit.transformationMethod = if (isPasswordVisible[0])
                            HideReturnsTransformationMethod.getInstance()
                        else
                            PasswordTransformationMethod.getInstance()
                    }
                    R.id.send_btn -> {
                        val useridEdit = viewHolder.getView<EditText>(R.id.input_user_id)
                        val passEdit = viewHolder.getView<EditText>(R.id.input_password)
                        // This trim predicate removes every character at or below a space, so
                        // control characters at either end are dropped as well as spaces.
                        val idStr = useridEdit.text.toString().trim { it <= ' ' }
                        val pwdStr = passEdit.text.toString().trim { it <= ' ' }
                        // An empty field after trimming stops the request, and the dialog stays
                        // open so the user can correct it.
                        if (TextUtils.isEmpty(idStr) || TextUtils.isEmpty(pwdStr)) {
                            showToast(resources.getString(
                                R.string.meet_login_dialog_send_error_input))
                            return
                        }
                        // The dialog stays open during the request. On success onLoginSucceeded
                        // finishes the whole activity.
                        passwordLogin(idStr, pwdStr)
                    }
                }
            }
        })
        dialogBuilder.build().show()
    }

    private fun autoLogin() {
        // Ignores repeat taps that ClickUtils reports as too fast.
        if (ClickUtils.isFastClick()) {
            return
        }

        // Saved credentials are stored Base64-encoded under these keys. Both must be non-empty to
        // log in by password; otherwise the guest request below is used.
        var userId = PrefsStore.getStringPref("kp_k_s_u_id", "")

        var password = PrefsStore.getStringPref("kp_k_s_u_p", "")

        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
            // Base64.decode throws IllegalArgumentException if the stored text is not valid
            // Base64.
            userId = String(Base64.decode(userId, Base64.DEFAULT))
            password = String(Base64.decode(password, Base64.DEFAULT))

            passwordLogin(userId, password)
            return
        }

        // Guest path: getUser is called with no credentials.
        showLoadingDialog()
        RetrofitClient.create(UserApi::class.java).getUser()
                .enqueue(object : Callback<ApiResponse<UserBean>> {
                    override fun onFailure(call: Call<ApiResponse<UserBean>>, t: Throwable) {
                        // Failure handling is posted through DelayedTaskRunner rather than run
                        // directly in the callback.
                        DelayedTaskRunner.post {
                            loadingDialog!!.dismiss()
                            Toast.makeText(this@LoginPlanetActivity, resources.getString(
                                R.string.login_failed_text),
                                    Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onResponse(call: Call<ApiResponse<UserBean>>, response: Response<ApiResponse<UserBean>>) {
                        val bean = response.body()
                        if (bean != null && bean.isSuccess) {
                            bean.data?.let {
                                onLoginSucceeded(it)

                                trackLoginEvent(guestType, it.userId)
                                return
                            }
                        }

                        // Covers a null body, isSuccess false or null data; onFailure then
                        // dismisses the dialog and shows the failure toast.
                        onFailure(call, Throwable())
                    }
                })
    }

    fun initViews() {
        viewBinding.closeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The close button appears only for a logged-in user. A logged-out user cannot close this
        // screen, and onBackPressed exits the app instead.
        viewBinding.closeBtn.visibility = if (!UserSession.isLoggedIn()) View.GONE else View.VISIBLE
        viewBinding.btnVisitorLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                autoLogin()
            }
        })
        viewBinding.btnGoglelogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ClickUtils.isFastClick()) {
                    return
                }

                // Checks Play services before showing the loading dialog, so an unavailable device
                // gets a toast and no spinner.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this@LoginPlanetActivity) != ConnectionResult.SUCCESS) {
                    showToastResId(R.string.meet_google_service_can_not_run)
                    return
                }
                showLoadingDialog()
                GoogleSignInHelper.getInstance().signIn(this@LoginPlanetActivity, object : GoogleSignInHelper.SignInCallback {
                    override fun onError(msg: String) {
                        showToast(resources.getString(
                            R.string.login_failed_text))
                        dismissLoadingDialog()
                    }

                    // The loading dialog stays up until thirdPartyLoginRequest's callback
                    // dismisses it.
                    override fun onSuccess(id: String, token: String) {
                        thirdPartyLoginRequest(googleType, id, token)
                    }
                })

                trackLoginStep("gl")
            }
        })

        // The visitor button follows the opposite rule to the close button: it is visible only
        // while logged out.
        viewBinding.btnVisitorLogin.visibility = if (UserSession.isLoggedIn()) View.GONE else View.VISIBLE

        // Provider buttons depend on AppConfig. An empty Facebook app id or Google client id hides
        // the matching button, and Facebook setup runs only when its button is shown.
        val facebookIdEmpty = TextUtils.isEmpty(AppConfig.get().facebookAppId)
        val googleIdEmpty = TextUtils.isEmpty(AppConfig.get().googleClientId)

        viewBinding.btnGoglelogin.visibility = if (googleIdEmpty) View.GONE else View.VISIBLE

        if (facebookIdEmpty) {
            viewBinding.btnFblogin.visibility = View.GONE
        } else {
            viewBinding.btnFblogin.visibility = View.VISIBLE
            setupFacebookLogin()
        }

        // The id and password button is wired in every case, with no config check.
        setupUsLoginButton()
    }

    /**
     * Builds the 300 by 300 non-cancelable dialog once, shows it only if it is not already
     * showing, and returns the shared instance, which is never null once built.
     */
    protected fun showLoadingDialog(): TDialog {

        if (loadingDialog == null) {
            loadingDialog = TDialog.TDialogBuilder(this@LoginPlanetActivity)
                    .setLayoutRes(R.layout.meet_dialog_loading)
                    .setWidth(300)
                    .setHeight(300)
                    .setCancelable(false)
                    .build()
        }
        if (loadingDialog != null && !loadingDialog!!.isShowing) {
            loadingDialog!!.show()
        }
        return loadingDialog as TDialog
    }

    /**
     * Checks isShowing, so paths that dismiss twice or before any show do nothing.
     */
    private fun dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * A nested class, not inner, so it holds no activity reference. It prefills the dialog from
     * the stored Base64 values: the user id is filled only if it decodes non-empty, and the
     * password is filled only after a user id was filled.
     */
    class LoginDialogBinder : TDialog.OnBindListener {
        override fun bind(bindViewHolder: ViewHolder) {
            val passwordEdit = bindViewHolder.getView<EditText>(R.id.input_password)
            passwordEdit.transformationMethod = PasswordTransformationMethod.getInstance()

            val editEds = bindViewHolder.getView<EditText>(R.id.input_user_id)
            var userId = PrefsStore.getStringPref("kp_k_s_u_id", "")
            var password = PrefsStore.getStringPref("kp_k_s_u_p", "")
            userId = String(Base64.decode(userId, Base64.DEFAULT))
            password = String(Base64.decode(password, Base64.DEFAULT))

            if (TextUtils.isEmpty(userId)) {
                return
            }
            editEds.setText(userId)
            if (TextUtils.isEmpty(password)) {
                return
            }
            passwordEdit.setText(password)
        }
    }


    /**
     * setApplicationId is called before sdkInitialize so the SDK starts with the configured id.
     * The callback is registered on the shared LoginManager against this activity's
     * callbackManager.
     */
    private fun setupFacebookLogin() {


        if (TextUtils.isEmpty(AppConfig.get().facebookAppId)) {
            return
        }

        callbackManager = CallbackManager.Factory.create()
        FacebookSdk.setApplicationId(AppConfig.get().facebookAppId)
        FacebookSdk.sdkInitialize(this)
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            // Passes the token's user id and token string on as the open id and access token for
            // the server.
            override fun onSuccess(loginResult: LoginResult) {
                this@LoginPlanetActivity.thirdPartyLoginRequest(facebookType, loginResult.accessToken.userId, loginResult.accessToken.token)
            }

            // Cancel and error give the same failure toast; no loading dialog is shown on this
            // path, so there is none to dismiss.
            override fun onCancel() {
                showToast(resources.getString(
                    R.string.login_failed_text))
            }

            override fun onError(exception: FacebookException) {
                showToast(resources.getString(
                    R.string.login_failed_text))
            }
        })
        viewBinding.btnFblogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ClickUtils.isFastClick()) {
                    return
                }
                trackLoginStep("fb")
                // Asks only for public_profile. The result comes back through onActivityResult
                // into callbackManager and then to the callback registered above.
                LoginManager.getInstance().logInWithReadPermissions(this@LoginPlanetActivity, Arrays.asList("public_profile"))
            }
        })
    }

    private fun setupUsLoginButton() {
        viewBinding.btnIdpawdLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (ClickUtils.isFastClick()) {
                    return
                }
                trackLoginStep("us")
                showPasswordDialog()

            }
        })
    }

    /**
     * Results from both SDKs arrive here. callbackManager is null when Facebook is not configured,
     * and GoogleSignInHelper receives every result after the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        GoogleSignInHelper.getInstance().handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * A user who is not logged in leaves the whole app on Back instead of returning to an earlier
     * screen.
     */
    override fun onBackPressed() {
        if (!UserSession.isLoggedIn()) {
            ActivityStack.exitApp()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated and set as content before initViews, which reads
        // viewBinding.
        viewBinding = LoginActivityBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        initViews()
    }

}
