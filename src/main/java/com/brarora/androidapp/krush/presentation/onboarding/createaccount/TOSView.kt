/*
 * A compound view that shows terms-of-service and privacy-policy links. Each link has a small
 * bounce effect and a debounced click handler that opens a web screen. The URL for that screen
 * comes from remote config.
 */
package com.brarora.androidapp.krush.presentation.onboarding.createaccount

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.web.WebActivity
import com.brarora.androidapp.krush.util.brisk.remoteconfig.RemoteConfigManager
import com.brarora.androidapp.krush.util.brisk.tools.addSmallBounce
import com.brarora.androidapp.krush.util.brisk.tools.debounce

class TOSView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    val remoteConfigManager = RemoteConfigManager.default
    init {
        // Inflation must come first, because the findViewById calls below look up the tos and pp
        // views it adds to this layout.
        inflate(context, R.layout.view_tos, this)
        addSmallBounce(findViewById<TextView>(R.id.tos), findViewById<TextView>(R.id.pp))
        findViewById<TextView>(R.id.tos)
            .setOnClickListener {
                debounce {
                    // The URL is read inside the click handler, so each tap uses whatever
                    // getString returns at that moment rather than a value captured at
                    // construction.
                    BaseApplication.startActivity(
                        WebActivity.newInstance(
                            remoteConfigManager.getString("TermsOfServiceUrl"), true
                        )
                    )
                }
            }
        findViewById<TextView>(R.id.pp)
            .setOnClickListener {
                debounce {
                    BaseApplication.startActivity(
                        WebActivity.newInstance(
                            remoteConfigManager.getString("PrivacyPolicyUrl"), true
                        )
                    )
                }
            }
    }
}
