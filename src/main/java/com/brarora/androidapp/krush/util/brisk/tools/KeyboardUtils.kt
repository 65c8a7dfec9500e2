package com.brarora.androidapp.krush.util.brisk.tools

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

private val Context.inputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

/**
 * Hides the soft keyboard from this activity's window, whichever view holds the focus.
 */
fun Activity.hideKeyboard() {
    inputMethodManager.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}

/**
 * Hides the soft keyboard from the activity holding this fragment; does nothing once detached.
 */
fun Fragment.hideKeyboard() {
    activity?.hideKeyboard()
}

/**
 * Brings up the soft keyboard. Callers use it right before showing a sheet whose input takes the
 * focus, so the keyboard is forced up rather than asked for on [view] (which need not be an
 * editor).
 */
@Suppress("DEPRECATION")
fun showKeyboard(view: View) {
    view.context.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}
