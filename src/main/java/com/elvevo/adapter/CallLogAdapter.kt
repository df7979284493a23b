package com.elvevo.adapter

import android.text.format.DateFormat
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elvevo.bean.CallLogBean
import com.yb2020.hmb.R

class CallLogAdapter(data: List<CallLogBean>) :
    BaseQuickAdapter<CallLogBean, BaseViewHolder>(R.layout.item_call_log, data) {

    override fun convert(helper: BaseViewHolder, bean: CallLogBean) {
        helper.getView<TextView>(R.id.nameText)?.text = if (bean.count > 1) bean.name + "(" + bean.count + ")" else bean.name
        helper.getView<TextView>(R.id.numberText)?.text = bean.number
        helper.getView<TextView>(R.id.dateText)?.text =
            DateFormat.format("yyyy-MM-dd HH:mm", bean.date?.toLongOrNull() ?: 0L)
    }
}
