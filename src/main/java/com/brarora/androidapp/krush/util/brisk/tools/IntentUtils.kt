/*
 * Copies an Intent's extras into a new HashMap, dropping null and non-Serializable values; an
 * Intent without extras yields an empty map.
 */
package com.brarora.androidapp.krush.util.brisk.tools

import android.content.Intent
import java.io.Serializable
import java.util.HashMap
import java.util.LinkedHashMap

fun Intent.extrasToMap(): HashMap<String, Serializable> {
  val map = HashMap<String, Serializable>()
  val payload = this.extras?.keySet()?.associateWith { this.extras!!.get(it) as? Serializable }.orEmpty().filterValues { it != null }
    .mapValues { it.value!! }
  map.putAll(payload)
  return map
}
