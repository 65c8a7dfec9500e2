/*
 * Fixed domain and iOS package values used when building dynamic links.
 */
package com.brarora.androidapp.krush.constants

object DynamicLinkConstants {
    const val DYNAMIC_LINK_DOMAIN = "https://links.example"
    const val IOS_PACKAGE = "com.krush.ios"
}
