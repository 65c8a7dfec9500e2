/*
 * Holds one shared set of extras. update replaces the contents, and pop returns a copy and then
 * empties the set, so each update is read at most once.
 */
package com.brarora.androidapp.krush.util.brisk.global

import java.io.Serializable

object AppOpenExtras {

  private val extras = HashMap<String, Serializable>()

  fun update(extras: Map<String, Serializable>) {
    this.extras.clear()
    this.extras.putAll(extras)
  }

  fun pop(): HashMap<String, Serializable> {
    val copy = HashMap<String, Serializable>()
    copy.putAll(extras)
    extras.clear()
    return copy
  }
}
