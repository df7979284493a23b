/*
 * Turns a TextView into a countdown. While the timer runs, the view is disabled and shows the
 * whole seconds left; on finish, its original text and enabled state return. The caller must call
 * start().
 */
package com.utils

import android.os.CountDownTimer
import android.widget.TextView

class CountDownTimerUtils(private val textView: TextView, millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    /**
     * Captured at construction, so onFinish restores the text the view had at that moment, not any
     * text set later.
     */
    private val text = textView.text

    override fun onTick(millisUntilFinished: Long) {
        textView.isEnabled = false
        // Integer division floors the value, so 59999 ms left shows as 59s.
        textView.text = "${millisUntilFinished / 1000}s"
    }

    override fun onFinish() {
        textView.text = text
        textView.isEnabled = true
    }
}
