/*
 * Hands out one OptionsBottomSheet per key, created on first request and tagged with it.
 */
package com.brarora.androidapp.krush.presentation.brisk

class OptionsBottomSheetProvider {

  private val cache = hashMapOf<String, OptionsBottomSheet>()

  operator fun get(key: String): OptionsBottomSheet =
      cache.getOrPut(key) { OptionsBottomSheet(key) }
}
