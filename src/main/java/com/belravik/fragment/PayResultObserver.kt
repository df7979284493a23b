/*
 * Handles the server's reply to the pay-order request. Code 200 passes the returned payment data
 * to the WeChat or Alipay client. Code 301 shows the server message and may close the host
 * activity. Any other code only shows the message. WeChat completion returns through
 * WeChatPayCallback, and Alipay completion returns through the fragment's handler.
 */
package com.belravik.fragment

import androidx.lifecycle.Observer
import com.http.HttpResult
import com.pay.bean.CommonPaybean
import com.utils.ToastHelper
import com.yb2020.hmb.R
import com.yb2020.hmb.wxapi.WXPayEntryActivity

/**
 * Starts the client payment once the server has accepted the order, using the method the fragment
 * sent with the pay request.
 */
class PayResultObserver(val fragment: VideoMemberOrderDetailRootFragment) : Observer<HttpResult<*>> {

    override fun onChanged(result: HttpResult<*>?) {
        if (result?.errcode == 200) {
            // The cast assumes the view model puts a CommonPaybean in data for a 200 reply; any
            // other type throws here.
            val data: CommonPaybean = result.data as CommonPaybean
            if ("wechat" == fragment.getRequestPayType) {
                WXPayEntryActivity.weChatPay(
                    fragment.mBaseActivity(),
                    fragment.getString(R.string.wx_appid),
                    data.wx_pay_data,
                    WeChatPayCallback(this)
                )
            } else {
                val payStr: String = data.ali_pay_data.paystr
                fragment.aliPay(payStr, fragment.mBaseActivity())
            }
        } else if (result?.errcode == 301) {
            ToastHelper.shortToast(fragment.mBaseActivity(), result.errmsg)
            // As on the fragment's other exit paths, the activity closes only when the fragment
            // was created with showBack "show".
            if ("show" == fragment.getShowBack) {
                fragment.mBaseActivity().finish()
            }
        } else {
            ToastHelper.shortToast(fragment.mBaseActivity(), result?.errmsg)
        }
    }
}
