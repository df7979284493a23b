/*
 * Shows a short toast; it does nothing without a context and shows empty text for a null message.
 */
package com.utils

import android.content.Context
import android.widget.Toast

object ToastHelper {
    fun shortToast(context: Context?, msg: CharSequence?) {
        if (context != null) Toast.makeText(context, msg ?: "", Toast.LENGTH_SHORT).show()
    }
}
