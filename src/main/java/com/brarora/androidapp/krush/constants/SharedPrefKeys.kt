/*
 * Shared preferences key name for the last opened notification timestamp.
 */
package com.brarora.androidapp.krush.constants

const val LAST_OPENED_NOTIFICATION_TIMESTAMP = "LAST_OPENED_NOTIFICATION_TIMESTAMP"
