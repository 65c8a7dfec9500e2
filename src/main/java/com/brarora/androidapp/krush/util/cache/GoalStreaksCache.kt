/*
 * Shared-preferences cache of Int values; the daily notification receiver reads them as streaks.
 */
package com.brarora.androidapp.krush.util.cache

import com.brarora.androidapp.krush.util.brisk.cache.SharedPrefsCache

class GoalStreaksCache : SharedPrefsCache<Int>("GoalStreaksCache")
