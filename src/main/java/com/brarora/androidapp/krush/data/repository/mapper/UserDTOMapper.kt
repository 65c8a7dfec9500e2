/*
 * Converts users between transfer and domain form. Several fields use different names on each
 * side: photo and picture, link and website, email and emailAddress, blocked and blockedUsers. The
 * following, followers and blocked relations are delegated to the injected preview mapper. They
 * are stored as uuid-keyed maps in transfer form and as sets in the domain.
 */
package com.brarora.androidapp.krush.data.repository.mapper

import com.brarora.androidapp.krush.data.repository.brisk.DTOMapper
import com.brarora.androidapp.krush.data.repository.dto.UserDTO
import com.brarora.androidapp.krush.domain.model.User

class UserDTOMapper(
        private val userPreviewMapper: UserPreviewMapper = UserPreviewMapper()
) : DTOMapper<UserDTO, User> {

    override fun toDomain(dto: UserDTO): User {
        // Absent strings become empty. The shadow-ban and admin flags are true only when the field
        // holds true, so both null and false read as false. Each relation keeps only the map
        // values, and previews that are equal merge in the HashSet.
        return User(
                uuid = dto.uuid ?: "",
                displayName = dto.displayName ?: "",
                handle = dto.handle ?: "",
                picture = dto.photo ?: "",
                bio = dto.bio ?: "",
                website = dto.link ?: "",
                emailAddress = dto.email ?: "",
                isShadowBanned = dto.shadowBanned == true,
                isAdmin = dto.admin == true,
                following = dto.following?.values?.map { userPreviewMapper.toDomain(it) }?.toHashSet()
                        ?: hashSetOf(),
                followers = dto.followers?.values?.map { userPreviewMapper.toDomain(it) }?.toHashSet()
                        ?: hashSetOf(),
                blockedUsers = dto.blocked?.values?.map { userPreviewMapper.toDomain(it) }?.toHashSet()
                        ?: hashSetOf()
        )
    }

    override fun toDTO(domain: User): UserDTO {
        // The flags are written as true or null, never false. Each relation set is keyed by
        // userUuid, so previews that share a uuid leave only the later entry in the map.
        return UserDTO(
                uuid = domain.uuid,
                displayName = domain.displayName,
                bio = domain.bio,
                link = domain.website,
                handle = domain.handle,
                email = domain.emailAddress,
                photo = domain.picture,
                shadowBanned = true.takeIf { domain.isShadowBanned },
                admin = true.takeIf { domain.isAdmin },
                following = domain.following.associateWith { userPreview ->
                    userPreviewMapper.toDTO(userPreview)
                }.mapKeys { entry -> entry.key.userUuid },
                followers = domain.followers.associateWith { userPreview ->
                    userPreviewMapper.toDTO(userPreview)
                }.mapKeys { entry -> entry.key.userUuid },
                blocked = domain.blockedUsers.associateWith { userPreview ->
                    userPreviewMapper.toDTO(userPreview)
                }.mapKeys { entry -> entry.key.userUuid }
        )
    }

}
