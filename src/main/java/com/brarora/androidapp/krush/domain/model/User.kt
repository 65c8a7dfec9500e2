package com.brarora.androidapp.krush.domain.model

import com.brarora.androidapp.krush.domain.model.brisk.base.NamedItem

/**
 * Represents a user.
 *
 * @property uuid is user's uuid.
 * @property displayName is user's name. This is not a handle but a display name.
 * @property handle is user's handle.
 * @property picture is user's profile picture.
 * @property bio is user's bio. This is a short explanation about user.
 * @property website is user's personal website.
 * @property emailAddress is user's email address.
 * @property isShadowBanned indicates that if user got band or not.
 * @property isAdmin indicates admin privileges. Everyone starts with false.
 * @property following HashSet of users that current user following.
 * @property followers HashSet of users that who follows current user.
 * @property blockedUsers HashSet of users that who blocked by current user.
 */
open class User(
    override val uuid: String,
    val displayName: String,
    val handle: String,
    val picture: String,
    val bio: String,
    val website: String,
    val emailAddress: String,
    val isShadowBanned: Boolean = false,
    val isAdmin: Boolean = false,
    val following: HashSet<UserPreview> = HashSet(),
    val followers: HashSet<UserPreview> = HashSet(),
    val blockedUsers: HashSet<UserPreview> = HashSet()
) : NamedItem(uuid, displayName) {
    /**
     * The preview carries only uuid, picture, handle and the shadow-ban flag. Display name, bio,
     * website, email, admin status and the follow and block sets are dropped, so code needing
     * those must keep the full User.
     */
    fun toUserPreview(): UserPreview = UserPreview(uuid, picture, handle, isShadowBanned)
}
