/*
 * Sends a WeChat payment and relays its result. weChatPay stores the callback and builds a PayReq
 * from the server's WxPayData. Responses arrive through the inherited onCreate and onNewIntent.
 * This onResp passes every response's errCode and errStr to the stored callback, then finishes.
 */
package com.yb2020.hmb.wxapi

import android.app.Activity
import com.pay.bean.CommonPaybean
import com.pay.utils.WeChatCallback
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.utils.ToastHelper

class WXPayEntryActivity : WXEntryActivity() {
    companion object {
        /**
         * Separate from WXEntryActivity's slot, so login and pay callbacks never overwrite each
         * other.
         */
        private var weChatCallback: WeChatCallback? = null

        fun weChatPay(activity: Activity, appId: String, data: CommonPaybean.WxPayData, callback: WeChatCallback) {
            // Stored before sendReq, so a later answer still reaches it even when sendReq fails,
            // as the simulated answers in VideoMemberTest rely on.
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

    override fun onResp(resp: BaseResp) {
        // Every errCode is forwarded; in VideoMemberTest the pay screen stays open on -2 and
        // closes on 0.
        weChatCallback?.back(resp.errCode, resp.errStr)
        finish()
    }
}
