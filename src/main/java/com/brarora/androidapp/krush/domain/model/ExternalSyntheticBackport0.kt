/*
 * Declares an empty class with no members, state or behavior.
 */
package com.brarora.androidapp.krush.domain.model

class   ExternalSyntheticBackport0 {
}
