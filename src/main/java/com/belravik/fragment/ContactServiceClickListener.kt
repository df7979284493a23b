/*
 * Singleton click listener that the order-detail fragment attaches to its customer-service row.
 */
package com.belravik.fragment

import android.view.View

object ContactServiceClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
