package com.yb2020.hmb.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pay.bean.CommonPaybean
import com.pay.utils.WeChatCallback
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.utils.ToastHelper
import com.yb2020.hmb.R

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    companion object {
        private var weChatCallback: WeChatCallback? = null

        fun weChatPay(activity: Activity, appId: String, data: CommonPaybean.WxPayData, callback: WeChatCallback) {
            weChatCallback = callback
            val api = WXAPIFactory.createWXAPI(activity, appId)
            api.registerApp(appId)
            val req = PayReq()
            req.appId = data.appid
            req.partnerId = data.partnerid
            req.prepayId = data.prepayid
            req.packageValue = data.packageValue
            req.nonceStr = data.noncestr
            req.timeStamp = data.timestamp
            req.sign = data.sign
            if (!api.sendReq(req)) {
                ToastHelper.shortToast(activity, "未安装微信或版本过低")
            }
        }
    }

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_appid))
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        weChatCallback?.back(resp.errCode, resp.errStr)
        finish()
    }
}
