/*
 * Shared-preferences cache of UserPreview values, under the name CurrentUserPreviewCache.
 */
package com.brarora.androidapp.krush.util.cache

import com.brarora.androidapp.krush.domain.model.UserPreview
import com.brarora.androidapp.krush.util.brisk.cache.SharedPrefsCache

class CurrentUserPreviewCache : SharedPrefsCache<UserPreview>("CurrentUserPreviewCache")
