package com.brarora.androidapp.krush.data.repository.dto

import com.brarora.androidapp.krush.data.repository.brisk.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

/**
 * type is a MediaType name. Both fields are nullable, so a partial record still maps.
 */
@Suppress("unused")
class MediaDTO(
    @JsonProperty("url")
    @get:PropertyName("url")
    val url: String?,
    @JsonProperty("type")
    @get:PropertyName("type")
    val type: String?
) : DTO
