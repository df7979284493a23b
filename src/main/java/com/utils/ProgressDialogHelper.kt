/*
 * Keeps at most one blocking progress dialog open app-wide; showing a new one first dismisses the
 * previous.
 */
package com.utils

import android.app.ProgressDialog
import android.content.Context

object ProgressDialogHelper {
    private var dialog: ProgressDialog? = null

    fun showProgressDialog(context: Context?, msg: String) {
        // Runs before the null check, so a null context still closes any dialog left open.
        cancelProgressDialog()
        if (context == null) return
        dialog = ProgressDialog(context).apply {
            setMessage(msg)
            // Back cannot close the dialog, so cancelProgressDialog has to be called.
            setCancelable(false)
            show()
        }
    }

    fun cancelProgressDialog() {
        // dismiss can throw, for example when its window is gone; the reference is cleared either
        // way.
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialog = null
    }
}
