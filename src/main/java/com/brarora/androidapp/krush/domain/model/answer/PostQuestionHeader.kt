/*
 * Three post-question headers with string resources, parceled by constant name, plus a selector
 * that picks which header applies.
 */
package com.brarora.androidapp.krush.domain.model.answer

import android.os.Parcel
import android.os.Parcelable
import com.brarora.androidapp.krush.R

enum class PostQuestionHeader(val textRes: Int): ContentHeader {
    IMPROVE_TOMORROW(textRes = R.string.post_question_improve_tomorrow),
    IMPROVE_TODAY(textRes = R.string.post_question_improve_today),
    BLANK(textRes = R.string.post_question_blank);

    override val stringRes: Int get() = textRes
    /**
     * Declaration index gives order: IMPROVE_TOMORROW 0, IMPROVE_TODAY 1, BLANK 2.
     */
    override val order: Int get() = ordinal
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(name)

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<PostQuestionHeader> {
            // valueOf throws IllegalArgumentException if the read name matches no constant.
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<PostQuestionHeader>(size)
        }

        /**
         * Selects the current post question header.
         *
         * @return [PostQuestionHeader]
         */
        fun get(): PostQuestionHeader {
            // Selection takes no input, so every call returns IMPROVE_TOMORROW.
            return IMPROVE_TOMORROW
        }
    }
}
