/*
 * Builds SpannableStrings that draw an icon in front of a text. Each function prefixes two spaces,
 * picks a drawable, sizes it to its intrinsic dimensions and places a MyImageSpan over the first
 * space, so the second space is left as a gap before the text. The two platform variants pick the
 * drawable from a flag code and fall back to a default image for unknown codes. The free mail and
 * earn variants always use one fixed image.
 */
package com.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString

import com.yb2020.hmb.R

/*
 * des:商品图片设置 APP
 */
object CommodityImageHelper {

    fun setCommodityLeftImage(context: Context, flag: String, msg: String): SpannableString {
        // Index 0 carries the image and index 1 stays a plain space. Example: msg "abc" gives "
        // abc" with the span covering 0 to 1.
        val sp = SpannableString("  $msg")//两个空格，用来放自定义的ImageSpan
        // Any flag not listed, for example "7", falls to the else branch and gets the
        // taobaotianmao icon.
        val feeling: Drawable = when (flag) {
            "0" -> context.resources.getDrawable(R.mipmap.commodity_icon_taobao)
            "1" -> context.resources.getDrawable(R.mipmap.commodity_icon_tianmao)
            "2" -> context.resources.getDrawable(R.mipmap.commodity_icon_jingdong)
            "3" -> context.resources.getDrawable(R.mipmap.commodity_icon_pinduoduo)
            "4" -> context.resources.getDrawable(R.mipmap.commodity_icon_mogujie)
            "5" -> context.resources.getDrawable(R.mipmap.commodity_icon_suning)
            "100" -> context.resources.getDrawable(R.mipmap.commodity_icon_qianggou)
            else -> context.resources.getDrawable(R.mipmap.commodity_icon_taobaotianmao)
        }
        // A drawable's bounds start empty, and ImageSpan sizes itself from them, so without this
        // call the icon would take up no space.
        feeling.setBounds(0, 0, feeling.intrinsicWidth, feeling.intrinsicHeight)
        val mySpan = MyImageSpan(feeling)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the first space from
        // being covered by the image.
        sp.setSpan(mySpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//这里第二个1表示当前空格，如果一次性更改多个就写多个
        return sp
    }

    fun setCommodityLeftBGImage(context: Context, flag: String, msg: String): SpannableString {
        val sp = SpannableString("  $msg")//两个空格，用来放自定义的ImageSpan
        // Only flags "0" to "4" are mapped here. Any other flag, including "5" and "100", which
        // setCommodityLeftImage accepts, gets the commodity_taobao image.
        val feeling: Drawable = when (flag) {
            "0" -> context.resources.getDrawable(R.mipmap.commodity_taobao)
            "1" -> context.resources.getDrawable(R.mipmap.commodity_tianmao)
            "2" -> context.resources.getDrawable(R.mipmap.commodity_jingdong)
            "3" -> context.resources.getDrawable(R.mipmap.commodity_pinduoduo)
            "4" -> context.resources.getDrawable(R.mipmap.commodity_mogujie)
            else -> context.resources.getDrawable(R.mipmap.commodity_taobao)
        }
        feeling.setBounds(0, 0, feeling.intrinsicWidth, feeling.intrinsicHeight)
        val mySpan = MyImageSpan(feeling)
        sp.setSpan(mySpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//这里第二个1表示当前空格，如果一次性更改多个就写多个
        return sp
    }

    fun setCommodityFreeMailImage(context: Context, msg: String): SpannableString {
        val sp = SpannableString("  $msg")//两个空格，用来放自定义的ImageSpan
        // Same layout as the flag variants, but with the fixed free_mail drawable.
        val feeling: Drawable = context.resources.getDrawable(R.mipmap.free_mail)
        feeling.setBounds(0, 0, feeling.intrinsicWidth, feeling.intrinsicHeight)
        val mySpan = MyImageSpan(feeling)
        sp.setSpan(mySpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//这里第二个1表示当前空格，如果一次性更改多个就写多个
        return sp
    }

    fun setCommodityEarnImage(context: Context, msg: String): SpannableString {
        val sp = SpannableString("  $msg")//两个空格，用来放自定义的ImageSpan
        // Same layout again, with the fixed earn_image drawable.
        val feeling: Drawable = context.resources.getDrawable(R.mipmap.earn_image)
        feeling.setBounds(0, 0, feeling.intrinsicWidth, feeling.intrinsicHeight)
        val mySpan = MyImageSpan(feeling)
        sp.setSpan(mySpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//这里第二个1表示当前空格，如果一次性更改多个就写多个
        return sp
    }

}
