package com.brarora.androidapp.krush.util.cache

import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.util.brisk.cache.SharedPrefsCache

/**
 * A disk cache that saves the last selected visibility when creating a note.
 */
class CreateNoteLastVisibilityCache : SharedPrefsCache<Visibility>("CreateNoteLastVisibilityCache")
