package com.brarora.androidapp.krush.util.brisk.tools

import android.util.Patterns

/**
 * Android's own e-mail address pattern, matched against the whole string.
 */
fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * Android's web URL pattern, matched against the whole string. The scheme is optional, so a bare
 * "example.com" website counts as valid.
 */
fun String.isValidUrl(): Boolean = Patterns.WEB_URL.matcher(this).matches()
