/*
 * Adds an optional name to an Item and derives three forms of it, all built from the lowercased,
 * trimmed name.
 */
package com.brarora.androidapp.krush.domain.model.brisk.base

import com.brarora.androidapp.krush.util.brisk.tools.FirebaseStringEncoder
import com.brarora.androidapp.krush.util.brisk.tools.capitalizeWords
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid

// Named items are items with a normalised, capitalized and sanitized string version
abstract class NamedItem(override val uuid: String = getKsuid(), open val name: String? = null) :
  Item(uuid) {

  /**
   * A null name gives an empty string, so the other two forms never see null; for example, "  Run
   * Daily " becomes "run daily".
   */
  fun normalisedName(): String {
    return (name ?: "").lowercase().trim()
  }

  fun capitalizedName(): String {
    return this.normalisedName().capitalizeWords()
  }

  fun sanitizedName(): String {
    return firebaseStringEncoder.encodeString(this.normalisedName())
  }

  companion object {
    /**
     * The encoder sits in the companion object, so every named item shares this one instance.
     */
    private val firebaseStringEncoder = FirebaseStringEncoder()
  }
}
