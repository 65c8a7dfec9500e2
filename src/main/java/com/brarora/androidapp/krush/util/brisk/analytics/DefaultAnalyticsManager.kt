/*
 * Sends events to Firebase Analytics, copying each name/value parameter pair into a Bundle before
 * logging it under the event name.
 */
package com.brarora.androidapp.krush.util.brisk.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.Serializable

class DefaultAnalyticsManager(context: Context) : AnalyticsManager {

  private val analytics = FirebaseAnalytics.getInstance(context)

  override fun logEvent(key: String, vararg params: Pair<String, Serializable>) {
    val bundle = Bundle()
    // Duplicate parameter names keep the last value. Here `key` is the pair's name and shadows the
    // event key.
    params.forEach { (key, value) ->
      bundle.putSerializable(key, value)
    }
    analytics.logEvent(key, bundle)
  }
}
