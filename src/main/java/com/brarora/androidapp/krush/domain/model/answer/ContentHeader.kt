package com.brarora.androidapp.krush.domain.model.answer

import android.os.Parcelable

/** Header questions or other headers supplied to the user **/
interface ContentHeader : Parcelable {

    /** The string resource id **/
    val stringRes: Int

    /** The order index **/
    val order: Int
}
