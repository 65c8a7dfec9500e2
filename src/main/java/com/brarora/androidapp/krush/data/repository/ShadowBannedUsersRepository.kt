/*
 * Binds the raw-value base repository to "shadowBannedUsers", typing each value as a
 * String-to-Boolean map.
 */
package com.brarora.androidapp.krush.data.repository

import com.brarora.androidapp.krush.data.repository.brisk.RawValueFirebaseRepository

class ShadowBannedUsersRepository : RawValueFirebaseRepository<HashMap<String, Boolean>>("shadowBannedUsers")
