/*
 * Bundles a user's email and counts into a Serializable value object.
 */
package com.brarora.androidapp.krush.domain.model

import java.io.Serializable

data class UserAnalyticsData(
    val uuid: String,
    val appOpenCount: Int,
    val emailAddress: String,
    val goalCount: Int,
    val postCount: Int
): Serializable
