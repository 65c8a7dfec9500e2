/*
 * Describes a goal record for Jackson and Firebase, using the same key string in each property's
 * @JsonProperty and getter @PropertyName so both serializers agree. It nests
 * GoalCompletionStatusDTO for completionStatus and MediaDTO for media, and holds UserPreviewDTO
 * entries in its likes and comments maps. Every field is nullable, so a record that lacks a key
 * can still be represented with that property set to null.
 */
package com.brarora.androidapp.krush.data.repository.dto

import com.brarora.androidapp.krush.data.repository.brisk.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

/**
 * creationTime is stored under createdAt and authorProfilePicture under authorImage. description
 * and durationExtensions map strings to strings, pauseExtensions maps strings to Long values, and
 * posts maps strings to Boolean flags rather than holding PostDTO objects.
 */
@Suppress("unused")
class GoalDTO(
    @JsonProperty("uuid")
    @get:PropertyName("uuid")
    val uuid: String?,
    @JsonProperty("createdAt")
    @get:PropertyName("createdAt")
    val creationTime: Long?,
    @JsonProperty("lastPostTimestamp")
    @get:PropertyName("lastPostTimestamp")
    val lastPostTimestamp: Long?,
    @JsonProperty("authorUuid")
    @get:PropertyName("authorUuid")
    val authorUuid: String?,
    @JsonProperty("authorHandle")
    @get:PropertyName("authorHandle")
    val authorHandle: String?,
    @JsonProperty("authorImage")
    @get:PropertyName("authorImage")
    val authorProfilePicture: String?,
    @JsonProperty("name")
    @get:PropertyName("name")
    val name: String?,
    @JsonProperty("media")
    @get:PropertyName("media")
    val media: MediaDTO?,
    @JsonProperty("description")
    @get:PropertyName("description")
    val description: Map<String, String>?,
    @JsonProperty("category")
    @get:PropertyName("category")
    val category: String?,
    @JsonProperty("duration")
    @get:PropertyName("duration")
    val duration: String?,
    @JsonProperty("durationExtensions")
    @get:PropertyName("durationExtensions")
    val durationExtensions: Map<String, String>?,
    @JsonProperty("pauseExtensions")
    @get:PropertyName("pauseExtensions")
    val pauseExtensions: Map<String, Long>?,
    @JsonProperty("completionStatus")
    @get:PropertyName("completionStatus")
    val completionStatus: GoalCompletionStatusDTO?,
    @JsonProperty("posts")
    @get:PropertyName("posts")
    val posts: Map<String, Boolean>?,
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
