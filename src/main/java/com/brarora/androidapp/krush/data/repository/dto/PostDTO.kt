/*
 * Models a post for both Jackson and Firebase by giving every property the same key in
 * @JsonProperty and in the getter's @PropertyName. Besides its own content and media, it carries
 * author fields (handle, image, follower count) and goal fields (name, uuid, duration, post count)
 * directly on the record. media nests MediaDTO, and likes and comments hold UserPreviewDTO
 * entries.
 */
package com.brarora.androidapp.krush.data.repository.dto

import com.brarora.androidapp.krush.data.repository.brisk.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

/**
 * creationTime maps to createdAt and authorProfilePicture to authorImage. authorFollowers, streak
 * and goalPostCount are Int, and shadowBanned and starred are Boolean; each is nullable, so an
 * absent key can stay null. questions maps string keys to string values.
 */
@Suppress("unused")
class PostDTO(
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
    @JsonProperty("authorFollowers")
    @get:PropertyName("authorFollowers")
    val authorFollowers: Int?,
    @JsonProperty("goalName")
    @get:PropertyName("goalName")
    val goalName: String?,
    @JsonProperty("goalUuid")
    @get:PropertyName("goalUuid")
    val goalUuid: String?,
    @JsonProperty("goalDuration")
    @get:PropertyName("goalDuration")
    val goalDuration: String?,
    @JsonProperty("media")
    @get:PropertyName("media")
    val media: MediaDTO?,
    @JsonProperty("content")
    @get:PropertyName("content")
    val content: String?,
    @JsonProperty("shadowBanned")
    @get:PropertyName("shadowBanned")
    val shadowBanned: Boolean?,
    @JsonProperty("starred")
    @get:PropertyName("starred")
    val starred: Boolean?,
    @JsonProperty("questions")
    @get:PropertyName("questions")
    val questions: Map<String, String>?,
    @JsonProperty("category")
    @get:PropertyName("category")
    val category: String?,
    @JsonProperty("streak")
    @get:PropertyName("streak")
    val streak: Int?,
    @JsonProperty("goalPostCount")
    @get:PropertyName("goalPostCount")
    val goalPostCount: Int?,
    @JsonProperty("likes")
    @get:PropertyName("likes")
    val likes: Map<String, UserPreviewDTO>?,
    @JsonProperty("comments")
    @get:PropertyName("comments")
    val comments: Map<String, UserPreviewDTO>?,
    @JsonProperty("visibility")
    @get:PropertyName("visibility")
    val visibility: String?
) : DTO
