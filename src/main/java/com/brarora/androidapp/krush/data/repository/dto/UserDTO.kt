/*
 * Holds a user's profile and relationship lists as nullable fields, each given matching Jackson
 * and Firebase key names. Profile values such as handle, email, photo, bio and link are plain
 * strings, while shadowBanned and admin are Boolean flags.
 */
package com.brarora.androidapp.krush.data.repository.dto

import com.brarora.androidapp.krush.data.repository.brisk.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

/**
 * following, followers and blocked each map string keys to UserPreviewDTO. Each relationship
 * therefore stores a small user record (uuid, handle, photo, shadow-ban flag and time) instead of
 * a full UserDTO.
 */
@Suppress("unused")
class UserDTO(
    @JsonProperty("uuid")
    @get:PropertyName("uuid")
    val uuid: String?,
    @JsonProperty("displayName")
    @get:PropertyName("displayName")
    val displayName: String?,
    @JsonProperty("bio")
    @get:PropertyName("bio")
    val bio: String?,
    @JsonProperty("link")
    @get:PropertyName("link")
    val link: String?,
    @JsonProperty("handle")
    @get:PropertyName("handle")
    val handle: String?,
    @JsonProperty("email")
    @get:PropertyName("email")
    val email: String?,
    @JsonProperty("photo")
    @get:PropertyName("photo")
    val photo: String?,
    @JsonProperty("shadowBanned")
    @get:PropertyName("shadowBanned")
    val shadowBanned: Boolean?,
    @JsonProperty("admin")
    @get:PropertyName("admin")
    val admin: Boolean?,
    @JsonProperty("following")
    @get:PropertyName("following")
    val following: Map<String, UserPreviewDTO>?,
    @JsonProperty("followers")
    @get:PropertyName("followers")
    val followers: Map<String, UserPreviewDTO>?,
    @JsonProperty("blocked")
    @get:PropertyName("blocked")
    val blocked: Map<String, UserPreviewDTO>?,
) : DTO
