/*
 * Gives the compact user shape nested in the likes, comments, following, followers and blocked
 * maps of the other DTOs: a uuid, handle, photo, shadow-ban flag and Long time.
 */
package com.brarora.androidapp.krush.data.repository.dto

import com.brarora.androidapp.krush.data.repository.brisk.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

/**
 * The uuid is keyed userUuid here, not uuid as in UserDTO, so the two classes use different key
 * names.
 */
@Suppress("unused")
class UserPreviewDTO(
    @JsonProperty("userUuid")
    @get:PropertyName("userUuid")
    val userUuid: String?,
    @JsonProperty("handle")
    @get:PropertyName("handle")
    val handle: String?,
    @JsonProperty("photo")
    @get:PropertyName("photo")
    val photo: String?,
    @JsonProperty("shadowBanned")
    @get:PropertyName("shadowBanned")
    val shadowBanned: Boolean?,
    @JsonProperty("time")
    @get:PropertyName("time")
    val time: Long?,
) : DTO
