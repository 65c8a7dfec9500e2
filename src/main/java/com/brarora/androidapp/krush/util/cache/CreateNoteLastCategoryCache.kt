package com.brarora.androidapp.krush.util.cache

import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.util.brisk.cache.SharedPrefsCache

/**
 * A disk cache that saves the last selected category when creating a note.
 */
class CreateNoteLastCategoryCache : SharedPrefsCache<Category>("CreateNoteLastCategoryCache")
