/*
 * Each setter stores its value and restarts the roll, so every call begins a fresh run timed from
 * that moment. roll() posts a Runnable that reschedules itself every FRAME_MS until the end time,
 * then puts back the text it saved. The rolledText flag lets those internal setText calls through,
 * while any outside setText cancels the pending Runnable.
 */
package com.netspeed.view.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/**
 * A text view for a speed value. While a value is awaited it rolls random numbers within the range
 * (as many decimals as the range's start has), followed by the postfix, for the duration; a text set
 * from outside stops the rolling, and when the duration runs out the text from before comes back.
 */
class NetSpeedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var min = 0.0
    private var max = 0.0
    private var decimals = 0
    private var duration = 0
    private var postfix = ""
    private var rolling: Runnable? = null
    /**
     * True only while the step Runnable is setting the text, which tells setText not to cancel the
     * roll.
     */
    private var rolledText = false
    private var restoreText: CharSequence? = null

    fun setRange(min: String, max: String) {
        this.min = min.toDouble()
        this.max = max.toDouble()
        // Decimals count the digits after the dot in min as written: "10.25" gives 2, and "5"
        // gives 0 through substringAfter's empty default.
        decimals = min.substringAfter('.', "").length
        roll()
    }

    fun setDuration(duration: Int) {
        this.duration = duration
        roll()
    }

    fun setPostfixString(postfix: String) {
        this.postfix = postfix
        roll()
    }

    private fun roll() {
        // When a roll is already pending, it is cancelled and its saved text is reused. Restarting
        // mid-roll therefore restores the text from before the first roll, not a rolled number.
        val before = rolling?.let { removeCallbacks(it); restoreText } ?: text
        restoreText = before
        val end = System.currentTimeMillis() + duration
        val step = object : Runnable {
            override fun run() {
                rolledText = true
                if (System.currentTimeMillis() >= end) {
                    rolling = null
                    text = before
                } else {
                    val value = min + Math.random() * (max - min)
                    // Locale.US keeps a dot as the decimal separator. For example, a range of
                    // 10.25 to 99.9 with postfix "Mbps" may show "57.31Mbps". With a duration of
                    // 2000 ms, about 40 frames are drawn.
                    text = String.format(Locale.US, "%.${decimals}f", value) + postfix
                    postDelayed(this, FRAME_MS)
                }
                rolledText = false
            }
        }
        rolling = step
        post(step)
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        // Called by the super constructor too, before this class's fields are set.
        if (!rolledText) {
            rolling?.let { removeCallbacks(it) }
            rolling = null
        }
        super.setText(text, type)
    }

    companion object {
        private const val FRAME_MS = 50L
    }
}
