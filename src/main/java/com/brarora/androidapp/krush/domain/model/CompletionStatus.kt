/*
 * Lists four completion states as plain enum constants with no data.
 */
package com.brarora.androidapp.krush.domain.model

enum class CompletionStatus {
    SUCCESS, FAILED, ONGOING, PAUSED
}
