/*
 * Five goal-description headers implementing ContentHeader. Four map to string resources and OTHER
 * carries 0. Parceling round-trips each constant through its name, and order comes from
 * declaration position.
 */
package com.brarora.androidapp.krush.domain.model.answer

import android.os.Parcel
import android.os.Parcelable
import com.brarora.androidapp.krush.R

/** Pre-made goal description headers **/
enum class GoalDescriptionHeader(val textRes: Int): ContentHeader {

    WHAT(textRes = R.string.goal_description_line_what),

    HOW(textRes = R.string.goal_description_line_how),

    LIFE_SUCCESS(textRes = R.string.goal_description_line_life_success),

    LIFE_FAILURE(textRes = R.string.goal_description_line_life_failure),

    /** Has no string resource **/
    OTHER(textRes = 0);

    /**
     * OTHER yields 0 here, so callers resolving the resource must handle that case.
     */
    override val stringRes: Int get() = textRes
    /**
     * Declaration index, so WHAT is 0 and OTHER is 4.
     */
    override val order: Int get() = ordinal
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(this.name)
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<GoalDescriptionHeader> {
            // valueOf throws IllegalArgumentException if the read name matches no constant.
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<GoalDescriptionHeader>(size)
        }
    }
}
