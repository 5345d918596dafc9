/*
 * Wraps SpannableStringBuilder in a chained builder that colours each segment as it is added.
 */
package com.belnotra.sysdk.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object SpannableStringUtils {

    @JvmStatic
    fun getBuilder(text: CharSequence): Builder = Builder(text)

    /**
     * Styles apply to the part added last (the initial text until the first append).
     */
    class Builder(text: CharSequence) {
        private val mBuilder = SpannableStringBuilder(text)
        // Start of the latest segment; 0 covers the initial text.
        private var mStart = 0

        fun append(text: CharSequence): Builder {
            // The old length becomes the segment start. After "ab", append("cd") sets it to 2, so
            // a colour then covers only "cd".
            mStart = mBuilder.length
            mBuilder.append(text)
            return this
        }

        fun setForegroundColor(color: Int): Builder {
            // EXCLUSIVE_EXCLUSIVE keeps text appended later outside this span.
            mBuilder.setSpan(ForegroundColorSpan(color), mStart, mBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }

        // Returns the builder itself, so appending afterwards also changes the text already handed
        // out.
        fun create(): CharSequence = mBuilder
    }
}
