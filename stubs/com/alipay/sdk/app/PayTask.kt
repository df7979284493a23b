// Stand-in for the Alipay billing SDK's PayTask: reaches no payment service and answers unpaid unless a test sets resultStatusForTests.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    companion object {
        var resultStatusForTests = "6001"
    }

    /**
     * orderInfo and showLoading are ignored here.
     */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to resultStatusForTests, "memo" to "stand-in: no payment made")
}
