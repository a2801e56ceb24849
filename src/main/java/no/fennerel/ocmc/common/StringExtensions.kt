/*
 * Extension helpers that style text in a SpannableStringBuilder. color, strike and bold find every
 * occurrence of the given strings through allIndexesOf and span each one, while boldRange spans
 * explicit offsets. Each returns the same builder, so calls can be chained after toSpannable.
 */
package no.fennerel.ocmc.common

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat

fun String.toSpannable() = SpannableStringBuilder(this)

fun SpannableStringBuilder.color(color: Int, context: Context?, vararg coloredText: String): SpannableStringBuilder {
    // With a null context no colour can be resolved, so the text is returned unstyled.
    context?.let { context ->
        for (string in coloredText) {
            for (startIndex in toString().allIndexesOf(string)) {
                // Exclusive-exclusive spans do not grow when text is inserted at their edges.
                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), startIndex, startIndex + string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
    return this
}

fun SpannableStringBuilder.strike(vararg strikeText: String): SpannableStringBuilder {
    for (string in strikeText) {
        for (startIndex in toString().allIndexesOf(string)) {
            setSpan(StrikethroughSpan(), startIndex, startIndex + string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return this
}

fun SpannableStringBuilder.bold(vararg boldText: String): SpannableStringBuilder {
    for (string in boldText) {
        for (startIndex in toString().allIndexesOf(string)) {
            setSpan(StyleSpan(Typeface.BOLD), startIndex, startIndex + string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return this
}

fun SpannableStringBuilder.boldRange(range: List<MyRange>): SpannableStringBuilder {
    for (index in 0 until range.count()) {
        // Each range's end is passed as setSpan's exclusive end, so start 2 and end 5 bolds
        // characters 2 to 4.
        setSpan(StyleSpan(Typeface.BOLD), range[index].start, range[index].end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return this
}

fun String.allIndexesOf(string: String) = mutableListOf<Int>().apply {
    // An empty string has nothing to style; indexOf would find it at the end again and again.
    var startIndex = if (string.isEmpty()) -1 else this@allIndexesOf.indexOf(string)
    while (startIndex >= 0) {
        add(startIndex)
        // Searching from startIndex + 1 also finds overlapping matches: in "aaa", "aa" is found at
        // 0 and then at 1.
        startIndex = this@allIndexesOf.indexOf(string, startIndex + 1)
    }
}
