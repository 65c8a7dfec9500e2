/*
 * Media kinds; a type is parcelled by its name, and NoMedia uses NONE.
 */
package com.brarora.androidapp.krush.domain.model

enum class MediaType {
    IMAGE,
    VIDEO,
    NONE
}
