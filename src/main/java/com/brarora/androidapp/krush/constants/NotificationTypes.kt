/*
 * String codes telling daily notifications apart from interaction notifications.
 */
package com.brarora.androidapp.krush.constants

object NotificationTypes {
    const val NOTIFICATION_DAILY = "DAILY"
    const val NOTIFICATION_INTERACTION = "INTERACTION"
}
