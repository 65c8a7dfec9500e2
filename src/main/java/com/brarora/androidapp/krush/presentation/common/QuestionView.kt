/*
 * A custom LinearLayout shows a question label whose text and size come from XML attributes.
 * Tapping the label opens an answer bottom sheet filled with the last answer given. Submitting an
 * answer stores it, turns the view to its answered look and passes the answer to the caller with
 * its content header. Taps do nothing until setup has attached the listener.
 */
package com.brarora.androidapp.krush.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.answer.ContentHeader
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.brarora.androidapp.krush.util.brisk.tools.fragmentManager
import com.brarora.androidapp.krush.util.brisk.tools.showKeyboard
import com.brarora.androidapp.krush.util.brisk.tools.spToPx

class QuestionView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Starts empty and is replaced by each submitted answer, so reopening the sheet shows the
     * latest one.
     */
    private var previousAnswer: String = ""
    /**
     * Set in init from android:text. setText later replaces it, but nothing changes the subtitle
     * after init.
     */
    private var bottomSheetTitle: String
    private var bottomSheetSubtitle: String

    init {
        inflate(context, R.layout.view_question, this)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.QuestionView)

        // The question explanation serves as the hint.
        val text = attributes.getString(R.styleable.QuestionView_android_text) ?: ""
        val hint = attributes.getString(R.styleable.QuestionView_questionExplanation) ?: ""
        // getDimension returns pixels, with a default of 20sp converted to pixels, so setTextSize
        // below must apply it with COMPLEX_UNIT_PX.
        val textSize = attributes.getDimension(
            R.styleable.QuestionView_android_textSize,
            20.spToPx()
        )

        bottomSheetTitle = text
        bottomSheetSubtitle = hint

        findViewById<TextView>(R.id.question).let {
            it.text = text
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
        // The TypedArray is recycled only after all three values have been read, because it must
        // not be used afterwards.
        attributes.recycle()
    }

    fun setup(
        answerBottomSheet: AnswerBottomSheet,
        contentHeader: ContentHeader,
        onAnswerGiven: (ContentHeader, String) -> Unit
    ) {
        // Calling setup again replaces this listener. The sheet is reconfigured on every tap, so
        // it always gets the current title and previousAnswer.
        findViewById<TextView>(R.id.question).setOnClickListener {
            debounce {
                answerBottomSheet.setup(
                    bottomSheetTitle,
                    bottomSheetSubtitle,
                    previousAnswer
                ) {
                    // The answer is stored before the callback runs, so the stored value is
                    // already current if the callback reopens the sheet.
                    previousAnswer = it
                    setAnswered()
                    onAnswerGiven(contentHeader, it)
                }
                showKeyboard(this)
                // If the context yields no fragment manager, the sheet is configured and the
                // keyboard requested, but nothing is shown.
                context.fragmentManager?.let { answerBottomSheet.show(it, "answer-bottom-sheet") }
            }
        }
    }

    fun setText(textRes: Int) {
        findViewById<TextView>(R.id.question).setText(textRes)
        // Keeps the sheet title in step with the label. The subtitle from the XML attribute stays
        // unchanged.
        bottomSheetTitle = BaseApplication.getString(textRes)
    }

    internal fun setAnswered() {
        findViewById<TextView>(R.id.question)
            .setTextColor(BaseApplication.getColor(R.color.green))
        findViewById<ImageView>(R.id.check)
            .visibility = View.VISIBLE
        findViewById<ImageView>(R.id.questionMark)
            .visibility = View.GONE
    }

    private fun setUnanswered() {
        findViewById<TextView>(R.id.question)
            .setTextColor(BaseApplication.getColor(R.color.highlight_translucent))
        findViewById<ImageView>(R.id.check)
            .visibility = View.GONE
        findViewById<ImageView>(R.id.questionMark)
            .visibility = View.VISIBLE
    }
}
