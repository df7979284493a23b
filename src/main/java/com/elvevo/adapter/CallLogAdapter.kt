/*
 * Binds call log entries to item_call_log rows.
 */
package com.elvevo.adapter

import android.text.format.DateFormat
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elvevo.bean.CallLogBean
import com.yb2020.hmb.R

class CallLogAdapter(data: List<CallLogBean>) :
    BaseQuickAdapter<CallLogBean, BaseViewHolder>(R.layout.item_call_log, data) {

    override fun convert(helper: BaseViewHolder, item: CallLogBean) {
        // Count 3 with name Ann shows Ann(3); count 1 shows the name alone.
        helper.getView<TextView>(R.id.nameText)?.text = if (item.count > 1) item.name + "(" + item.count + ")" else item.name
        helper.getView<TextView>(R.id.numberText)?.text = item.number
        // date is read as epoch milliseconds; null or non-numeric text falls back to 0, the epoch
        // instant.
        helper.getView<TextView>(R.id.dateText)?.text =
            DateFormat.format("yyyy-MM-dd HH:mm", item.date?.toLongOrNull() ?: 0L)
    }
}
