/*
 * Requests runtime permissions and routes each answer to a per-request callback. getPermissions
 * asks only for the permissions not yet granted and stores the callback under a fresh request
 * code. The activity must forward its result arguments to onRequestPermissionsResult here, which
 * finds the callback by that code. gotoPermissionSettings opens this app's system details page.
 */
package com.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionsHelper {
    /**
     * Pending callbacks keyed by request code; an entry lives from the request until its result
     * arrives.
     */
    private val callBacks = HashMap<Int, PermissionsCallBackHelper>()
    /**
     * Each request takes the next code (100, 101 and so on), so overlapping requests don't share a
     * callback.
     */
    private var nextCode = 100

    fun getPermissions(activity: Activity, callBack: PermissionsCallBackHelper, vararg permissions: String) {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        // When nothing is missing, the callback fires at once with true and no dialog is shown.
        if (missing.isEmpty()) {
            callBack.back(true)
            return
        }
        val code = nextCode++
        callBacks[code] = callBack
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), code)
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        // remove makes each callback fire at most once, and an unknown code does nothing. An empty
        // grantResults, as when the request is interrupted, counts as not all granted.
        callBacks.remove(requestCode)?.back(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    fun gotoPermissionSettings(context: Context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
