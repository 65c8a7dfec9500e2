/*
 * Notification id constant, separate from the daily notification's 80892.
 */
package com.brarora.androidapp.krush.util.notification

const val InteractionNotificationId = 80801
