/*
 * Runs WeChat login and receives the SDK's responses. weChatBind stores the caller's callback in
 * the companion and sends an auth request. When this activity is later started, onCreate or
 * onNewIntent passes the intent to handleIntent, which calls onResp. onResp hands the auth code to
 * the stored callback and closes the screen.
 */
package com.yb2020.hmb.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pay.utils.WeChatCallback
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.utils.ToastHelper
import com.yb2020.hmb.R

open class WXEntryActivity : Activity(), IWXAPIEventHandler {
    companion object {
        /**
         * One shared slot: a new weChatBind replaces the previous callback, and the callback is
         * not cleared after use. WXPayEntryActivity keeps its own separate slot.
         */
        private var weChatCallback: WeChatCallback? = null

        fun weChatBind(activity: Activity, appId: String, callback: WeChatCallback) {
            // Set before sendReq, so the callback is in place when a response arrives.
            weChatCallback = callback
            val api = WXAPIFactory.createWXAPI(activity, appId)
            api.registerApp(appId)
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            // If sendReq cannot hand the request over, it returns false and only the toast is
            // shown.
            if (!api.sendReq(req)) {
                ToastHelper.shortToast(activity, "未安装微信或版本过低")
            }
        }
    }

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app id here comes from the wx_appid string resource.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_appid))
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest intent when the activity is reused.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Only a successful auth response reaches the callback, as code 1 with the auth code as
        // the message; cancellations and errors just close the screen.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            weChatCallback?.back(1, resp.code)
        }
        // Finishes on every response, so this activity does not stay on the back stack.
        finish()
    }
}
