package com.brarora.androidapp.krush.util.brisk.tools

import android.content.Intent
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication

/**
 * Opens the system share sheet for [text] (a link) with [title] as the chooser's title. Started
 * from the application context, so it works from any receiver, including option lambdas that run
 * after their sheet was dismissed.
 */
fun share(title: String, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    BaseApplication.startActivity(Intent.createChooser(send, title))
}
