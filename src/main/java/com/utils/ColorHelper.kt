/*
 * Resolves a color resource id to its int value for the given context.
 */
package com.utils

import android.content.Context
import androidx.core.content.ContextCompat

object ColorHelper {
    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)
}
