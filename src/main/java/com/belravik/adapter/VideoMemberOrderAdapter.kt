/*
 * Binds VideoOrderBean rows to item_video_member_order, filling price, market price, order date,
 * number and paid amount, and turning the order's status code into a colored status label.
 */
package com.belravik.adapter

import android.graphics.Color
import android.text.Html
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ext.setUnderLine
import com.belravik.bean.VideoOrderBean
import com.yb2020.hmb.R

class VideoMemberOrderAdapter(data: List<VideoOrderBean>) :
    BaseQuickAdapter<VideoOrderBean, BaseViewHolder>(R.layout.item_video_member_order, data) {

    override fun convert(helper: BaseViewHolder, bean: VideoOrderBean) {
        // Joins the video title and price with no separator, so title "A" and price "30" show as
        // "A¥30".
        helper.getView<TextView>(R.id.priceTextView)?.text = bean.video.title + "¥" + bean.video.price
        val oldPriceText = helper.getView<TextView>(R.id.oldPriceText)

        oldPriceText?.setUnderLine()
        oldPriceText?.text = "市场价¥" + bean.video.old_price


        val payStatusText = helper.getView<TextView>(R.id.payStatusText)
        // Only wait, rec and error get their own labels and colors; any other status, including
        // null, falls to the else branch and shows the success label in #666666.
        when (bean.status) {
            "wait" -> {
                payStatusText?.text = "待支付"
                payStatusText?.setTextColor(Color.parseColor("#FF7613"))
            }
            "rec" -> {
                payStatusText?.text = "充值中"
                payStatusText?.setTextColor(Color.parseColor("#42A755"))
            }
            "error" -> {
                payStatusText?.text = "充值失败"
                payStatusText?.setTextColor(Color.parseColor("#FF5656"))
            }
            else -> {
                payStatusText?.text = "充值成功"
                payStatusText?.setTextColor(Color.parseColor("#666666"))
            }
        }


        helper.getView<TextView>(R.id.timeTextView)?.text = "下单日期：" + bean.createtime
        helper.getView<TextView>(R.id.orderNumberText)?.text = "订单号码：" + bean.order_number
        // fromHtml colors only the label #666666; the currency sign and price keep the TextView's
        // own color.
        helper.getView<TextView>(R.id.payMoneyText)?.text = Html.fromHtml("<font color='#666666'>支付金额：</font>¥"+bean.price)
    }
}
