/*
 * WeChat SDK callback for a payment started by PayResultObserver. Code 0 closes the host activity
 * in "show" mode; other codes do nothing.
 */
package com.belravik.fragment

import com.pay.utils.WeChatCallback

class WeChatPayCallback(private val observer: PayResultObserver) : WeChatCallback {
    override fun back(code: Int, message: String?) {
        if (0 == code) {
            if ("show" == observer.fragment.getShowBack) {
                observer.fragment.mBaseActivity().finish()
            }
        }
    }
}
