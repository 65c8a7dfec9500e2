package com.brarora.androidapp.krush.util.brisk.tools

import android.content.Context
import androidx.fragment.app.FragmentManager

/**
 * Function form of [Context.fragmentManager]. Its JVM signature equals that property's getter, so
 * it lives in its own file.
 */
fun getFragmentManager(context: Context): FragmentManager? = context.fragmentManager
