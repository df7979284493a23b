/*
 * Runs the login screen, which offers three ways to sign in: password, SMS code and WeChat. Each
 * successful login (errcode 200) stores the token and user info through PreferenceHelper, then
 * calls requestBind. requestBind posts the JPush registration id to the server and also starts a
 * config fetch. When the bind succeeds, it sets the push alias to the shop id and finishes with
 * RESULT_OK. The config result comes back to the observer in initViewModel, which may start IM.
 * WeChat users who still need a phone or invitation code step, and users coming back from
 * registration, return through onActivityResult with a shopId that re-enters requestBind.
 */
package com.login.activity

import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.jpush.android.api.JPushInterface
import cn.rongcloud.im.im.IMManager
import com.base.activity.BaseActivity
import com.base.bean.SendBean
import com.ext.showViews
import com.google.gson.Gson
import com.http.HttpHelper
import com.http.HttpResult
import com.http.IBaseModel
import com.http.INetListenner
import com.login.bean.LoginBean
import com.login.bean.PushBindBean
import com.login.bean.WeChatLoginBean
import com.pay.utils.WeChatCallback
import com.rongclound.utils.RongCloundHelper
import com.splash.bean.ConfigBean
import com.splash.viewmodel.AppViewModel
import com.utils.ColorHelper
import com.utils.CountDownTimerUtils
import com.utils.LogHelper
import com.utils.PreferenceHelper
import com.utils.ProgressDialogHelper
import com.utils.TaoShopHelper
import com.utils.ToastHelper
import com.yb2020.hmb.R
import com.yb2020.hmb.wxapi.WXEntryActivity
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    // Assigned in initViewModel, which runs at the end of initData. Because requestBind calls it
    // with ?., a bind made before initData would skip the config fetch.
    private var appViewModel: AppViewModel? = null
    // Toggled by showPwdLayout. False means the password is masked.
    private var getIsShow = false
    // Defaults to "show". Any other non-empty "showBack" extra, such as "hide", makes initData set
    // the back button to GONE.
    private var getShowBack = "show"
    private var getTitle = ""
    // Holds "pwd" or "code" and is written only by setLoginTypeState. loginBtn treats every value
    // other than "pwd" as SMS-code login.
    private var getLoginType = ""
    // A new timer is created on each successful SMS send and replaces the previous reference.
    // onDestroy cancels whichever timer is current.
    private var mCountDownTimerUtils: CountDownTimerUtils? = null

    companion object{
        /**
         * Refers to the live instance from initView until that same instance is destroyed.
         */
        var loginActivity:LoginActivity? = null
    }

    override fun initView() {
        loginActivity = this
        // "isStart" stays false while this screen exists. onDestroy puts it back to true.
        PreferenceHelper.getInstance(mBaseActivity()).put("isStart", false)
        rightText.showViews()
    }

    override fun onDestroy() {
        PreferenceHelper.getInstance(mBaseActivity()).put("isStart", true)
        mCountDownTimerUtils?.cancel()
        // The identity check stops an older instance, destroyed late, from clearing the reference
        // held by a newer instance.
        if (loginActivity == this) loginActivity = null
        super.onDestroy()
    }

    override fun setListener() {
        backLayout?.setOnClickListener {
            finish()
        }
        rightLayout?.setOnClickListener {
            val intent = Intent(mBaseActivity(), RegisterActivity::class.java)
            // Request code 3 marks registration. onActivityResult handles it the same way as the
            // WeChat follow-up screens (codes 1 and 2).
            startActivityForResult(intent, 3)
        }
        pwdLoginBtn?.setOnClickListener {
            setLoginTypeState("pwd")
        }
        codeLoginBtn?.setOnClickListener {
            setLoginTypeState("code")
        }
        showPwdLayout?.setOnClickListener {
            getIsShow = !getIsShow
            setShowPwdState(getIsShow)
        }
        getCodeBtn?.setOnClickListener {
            // Sending a code needs only a non-empty phone field. The field's hint is reused as the
            // toast text.
            if(TextUtils.isEmpty(inputPhoneNumber?.text)){
                ToastHelper.shortToast(mBaseActivity(), inputPhoneNumber?.hint)
            }else{
                requestSend(inputPhoneNumber?.text.toString())
            }
        }
        loginBtn?.setOnClickListener {
            // Checks run in this order: agreement checkbox, phone number, then the field for the
            // current mode. The first failure shows a toast, and no request is sent.
            if(!checkBox.isChecked){
                ToastHelper.shortToast(mBaseActivity(), "您需要阅读并同意服务条款。")
            }else{
                if(TextUtils.isEmpty(inputPhoneNumber?.text)){
                    ToastHelper.shortToast(mBaseActivity(), inputPhoneNumber?.hint)
                }else{
                    if("pwd" == getLoginType){
                        if(TextUtils.isEmpty(inputPwdView?.text)){
                            ToastHelper.shortToast(mBaseActivity(), inputPwdView?.hint)
                        }else{
                            requestLogin(inputPhoneNumber?.text.toString(), inputPwdView?.text.toString())
                        }
                    }else{
                        if(TextUtils.isEmpty(inputCodeView?.text)){
                            ToastHelper.shortToast(mBaseActivity(), inputCodeView?.hint)
                        }else{
                            requestMobileLogin(inputPhoneNumber?.text.toString(), inputCodeView?.text.toString())
                        }
                    }
                }
            }
        }
        checkBoxLayout?.setOnClickListener {
            // Tapping anywhere on the surrounding layout flips the checkbox.
            checkBox?.isChecked = (!checkBox.isChecked)
        }
        agreementText?.setOnClickListener {
            TaoShopHelper.openWebView(mBaseActivity(), "", getString(R.string.home_url)+"appview/useragreement")
        }

        weChatLoginBtn?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if (!checkBox.isChecked) {
                    ToastHelper.shortToast(mBaseActivity(), "您需要阅读并同意服务条款。")
                }else{
                    // Only callback type 1 continues, and its content is passed on as the
                    // authorization code for requestWxLogin. Other types are ignored without any
                    // message.
                    WXEntryActivity.weChatBind(mBaseActivity(), getString(R.string.wx_appid), object: WeChatCallback{
                        override fun back(type: Int, content: String?) {
                            if(type == 1){
                                requestWxLogin(content!!)
                            }
                        }
                    })
                }
            }
        })
    }

    override fun initData() {
        // The extra replaces the default only when it is non-empty. A missing extra keeps "show",
        // so the back button stays visible.
        if(!TextUtils.isEmpty(intent.getStringExtra("showBack"))){
            getShowBack = intent.getStringExtra("showBack")
        }

        if("show" == getShowBack){
            backLayout?.visibility = View.VISIBLE
        }else{
            backLayout?.visibility = View.GONE
        }

        if(!TextUtils.isEmpty(intent.getStringExtra("title"))){
            getTitle = intent.getStringExtra("title")
        }

        centerText?.setText(getTitle)
        rightText?.setText("注册")
        // Every time initData runs, the form starts in password mode with the password masked.
        setLoginTypeState("pwd")
        setShowPwdState(getIsShow)

        // The WeChat entry is visible only when the stored "weChatLoginOpen" is exactly "1". The
        // default "0" hides it.
        if("1" == PreferenceHelper.getInstance(mBaseActivity()).getString("weChatLoginOpen", "0")){
            weChatLoginLayout?.visibility = View.VISIBLE
        }else{
            weChatLoginLayout?.visibility = View.GONE
        }

        initViewModel()
    }

    private fun initViewModel(){
        appViewModel = ViewModelProvider(this).get(AppViewModel::class.java)
        // The observer is bound to this activity's lifecycle. It receives the result of each
        // requestConfig call, and requestBind issues one after every login path.
        appViewModel?.requestConfigResult()?.observe(this, Observer {
            if (it?.errcode == 200) {
                val bean = it.data as ConfigBean
                // Both IM values are stored whatever they contain. IM is initialized and a token
                // requested only when im_open is "1" and the key is non-empty.
                PreferenceHelper.getInstance(mBaseActivity()).put("imOpen",bean.im_open)
                PreferenceHelper.getInstance(mBaseActivity()).put("imAppKey",bean.im_appkey)

                if("1" == bean.im_open && !TextUtils.isEmpty(bean.im_appkey)) {
                    IMManager.getInstance().init(mBaseActivity(), bean.im_appkey)
                    RongCloundHelper.requestGetToken(mBaseActivity(), bean.im_appkey)
                }
            }
        })
    }

    // Besides restyling the tabs, this sets getLoginType, which loginBtn reads later. The active
    // tab gets black_3 at 18f, and the inactive one gets gray_9 at 15f.
    private fun setLoginTypeState(type: String){
        getLoginType = type
        if("pwd" == type){
            pwdLoginBtn?.setTextColor(ColorHelper.getColor(mBaseActivity(), R.color.black_3))
            pwdLoginBtn?.setTextSize(18f)
            codeLoginBtn?.setTextColor(ColorHelper.getColor(mBaseActivity(), R.color.gray_9))
            codeLoginBtn?.setTextSize(15f)
            pwdLayout?.visibility = View.VISIBLE
            codeLayout?.visibility = View.GONE
        }else{
            pwdLoginBtn?.setTextColor(ColorHelper.getColor(mBaseActivity(), R.color.gray_9))
            pwdLoginBtn?.setTextSize(15f)
            codeLoginBtn?.setTextColor(ColorHelper.getColor(mBaseActivity(), R.color.black_3))
            codeLoginBtn?.setTextSize(18f)
            pwdLayout?.visibility = View.GONE
            codeLayout?.visibility = View.VISIBLE
        }
    }

    private fun setShowPwdState(isShow: Boolean){
        if(isShow){
            showPwdImage?.setBackgroundResource(R.mipmap.show_pwd_image)
            // HideReturnsTransformationMethod shows the password as plain text.
            inputPwdView?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
        }else{
            showPwdImage?.setBackgroundResource(R.mipmap.close_pwd_image)
            inputPwdView?.setTransformationMethod(PasswordTransformationMethod.getInstance())
        }
        // Changing the transformation method moves the cursor, so it is put back at the end of the
        // text. For example, with 6 characters the selection becomes 6. An empty field is skipped.
        if(!TextUtils.isEmpty(inputPwdView?.text)){
            inputPwdView?.setSelection(inputPwdView!!.text!!.length)
        }
    }

    /**登录*/
    private fun requestLogin(account: String, password: String){
        // Every request here follows the same pattern: show the progress dialog, post, and close
        // the dialog in the callback before checking errcode.
        ProgressDialogHelper.showProgressDialog(mBaseActivity(), "")

        val map = HashMap<String, String>()
        map.put("account", account)
        map.put("password", password)

        HttpHelper.post(mBaseActivity(), getString(R.string.home_url)+"api/user/login", map, LoginBean::class.java, object : INetListenner<IBaseModel>{
            override fun onResult(model: IBaseModel?) {
                val result = model as HttpResult<*>
                ProgressDialogHelper.cancelProgressDialog()

                if (result.errcode == 200) {
                    val bean = result.data as LoginBean

                    // Password login stores the credentials as the user typed them. SMS login
                    // stores the password returned by the server instead, and WeChat login stores
                    // neither.
                    PreferenceHelper.getInstance(mBaseActivity()).setAccount(account)
                    PreferenceHelper.getInstance(mBaseActivity()).setPassword(password)

                    PreferenceHelper.getInstance(mBaseActivity()).setToken(bean.userinfo.token)
                    PreferenceHelper.getInstance(mBaseActivity()).setUserInfo(result.text)

                    // The shop id is carried into requestBind and becomes the push alias. The
                    // screen stays open until the bind succeeds.
                    requestBind(JPushInterface.getRegistrationID(mBaseActivity()), bean.userinfo.shop_id)

                } else {
                    ToastHelper.shortToast(mBaseActivity(), result.errmsg)
                }
            }
        })
    }

    /**发送手机验证码*/
    private fun requestSend(mobile: String){
        ProgressDialogHelper.showProgressDialog(mBaseActivity(), "")

        val map = HashMap<String, String>()
        map.put("mobile", mobile)
        map.put("event", "mobilelogin")

        HttpHelper.post(mBaseActivity(), getString(R.string.home_url)+"api/sms/send", map, SendBean::class.java, object : INetListenner<IBaseModel>{
            override fun onResult(model: IBaseModel?) {
                val result = model as HttpResult<*>
                ProgressDialogHelper.cancelProgressDialog()

                // errmsg is shown as a toast for both success and failure. Only success starts the
                // countdown.
                ToastHelper.shortToast(mBaseActivity(), result.errmsg)
                if (result.errcode == 200) {
                    // The countdown lasts 60000 ms (60 s) and ticks every 1000 ms, driving
                    // getCodeBtn.
                    mCountDownTimerUtils = CountDownTimerUtils(getCodeBtn, 1000 * 60, 1000)
                    mCountDownTimerUtils?.start()
                }
            }
        })
    }

    /**手机验证码登录*/
    private fun requestMobileLogin(mobile: String, code: String){
        ProgressDialogHelper.showProgressDialog(mBaseActivity(), "")

        val map = HashMap<String, String>()
        map.put("mobile", mobile)
        map.put("captcha", code)

        HttpHelper.post(mBaseActivity(), getString(R.string.home_url)+"api/user/mobilelogin", map, LoginBean::class.java, object : INetListenner<IBaseModel>{
            override fun onResult(model: IBaseModel?) {
                val result = model as HttpResult<*>
                ProgressDialogHelper.cancelProgressDialog()

                if (result.errcode == 200) {
                    val bean = result.data as LoginBean

                    PreferenceHelper.getInstance(mBaseActivity()).setAccount(mobile)
                    // Unlike requestLogin, the stored password comes from the server response, not
                    // from user input.
                    PreferenceHelper.getInstance(mBaseActivity()).setPassword(bean.userinfo.password)

                    PreferenceHelper.getInstance(mBaseActivity()).setToken(bean.userinfo.token)
                    PreferenceHelper.getInstance(mBaseActivity()).setUserInfo(result.text)

                    requestBind(JPushInterface.getRegistrationID(mBaseActivity()), bean.userinfo.shop_id)

                } else {
                    ToastHelper.shortToast(mBaseActivity(), result.errmsg)
                }
            }
        })
    }

    /**极光推送与别名*/
    private fun requestBind(registrationId :String, shopId: String){
        // This is the shared final step for password, SMS and WeChat logins and for results
        // returned to onActivityResult.
        ProgressDialogHelper.showProgressDialog(mBaseActivity(), "")

        val map = HashMap<String, String>()
        map.put("registration_id", registrationId)

        HttpHelper.post(mBaseActivity(), getString(R.string.home_url)+"api/push/bind", map, PushBindBean::class.java, object : INetListenner<IBaseModel>{
            override fun onResult(model: IBaseModel?) {
                val result = model as HttpResult<*>
                ProgressDialogHelper.cancelProgressDialog()

                // The toast appears for every errcode. On any non-200 code the dialog closes but
                // the activity stays open.
                ToastHelper.shortToast(mBaseActivity(), result.errmsg)
                if(result.errcode == 200){
                    // 1 is passed as the alias sequence number, and the shop id as the alias.
                    JPushInterface.setAlias(mBaseActivity(), 1, shopId)

                    setBackData()
                }
            }
        })

        // requestConfig is sent right after the bind is posted, without waiting for the bind
        // result. Its answer reaches the observer set up in initViewModel.
        appViewModel?.requestConfig(mBaseActivity())
    }

    /**微信登录*/
    internal fun requestWxLogin(authCode: String){
        ProgressDialogHelper.showProgressDialog(mBaseActivity(), "")

        val map = HashMap<String, String>()
        map.put("code", authCode)

        HttpHelper.post(mBaseActivity(), getString(R.string.home_url)+"api/user/wxlogin", map, LoginBean::class.java, object : INetListenner<IBaseModel>{
            override fun onResult(model: IBaseModel?) {
                val result = model as HttpResult<*>
                ProgressDialogHelper.cancelProgressDialog()

                LogHelper.i("data===", "===errcode==="+result.errcode)
                // 200 completes the login. 30101 opens BindPhoneInvitationCodeActivity with
                // request 1, 30102 opens InvitationCodeActivity with request 2, and any other code
                // shows errmsg.
                when(result.errcode){
                    200 -> {
                        val bean = result.data as LoginBean
                        PreferenceHelper.getInstance(mBaseActivity()).setToken(bean.userinfo.token)
                        PreferenceHelper.getInstance(mBaseActivity()).setUserInfo(result.text)

                        requestBind(JPushInterface.getRegistrationID(mBaseActivity()), bean.userinfo.shop_id)
                    }
                    30101 -> {
                        // For these codes, the raw response text is parsed again as
                        // WeChatLoginBean so its authtoken can be forwarded as the "authToken"
                        // extra.
                        val bean = Gson().fromJson(result.text, WeChatLoginBean::class.java)
                        val intent = Intent(mBaseActivity(), BindPhoneInvitationCodeActivity::class.java)
                        intent.putExtra("authToken", bean.authtoken)
                        startActivityForResult(intent, 1)
                    }
                    30102 -> {
                        val bean = Gson().fromJson(result.text, WeChatLoginBean::class.java)
                        val intent = Intent(mBaseActivity(), InvitationCodeActivity::class.java)
                        intent.putExtra("authToken", bean.authtoken)
                        startActivityForResult(intent, 2)
                    }
                    else -> {
                        ToastHelper.shortToast(mBaseActivity(), result.errmsg)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Requests 1, 2 and 3 are handled alike. RESULT_OK with non-null data reads "shopId" and
        // runs requestBind, while a cancel or null data leaves the screen as it is.
        if((requestCode == 1 || requestCode == 2 || requestCode == 3) && data != null){
            if(resultCode == RESULT_OK){
                val shopId = data.getStringExtra("shopId")
                requestBind(JPushInterface.getRegistrationID(mBaseActivity()), shopId)
            }
        }
    }

    //返回并传递自定义数据
    private fun setBackData() {
        val intent = Intent()
        // The returned intent carries no extras, so the caller learns only that the result was
        // RESULT_OK.
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_login
    }
}
