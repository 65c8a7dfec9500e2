/*
 * Carries one comment as nullable fields readable by both Jackson JSON and Firebase Realtime
 * Database, because each property's @JsonProperty name and getter @PropertyName key are the same
 * string. Its likes and comments maps hold UserPreviewDTO entries, so a comment nests the compact
 * user shape declared alongside it.
 */
package com.brarora.androidapp.krush.data.repository.dto

import com.brarora.androidapp.krush.data.repository.brisk.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

/**
 * The Kotlin name creationTime is stored under the key createdAt, and authorProfilePicture under
 * authorImage, so code and stored data use different names for these two fields.
 */
@Suppress("unused")
class CommentDTO(
    @JsonProperty("uuid")
    @get:PropertyName("uuid")
    val uuid: String?,
    @JsonProperty("createdAt")
    @get:PropertyName("createdAt")
    val creationTime: Long?,
    @JsonProperty("authorUuid")
    @get:PropertyName("authorUuid")
    val authorUuid: String?,
    @JsonProperty("authorHandle")
    @get:PropertyName("authorHandle")
    val authorHandle: String?,
    @JsonProperty("authorImage")
    @get:PropertyName("authorImage")
    val authorProfilePicture: String?,
    @JsonProperty("content")
    @get:PropertyName("content")
    val content: String?,
    @JsonProperty("shadowBanned")
    @get:PropertyName("shadowBanned")
    val shadowBanned: Boolean?,
    @JsonProperty("likes")
    @get:PropertyName("likes")
    val likes: Map<String, UserPreviewDTO>?,
    @JsonProperty("comments")
    @get:PropertyName("comments")
    val comments: Map<String, UserPreviewDTO>?,
    @JsonProperty("parent")
    @get:PropertyName("parent")
    val parent: String?
) : DTO
