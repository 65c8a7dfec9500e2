/*
 * What a notification's action applied to; parcelled by constant name.
 */
package com.brarora.androidapp.krush.domain.model

enum class NotificationTarget {
    POST,
    COMMENT,
    PROFILE,
    GOAL,
    OTHER
}
