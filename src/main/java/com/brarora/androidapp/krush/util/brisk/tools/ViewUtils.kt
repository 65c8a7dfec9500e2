/*
 * Small view helpers: null-tolerant visibility toggles for one view or a list of views, one click
 * action shared by several views, press-bounce animations from BounceView, density conversions
 * against the system display metrics, and multiline EditText setup. The list variants apply the
 * single-view versions to each element. multilineDone calls multilineIme first and then attaches
 * its action listener.
 */
package com.brarora.androidapp.krush.util.brisk.tools

import android.content.res.Resources
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import hari.bounceview.BounceView

/**
 * A null view is skipped. Otherwise the view is VISIBLE when the condition holds, else
 * falseVisibility, which is GONE by default; pass INVISIBLE to keep its layout space.
 */
fun View?.setVisibleIf(condition: Boolean, falseVisibility: Int = View.GONE) {
    this?.visibility = if (condition) View.VISIBLE else falseVisibility
}

fun View?.visibleIfEmpty(list: List<Any>, falseVisibility: Int = View.GONE) {
    this?.visibility = if (list.isEmpty()) View.VISIBLE else falseVisibility
}

fun List<View?>.setVisibleIf(condition: Boolean, falseVisibility: Int = View.GONE) {
    forEach { it.setVisibleIf(condition, falseVisibility) }
}

/**
 * Plain-call spellings of the two setVisibleIf extensions; callers use both.
 */
@JvmName("setViewVisibleIf")
fun setVisibleIf(view: View?, condition: Boolean, falseVisibility: Int = View.GONE) = view.setVisibleIf(condition, falseVisibility)

@JvmName("setViewsVisibleIf")
fun setVisibleIf(views: List<View?>, condition: Boolean, falseVisibility: Int = View.GONE) = views.setVisibleIf(condition, falseVisibility)

fun List<View?>.visibleIfEmpty(list: List<Any>, falseVisibility: Int = View.GONE) {
    forEach { it.visibleIfEmpty(list, falseVisibility) }
}

/**
 * Each view gets its own listener that wraps the same lambda. The clicked view is not passed on,
 * and null entries are skipped.
 */
fun List<View?>.setOnClickListener(listener: () -> Unit) {
    forEach { it?.setOnClickListener { _ -> listener.invoke() } }
}

fun addBounce(vararg views: View) {
    views.forEach { BounceView.addAnimTo(it) }
}

/**
 * Shrinks to 95% on press and grows to 105% on release.
 */
fun addSmallBounce(vararg views: View) {
    views.forEach {
        BounceView.addAnimTo(it)
                .setScaleForPushInAnim(0.95f, 0.95f)
                .setScaleForPopOutAnim(1.05f, 1.05f)
    }
}

/**
 * Truncates twice, once converting the number to Int and again on the quotient; for example 100 px
 * at density 2.75 gives 36.36, so 36 dp.
 */
fun Number.pxToDp() = (this.toInt() / Resources.getSystem().displayMetrics.density).toInt()
/**
 * Fractional dp are dropped before multiplying; for example 10 dp at density 2.75 gives 27.5,
 * which becomes 27 px.
 */
fun Number.dpToPx() = (this.toInt() * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Fractional sp are kept, and scaledDensity includes the user's font scale. Float, as the callers
 * pass it to TypedArray.getDimension.
 */
fun Number.spToPx() =
        (this.toFloat() * Resources.getSystem().displayMetrics.scaledDensity)

/**
 * Apply new line editing configuration for an [EditText]
 */
fun EditText.multilineIme(action: Int) {
    imeOptions = action
    // Multi-line input, with horizontal scrolling off and no line limit, lets the text wrap onto
    // as many lines as it needs.
    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    setHorizontallyScrolling(false)
    maxLines = Int.MAX_VALUE
}

/**
 * A utility function that sets a callback on [EditText.setOnEditorActionListener] for [EditorInfo.IME_ACTION_DONE].
 */
fun EditText.multilineDone(callback: (() -> Unit)? = null) {
    multilineIme(EditorInfo.IME_ACTION_DONE)

    // Returning true consumes only the Done action; any other action returns false, so default
    // handling goes ahead.
    setOnEditorActionListener { _, actionId, _ ->
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            callback?.invoke()
            true
        } else false
    }
}
