/*
 * Four goal-completion headers, each tied to a string resource. Through ContentHeader they expose
 * that resource and their declaration position, and parceling writes only the constant's name,
 * then restores it by name lookup.
 */
package com.brarora.androidapp.krush.domain.model.answer

import android.os.Parcel
import android.os.Parcelable
import com.brarora.androidapp.krush.R

/** Pre-made goal completion answer headers **/
enum class GoalCompletionAnswerHeader(
    val res: Int
) : ContentHeader {

    WHAT_WORKED(res = R.string.complete_goal_question_1),
    WHAT_DIDNT_WORK(res = R.string.complete_goal_question_2),
    LESSONS(res = R.string.complete_goal_question_3),
    NEXT_STEPS(res = R.string.complete_goal_question_4);

    override val stringRes: Int
        get() = res

    /**
     * Order is the declaration index, so reordering entries changes it, e.g. LESSONS is 2.
     */
    override val order: Int
        get() = ordinal

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(this.name)
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<GoalCompletionAnswerHeader> {
            // valueOf throws IllegalArgumentException when the parceled name matches no constant.
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<GoalCompletionAnswerHeader>(size)
        }
    }
}
