package com.brarora.androidapp.krush.presentation.comments

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.presentation.brisk.view.SimpleLoadingButtonView
import com.brarora.androidapp.krush.presentation.view.ProfilePictureView

/**
 * Input bar under the comments: the current user's picture, the comment field and a send button.
 * Sending locks the bar and shows loading until the owner calls setFinishedLoading.
 */
class CommentBarView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Gets the typed comment when send is tapped. Blank input is not sent.
     */
    var postListener: (String) -> Unit = {}

    init {
        inflate(context, R.layout.view_comment_bar, this)
        findViewById<SimpleLoadingButtonView>(R.id.btSend).setOnClickListener(::send)
    }

    fun setup(user: User) {
        findViewById<ProfilePictureView>(R.id.profilePicture).setup(user.picture, user.handle)
    }

    /**
     * Called once the send ended: unlocks the bar, and clears the field unless [clearText] is false
     * (a failed send keeps the typed comment).
     */
    fun setFinishedLoading(clearText: Boolean = true) {
        findViewById<EditText>(R.id.etComment).apply {
            if (clearText) text.clear()
            isEnabled = true
        }
        findViewById<SimpleLoadingButtonView>(R.id.btSend).setLoading(false)
    }

    private fun send() {
        val content = findViewById<EditText>(R.id.etComment).text.toString()
        if (content.isBlank()) return
        findViewById<EditText>(R.id.etComment).isEnabled = false
        findViewById<SimpleLoadingButtonView>(R.id.btSend).setLoading(true)
        postListener(content)
    }
}
