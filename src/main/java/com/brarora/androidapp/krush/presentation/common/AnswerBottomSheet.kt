package com.brarora.androidapp.krush.presentation.common

import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseBottomSheetDialogFragment
import com.brarora.androidapp.krush.presentation.brisk.view.BouncyButtonView
import com.brarora.androidapp.krush.presentation.brisk.view.CharacterLimitPreviewView
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

/**
 * Bottom sheet asking for one written answer: a question (title and optional subtitle), an input
 * prefilled with the previous answer, its character limits and a save button. One instance is
 * reused by its owner, which calls setup before every show.
 */
class AnswerBottomSheet : BaseBottomSheetDialogFragment(R.layout.bottom_sheet_answer) {

    /**
     * Holds the latest setup call made before the view existed. setup() replays it.
     */
    private var pendingSetup: (() -> Unit)? = null

    private var minMaxCharacters = DEFAULT_MIN_MAX_CHARACTERS
    private var onSave: (String) -> Unit = {}

    /**
     * Usually called before show, in which case the texts are applied once the view exists.
     * [minMaxCharacters] is the inclusive (min, max) answer length; save works only inside it.
     */
    fun setup(
        title: String,
        subtitle: String,
        initialAnswer: String,
        minMaxCharacters: Pair<Int, Int> = DEFAULT_MIN_MAX_CHARACTERS,
        onSave: (String) -> Unit
    ) {
        this.minMaxCharacters = minMaxCharacters
        this.onSave = onSave
        if (view != null) {
            applySetup(title, subtitle, initialAnswer)
        } else {
            pendingSetup = { applySetup(title, subtitle, initialAnswer) }
        }
    }

    override fun setup() {
        super.setup()
        pendingSetup?.invoke()
    }

    override fun attachListeners() {
        requireView().findViewById<EditText>(R.id.etContent).doAfterTextChanged { onInputChanged() }
        requireView().findViewById<BouncyButtonView>(R.id.btSave).setOnClickListener {
            debounce {
                val answer = requireView().findViewById<EditText>(R.id.etContent).text.toString()
                // performClick reaches here even while the button is disabled, so the limits are
                // checked again.
                if (answer.length in minMaxCharacters.first..minMaxCharacters.second) {
                    onSave(answer)
                    // Owners that dismiss in onSave themselves are fine: a second dismiss is a
                    // no-op.
                    dismiss()
                }
            }
        }
    }

    private fun applySetup(title: String, subtitle: String, initialAnswer: String) {
        requireView().findViewById<TextView>(R.id.title).text = title
        requireView().findViewById<TextView>(R.id.subtitle).apply {
            text = subtitle
            setVisibleIf(subtitle.isNotBlank())
        }
        // The indicator's limits must be set before the first input is shown.
        requireView().findViewById<CharacterLimitPreviewView>(R.id.characterLimits)
            .setup(minMaxCharacters.first, minMaxCharacters.second)
        requireView().findViewById<EditText>(R.id.etContent).apply {
            setText(initialAnswer)
            setSelection(initialAnswer.length)
            requestFocus()
        }
        onInputChanged()
    }

    private fun onInputChanged() {
        val answer = requireView().findViewById<EditText>(R.id.etContent).text.toString()
        requireView().findViewById<CharacterLimitPreviewView>(R.id.characterLimits).setInput(answer)
        requireView().findViewById<BouncyButtonView>(R.id.btSave).isEnabled =
            answer.length in minMaxCharacters.first..minMaxCharacters.second
    }

    companion object {
        /**
         * Same limits CharacterLimitPreviewView starts with, for callers that pass none.
         */
        private val DEFAULT_MIN_MAX_CHARACTERS = 25 to 256
    }
}
