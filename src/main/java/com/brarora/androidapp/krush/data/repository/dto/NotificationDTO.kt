/*
 * Represents one notification as nullable string fields plus a Long creation time, annotated so
 * that Jackson JSON and Firebase Realtime Database read and write identical key names.
 */
package com.brarora.androidapp.krush.data.repository.dto

import com.brarora.androidapp.krush.data.repository.brisk.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

/**
 * Unlike CommentDTO, GoalDTO and PostDTO, the author picture keeps authorImage as its Kotlin name,
 * while the time key is exposed as utcCreationTime. Renaming a property here leaves its stored key
 * unchanged, because the annotations fix the key.
 */
@Suppress("unused")
class NotificationDTO(
    @JsonProperty("type")
    @get:PropertyName("type")
    val type: String?,
    @JsonProperty("action")
    @get:PropertyName("action")
    val action: String?,
    @JsonProperty("target")
    @get:PropertyName("target")
    val target: String?,
    @JsonProperty("destination")
    @get:PropertyName("destination")
    val destination: String?,
    @JsonProperty("authorUuid")
    @get:PropertyName("authorUuid")
    val authorUuid: String?,
    @JsonProperty("authorHandle")
    @get:PropertyName("authorHandle")
    val authorHandle: String?,
    @JsonProperty("authorImage")
    @get:PropertyName("authorImage")
    val authorImage: String?,
    @JsonProperty("destinationUuid")
    @get:PropertyName("destinationUuid")
    val destinationUuid: String?,
    @JsonProperty("uuid")
    @get:PropertyName("uuid")
    val uuid: String?,
    @JsonProperty("time")
    @get:PropertyName("time")
    val utcCreationTime: Long?,
) : DTO
