/*
 * Builds styled text piece by piece. Each append records where the new piece starts, and the
 * colour and click calls span from that start to the current end, so each one styles only the
 * piece appended just before it. create puts the text into the TextView when one was given, turns
 * on link movement only if a click span was set, and returns the builder in every case.
 */
package com.xw.camera.appreciatebeauty.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * 富文本构建：setForegroundColor / setClickSpan 作用于最后 append 的一段。
 */
object SMSpanUtils {

    fun with(textView: TextView?): Builder = Builder(textView)

    class Builder(private val textView: TextView?) {
        private val builder = SpannableStringBuilder()
        private var start = 0
        private var hasClick = false

        fun append(text: CharSequence): Builder {
            start = builder.length
            builder.append(text)
            return this
        }

        fun setForegroundColor(color: Int): Builder {
            builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }

        fun setClickSpan(clickSpan: ClickableSpan): Builder {
            builder.setSpan(clickSpan, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            hasClick = true
            return this
        }

        fun create(): SpannableStringBuilder {
            textView?.let {
                it.text = builder
                if (hasClick) it.movementMethod = LinkMovementMethod.getInstance()
            }
            return builder
        }
    }
}
