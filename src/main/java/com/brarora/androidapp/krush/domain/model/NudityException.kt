/*
 * Exception that always carries the fixed message "NSFW Content" and takes no arguments.
 */
package com.brarora.androidapp.krush.domain.model

class NudityException : Exception("NSFW Content")
