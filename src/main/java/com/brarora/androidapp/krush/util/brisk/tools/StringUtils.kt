/*
 * Small text helpers for title-casing words and for turning a count into a range label.
 */
package com.brarora.androidapp.krush.util.brisk.tools

import java.util.Locale

fun String.capitalizeWords(): String =
  split(" ").joinToString(" ") { word ->
    word.replaceFirstChar { char ->
      if (char.isLowerCase()) char.titlecase(Locale.getDefault()) else char.toString()
    }
  }


fun Int.toGroupedQuantityString(divisor: Int): String {
  return (this/divisor).toString() + " - " + ((this/divisor) + divisor)
}

/**
 * Doubles from base until the value is reached, so 5 with base 1 goes 1, 2, 4, 8 and gives "8 ..
 * 16".
 */
fun Int.toSquaredGroupCount(base: Int = 1): String {
 var count = base
  while (this > count) {
    count *= 2
  }

  return count.toString() + " .. " + (count*2).toString()
}
