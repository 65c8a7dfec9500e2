package com.brarora.androidapp.krush.util.brisk.tools

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * The support fragment manager of the activity behind this context, unwrapping ContextWrappers
 * (a view's context may be a ContextThemeWrapper). Null when no FragmentActivity is behind it,
 * e.g. for the application context.
 */
val Context.fragmentManager: FragmentManager?
    get() = when (this) {
        is FragmentActivity -> supportFragmentManager
        is ContextWrapper -> baseContext?.fragmentManager
        else -> null
    }
