/*
 * List adapter for contacts, with a letter header on the first row of each sortLetters group and a
 * name-or-number filter. updateListView replaces both the shown list and the full list that
 * filtering starts from; the filter narrows only the shown list, so getView and
 * getPositionForSection work on the filtered rows.
 */
package com.elvevo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.elvevo.bean.ContactInfo
import com.yb2020.hmb.R

class ContactsAdapter(private val mContext: Context) : BaseAdapter(), Filterable {

    var list: List<ContactInfo> = ArrayList()
    /**
     * Full unfiltered list; filtering always starts here, so a shorter query brings rows back.
     */
    private var allList: List<ContactInfo> = list

    fun updateListView(list: List<ContactInfo>) {
        this.list = list
        allList = list
        notifyDataSetChanged()
    }

    /**
     * First shown row with that letter, or -1 if none; e.g. 'B' over rows A, B, B gives 1.
     */
    fun getPositionForSection(section: Char): Int = list.indexOfFirst { it.sortLetters[0] == section }

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.item_contacts, parent, false)
        val info = list[position]
        val catalogText = view.findViewById<TextView>(R.id.catalogText)
        catalogText?.text = info.sortLetters
        // A header shows only where the letter changes, so the list is expected to arrive sorted
        // by sortLetters.
        catalogText?.visibility =
            if (position == 0 || list[position - 1].sortLetters != info.sortLetters) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.nameText)?.text = info.name
        view.findViewById<TextView>(R.id.phoneText)?.text = info.phone
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults = FilterResults().apply {
            values = allList.filter {
                // An empty or null query keeps every row; otherwise the name matches ignoring
                // case, or the phone contains the query as typed.
                constraint.isNullOrEmpty() || it.name?.contains(constraint, true) == true ||
                        it.phone?.contains(constraint) == true
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            list = results.values as List<ContactInfo>
            notifyDataSetChanged()
        }
    }
}
