/*
 * Kinds of action a notification reports; parcelled by constant name.
 */
package com.brarora.androidapp.krush.domain.model

enum class NotificationAction {
    LIKE,
    COMMENT,
    FOLLOW,
    OTHER
}
