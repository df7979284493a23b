/*
 * Each of the 27 entries gets an equal slice of the height; choose holds the highlighted slice and
 * each new letter is reported once.
 */
package com.elvevo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.utils.ColorHelper
import com.yb2020.hmb.R

/**
 * Draws A-Z and # from top to bottom; touching a letter reports it to the listener.
 */
class SideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val letters = ('A'..'Z').map { it.toString() } + "#"
    /**
     * Index of the highlighted letter; -1 means none.
     */
    private var choose = -1
    private var listener: OnTouchingLetterChangedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // 12 scaled by density, so text is about 12dp on any screen.
        textSize = 12 * resources.displayMetrics.density
        textAlign = Paint.Align.CENTER
    }

    fun setOnTouchingLetterChangedListener(listener: OnTouchingLetterChangedListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val itemHeight = height / letters.size.toFloat()
        letters.forEachIndexed { i, letter ->
            paint.color = ColorHelper.getColor(context, if (i == choose) R.color.main_color else R.color.gray_6)
            // Baseline at three quarters of each slot: height 540 gives slots of 20, so B is drawn
            // at y 35.
            canvas.drawText(letter, width / 2f, itemHeight * (i + 0.75f), paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // y is clamped, so dragging past either end maps to A or #; y 100 on height 540 gives
        // index 5, F.
        val i = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            choose = -1
        } else if (i != choose) {
            choose = i
            listener?.onTouchingLetterChanged(letters[i])
        }
        invalidate()
        return true
    }

    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(s: String)
    }
}
