package com.brarora.androidapp.krush.util.brisk.tools

/**
 * Receiver form of share(title, text), the receiver being the title. Its JVM signature equals the
 * plain form's, so it lives in its own file.
 */
fun String.share(text: String) = share(this, text)
