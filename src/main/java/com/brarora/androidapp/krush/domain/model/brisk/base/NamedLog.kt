/*
 * A Log that also carries an optional name, with the same three derived name forms as NamedItem.
 * Its parcel layout writes the name before the time and the uuid.
 */
package com.brarora.androidapp.krush.domain.model.brisk.base

import android.os.Parcel
import android.os.Parcelable
import com.brarora.androidapp.krush.util.brisk.tools.FirebaseStringEncoder
import com.brarora.androidapp.krush.util.brisk.tools.capitalizeWords
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.getUTCTime

// Named logs are named items with creation time
open class NamedLog : Log, android.os.Parcelable {

  /**
   * Set only in the constructor and may be null; writeString and readString both carry a null
   * through the parcel.
   */
  open val name: String?

  constructor(
    name: String?,
    utcCreationTime: Long = getUTCTime(),
    uuid: String = getKsuid()
  ) : super(utcCreationTime, uuid) {
    this.name = name
  }

  /**
   * The name goes first, so this order differs from Log's, and only NamedLog.CREATOR reads it back
   * as name, time, uuid.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(name)
    out.writeLong(utcCreationTime)
    out.writeString(uuid)
  }

  fun normalisedName(): String {
    // Follows the same rule as NamedItem: null becomes an empty string before lowercasing and
    // trimming.
    return (name ?: "").lowercase().trim()
  }

  fun capitalizedName(): String {
    return this.normalisedName().capitalizeWords()
  }

  fun sanitizedName(): String {
    return firebaseStringEncoder.encodeString(this.normalisedName())
  }

  companion object CREATOR : Parcelable.Creator<NamedLog> {
    /**
     * A single encoder shared by every NamedLog for sanitizedName.
     */
    private val firebaseStringEncoder = FirebaseStringEncoder()

    /**
     * A null name is accepted here, but a null uuid throws at the !!.
     */
    override fun createFromParcel(parcel: Parcel): NamedLog =
      NamedLog(parcel.readString(), parcel.readLong(), parcel.readString()!!)
    override fun newArray(size: Int): Array<NamedLog?> = arrayOfNulls(size)
  }
}
