/*
 * One video product, every field a string; Serializable so it can travel in an Intent.
 */
package com.belravik.bean

import java.io.Serializable

class VideoItemBean : Serializable {
    var id = ""
    var title = ""
    var price = ""
    var old_price = ""
    var buy_num = ""
    var user_money = ""
    var de_price = ""
    var de_types_list_text = ""
    var kefu = ""
    var des = ""
    var backimage_url = ""
}
