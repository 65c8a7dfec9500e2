package com.brarora.androidapp.krush.domain.model

/**
 * Visibility setting.
 *
 * @property PUBLIC Public
 * @property PRIVATE Private
 */
enum class Visibility {
    /**
     * Exactly two settings; a `when` over this enum must cover both.
     */
    PUBLIC,
    PRIVATE
}
