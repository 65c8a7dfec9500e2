package com.brarora.androidapp.krush.presentation.brisk

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.brarora.androidapp.krush.R

/**
 * onClick gets the hosting sheet as its argument.
 */
class OptionButton(
    @StringRes val textRes: Int,
    @DrawableRes val iconRes: Int = 0,
    @ColorRes val backgroundColorRes: Int = R.color.card_dark,
    val onClick: (OptionsBottomSheet) -> Unit
)
