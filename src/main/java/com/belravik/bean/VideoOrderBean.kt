/*
 * One order list entry with its video, status, time, number and price.
 */
package com.belravik.bean

class VideoOrderBean {
    var id = ""
    var video = VideoItemBean()
    var status = ""
    var createtime = ""
    var order_number = ""
    var price = ""
}
