/*
 * Gives an Item a UTC creation time and makes it Parcelable, so a Log can travel in Android
 * parcels as its time followed by its uuid.
 */
package com.brarora.androidapp.krush.domain.model.brisk.base

import android.os.Parcel
import android.os.Parcelable
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.getUTCTime

// Logs give data to track changes over time
open class Log(
  open val utcCreationTime: Long = getUTCTime(),
  override val uuid: String = getKsuid()
) : Item(uuid), android.os.Parcelable {

  /**
   * The field order here must match createFromParcel: the long time comes first, then the uuid
   * string.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeLong(utcCreationTime)
    out.writeString(uuid)
  }

  override fun describeContents(): Int = 0

  companion object CREATOR : Parcelable.Creator<Log> {
    /**
     * Reads the fields in the order they were written; a null uuid string throws at the !! instead
     * of creating a Log with no id.
     */
    override fun createFromParcel(parcel: Parcel): Log =
      Log(parcel.readLong(), parcel.readString()!!)
    override fun newArray(size: Int): Array<Log?> = arrayOfNulls(size)
  }
}
