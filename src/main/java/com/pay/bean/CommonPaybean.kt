/*
 * Holds the payment parameters for either channel. WxPayData mirrors the fields that
 * WXPayEntryActivity.weChatPay copies into a PayReq, and AliPayData carries a single pay string.
 */
package com.pay.bean

import com.google.gson.annotations.SerializedName

class CommonPaybean {
    var wx_pay_data = WxPayData()
    var ali_pay_data = AliPayData()

    class WxPayData {
        var appid = ""
        var partnerid = ""
        var prepayid = ""
        // The JSON key is package, and it is read into packageValue; weChatPay copies it into
        // PayReq.packageValue.
        @SerializedName("package")
        var packageValue = ""
        var noncestr = ""
        var timestamp = ""
        var sign = ""
    }

    class AliPayData {
        var paystr = ""
    }
}
