/*
 * Keeps one pending piece with its pending styles. append and create flush that piece into the
 * SpannableStringBuilder, span exactly its range, and then clear the styles so they do not reach
 * the next piece. Styles set before the first append have no piece yet and are kept for it.
 */
package com.text.span.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds a styled text piece by piece: each style set after append() applies to that appended
 * piece; create() puts the text on the view (links made clickable).
 */
class SpanBuilder private constructor(private val textView: TextView?) {
    private val builder = SpannableStringBuilder()
    private var piece: CharSequence? = null
    private var foregroundColor: Int? = null
    private var clickSpan: ClickableSpan? = null

    companion object {
        @JvmStatic
        fun with(textView: TextView?): SpanBuilder = SpanBuilder(textView)
    }

    fun append(text: CharSequence): SpanBuilder {
        flush()
        piece = text
        return this
    }

    fun setForegroundColor(color: Int): SpanBuilder {
        foregroundColor = color
        return this
    }

    fun setClickSpan(span: ClickableSpan): SpanBuilder {
        clickSpan = span
        return this
    }

    fun create(): SpannableStringBuilder {
        flush()
        textView?.let {
            // LinkMovementMethod is installed only when a ClickableSpan is present; without it,
            // taps on such spans do nothing.
            if (builder.getSpans(0, builder.length, ClickableSpan::class.java).isNotEmpty()) {
                it.movementMethod = LinkMovementMethod.getInstance()
            }
            it.text = builder
        }
        return builder
    }

    private fun flush() {
        val text = piece ?: return
        val start = builder.length
        builder.append(text)
        val end = builder.length
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge out of the span.
        foregroundColor?.let { builder.setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        clickSpan?.let { builder.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        piece = null
        foregroundColor = null
        clickSpan = null
    }
}
