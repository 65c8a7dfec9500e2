/*
 * Lists five destination values, PREVIEW_POST through OTHER, with no attached data.
 */
package com.brarora.androidapp.krush.domain.model

enum class Destination {
    PREVIEW_POST,
    COMMENTS,
    PROFILE,
    GOAL,
    OTHER
}
