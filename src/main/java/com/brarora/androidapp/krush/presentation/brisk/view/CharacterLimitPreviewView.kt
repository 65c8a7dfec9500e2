/*
 * Shows how far a text input is from a minimum and a maximum length. Below the minimum, a counter
 * shows how many characters are missing; from the minimum on, a circular progress indicator shows
 * the length, and near the maximum it turns to the error color with a remaining-count label. Call
 * setup before setInput, because the warning check reads the indicator's max that setup sets.
 */
package com.brarora.androidapp.krush.presentation.brisk.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf
import com.google.android.material.progressindicator.CircularProgressIndicator

class CharacterLimitPreviewView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private var minLength = 25
    private var maxLength = 256
    private var maxLengthWarningLimit = 10

    init {
        inflate(context, R.layout.view_character_limit_preview, this)
    }

    fun setup(minLength: Int, maxLength: Int, maxLengthWarningLimit: Int = 10) {
        this.minLength = minLength
        this.maxLength = maxLength
        this.maxLengthWarningLimit = maxLengthWarningLimit
        findViewById<CircularProgressIndicator>(R.id.lengthProgress).max = maxLength
        findViewById<TextView>(R.id.minLengthCounter).text = resources.getQuantityString(R.plurals.plural_characters_left, minLength, minLength)
    }

    fun setInput(input: String) {
        val inputLength = input.length
        // With maxLength 256 and a warning limit of 10, lengths from 246 upward show the remaining
        // count; for example, 246 shows 10 in the error color.
        val showLengthRemaining = inputLength >= (findViewById<CircularProgressIndicator>(R.id.lengthProgress).max - maxLengthWarningLimit)

        val lengthProgress = findViewById<CircularProgressIndicator>(R.id.lengthProgress)
        lengthProgress.setVisibleIf(inputLength >= minLength)
        lengthProgress.setProgress(inputLength)
        lengthProgress.setIndicatorColor(BaseApplication.getColor(if (showLengthRemaining) R.color.error else R.color.highlight))

        val minLengthCounter = findViewById<TextView>(R.id.minLengthCounter)
        // This is negative once the minimum is met, but the counter is hidden then. With a minimum
        // of 25 and an input length of 20, it reads 5 characters left.
        val missingCharacters = minLength - inputLength
        minLengthCounter.setVisibleIf(inputLength < minLength)
        minLengthCounter.text = minLengthCounter.resources.getQuantityString(R.plurals.plural_characters_left, missingCharacters, missingCharacters)

        val lengthRemaining = findViewById<TextView>(R.id.lengthRemaining)
        lengthRemaining.setVisibleIf(showLengthRemaining)
        lengthRemaining.text = (maxLength - inputLength).toString()
    }

    /**
     * An overload that takes the text, not the View property: it is true once the input reaches
     * minLength.
     */
    fun isEnabled(input: String) = input.length >= minLength
}
