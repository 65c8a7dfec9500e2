/*
 * Converts user previews between the nullable DTO form and the non-null domain model in both
 * directions.
 */
package com.brarora.androidapp.krush.data.repository.mapper

import com.brarora.androidapp.krush.data.repository.brisk.DTOMapper
import com.brarora.androidapp.krush.data.repository.dto.UserPreviewDTO
import com.brarora.androidapp.krush.domain.model.UserPreview

class UserPreviewMapper : DTOMapper<UserPreviewDTO, UserPreview> {

    /**
     * Missing DTO fields become empty strings, false or 0L, so a DTO with every field null gives a
     * blank preview with timestamp 0.
     */
    override fun toDomain(dto: UserPreviewDTO): UserPreview {
        return UserPreview(
            userUuid = dto.userUuid ?: "",
            userHandle = dto.handle ?: "",
            userPicture = dto.photo ?: "",
            userShadowBanned = dto.shadowBanned ?: false,
            timeStamp = dto.time ?: 0L
        )
    }

    override fun toDTO(domain: UserPreview): UserPreviewDTO {
        return UserPreviewDTO(
            userUuid = domain.userUuid,
            handle = domain.userHandle,
            photo = domain.userPicture,
            shadowBanned = if (domain.userShadowBanned) true else null,
            time = domain.timeStamp
        )
    }
}
