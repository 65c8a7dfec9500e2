/*
 * A labeled text field built from a layout with a hint label and an EditText. XML attributes set
 * the hint text, line count and length cap once at construction, and setText and text replace or
 * read the input's content.
 */
package com.brarora.androidapp.krush.presentation.brisk.view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.krush.R

class FormEditText(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_form_edit_text, this)
        context.obtainStyledAttributes(attrs, R.styleable.FormEditText).apply {
            findViewById<TextView>(R.id.hint).text = getText(R.styleable.FormEditText_android_hint)

            val lines = getInt(R.styleable.FormEditText_android_lines, 1)
            // Without android:maxLength, the LengthFilter below caps the input at 96 characters.
            val maxInputLength = getInt(R.styleable.FormEditText_android_maxLength, 96)

            findViewById<EditText>(R.id.input).apply {
                filters = arrayOf(InputFilter.LengthFilter(maxInputLength))
                // A single-line field gets a Next action that moves focus on, while a multi-line
                // field turns off the enter action so Enter inserts a newline.
                if (lines == 1) {
                    isSingleLine = true
                    imeOptions = EditorInfo.IME_ACTION_NEXT
                    inputType = InputType.TYPE_CLASS_TEXT
                } else {
                    isSingleLine = false
                    imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
                    inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_CLASS_TEXT
                }
                // Setting minLines and maxLines to the same count fixes the field's height at that
                // many lines.
                setLines(lines)
                minLines = lines
                maxLines = lines
            }

            recycle()
        }
    }

    fun setText(content: String) {
        findViewById<EditText>(R.id.input).setText(content)
    }

    val text get() = findViewById<EditText>(R.id.input).text.toString()
}
