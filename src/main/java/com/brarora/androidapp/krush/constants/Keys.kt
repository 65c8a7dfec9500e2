/*
 * Key names for type, destination, destination uuid and content fields.
 */
package com.brarora.androidapp.krush.constants

const val KEY_TYPE = "type"
const val KEY_DESTINATION_UUID = "destinationUuid"
const val KEY_DESTINATION = "destination"
const val KEY_CONTENT = "content"
