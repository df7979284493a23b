/*
 * Order detail response; all fields besides the nested video are strings defaulting empty.
 */
package com.belravik.bean

class VideoOrderInfoBean {
    var video = VideoItemBean()
    var is_de = ""
    var pay_type = ""
    var status = ""
    var account = ""
    var num = ""
    var remarks = ""
    var createtime = ""
    var order_number = ""
    var de_price = ""
    var price = ""
}
