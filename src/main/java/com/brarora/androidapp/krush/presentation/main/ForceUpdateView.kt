/*
 * Inflates the force-update layout into itself and wires its download button to open this app's
 * store listing. Both intents are built from the context's own package name. They are started
 * through BaseApplication rather than this view's context, inside debounce so the click goes
 * through that helper.
 */
package com.brarora.androidapp.krush.presentation.main

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.brisk.view.BouncyButtonView
import com.brarora.androidapp.krush.util.brisk.tools.debounce

class ForceUpdateView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_force_update, this)

        findViewById<BouncyButtonView>(R.id.download).setOnClickListener {
            debounce {
                // Prefer the store app, fall back to the web listing
                try {
                    BaseApplication.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.packageName)
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    // Only ActivityNotFoundException from the store intent leads here, so the web
                    // listing opens when no app handles the market scheme.
                    BaseApplication.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
                        )
                    )
                }
            }
        }
    }
}
