// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseViewHolder: a row holder that looks up its views by id.
package com.chad.library.adapter.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looks views up on every call; the library caches them.
     */
    fun <T : View> getView(id: Int): T? = itemView.findViewById(id)
}
