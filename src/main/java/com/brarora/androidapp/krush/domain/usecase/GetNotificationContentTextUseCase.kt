/*
 * Builds the localized text for a notification from the author's handle and the names of its
 * target and action. The target picks a localized noun, and the action picks a format string that
 * takes the handle and, for likes and non-reply comments, that noun.
 */
package com.brarora.androidapp.krush.domain.usecase

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.NotificationAction
import com.brarora.androidapp.krush.domain.model.NotificationTarget
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication

class GetNotificationContentTextUseCase {
    operator fun invoke(authorHandle: String, target: String, action: String): String {

        // valueOf needs the exact constant name and throws IllegalArgumentException otherwise, so
        // "POST" works but "post" does not.
        val notificationTarget = NotificationTarget.valueOf(target)
        val targetText = when (notificationTarget) {
            NotificationTarget.POST ->
                BaseApplication.getString(R.string.notification_source_post)
            NotificationTarget.COMMENT ->
                BaseApplication.getString(R.string.notification_source_comment)
            NotificationTarget.GOAL ->
                BaseApplication.getString(R.string.notification_source_goal)
            NotificationTarget.PROFILE ->
                BaseApplication.getString(R.string.notification_source_profile)
            NotificationTarget.OTHER -> TODO("Not Implemented")
        }
        return when (NotificationAction.valueOf(action)) {
            NotificationAction.LIKE ->
                BaseApplication.getString(
                    R.string.notification_action_like,
                    authorHandle,
                    targetText
                )
            NotificationAction.COMMENT -> {
                // A comment on a comment is treated as a reply and uses a string that takes only
                // the handle, so targetText goes unused here.
                if (notificationTarget == NotificationTarget.COMMENT) {
                    BaseApplication.getString(R.string.notification_action_comment_reply, authorHandle)
                } else {
                    BaseApplication.getString(
                        R.string.notification_action_comment,
                        authorHandle,
                        targetText
                    )
                }
            }
            // Following names only the author, though the target string is still parsed first.
            NotificationAction.FOLLOW ->
                BaseApplication.getString(
                    R.string.notification_action_follow,
                    authorHandle
                )
            NotificationAction.OTHER -> TODO("Not Implemented")
        }
    }
}
