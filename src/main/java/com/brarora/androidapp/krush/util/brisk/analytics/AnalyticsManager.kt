/*
 * Declares a single event-logging call with serializable parameters; the companion property
 * supplies the Firebase-backed implementation.
 */
package com.brarora.androidapp.krush.util.brisk.analytics

import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import java.io.Serializable

interface AnalyticsManager {

  fun logEvent(key: String, vararg params: Pair<String, Serializable>)

  companion object {
    // Each read builds a new instance.
    val default: AnalyticsManager
      get() = DefaultAnalyticsManager(BaseApplication.appContext)
  }
}
