/*
 * Holds a goal's completion record: a status string, a Long time, text content and a nested
 * MediaDTO. All four are nullable and use identical keys for Jackson and Firebase.
 */
package com.brarora.androidapp.krush.data.repository.dto

import com.brarora.androidapp.krush.data.repository.brisk.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Suppress("unused")
class GoalCompletionStatusDTO(
    @JsonProperty("status")
    @get:PropertyName("status")
    val status: String?,
    @JsonProperty("time")
    @get:PropertyName("time")
    val time: Long?,
    @JsonProperty("content")
    @get:PropertyName("content")
    val content: String?,
    @JsonProperty("media")
    @get:PropertyName("media")
    val media: MediaDTO?
) : DTO
