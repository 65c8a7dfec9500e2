/*
 * Converts comments between the stored DTO shape and the domain model in both directions, handing
 * each like and reply preview to UserPreviewMapper. Reading fills defaults for missing fields, and
 * writing turns the like and reply sets back into maps keyed by each preview's userUuid.
 */
package com.brarora.androidapp.krush.data.repository.mapper

import com.brarora.androidapp.krush.data.repository.brisk.DTOMapper
import com.brarora.androidapp.krush.data.repository.dto.CommentDTO
import com.brarora.androidapp.krush.domain.model.Comment
import com.brarora.androidapp.krush.domain.model.UserPreview

class CommentDTOMapper(
    private val userPreviewMapper: UserPreviewMapper = UserPreviewMapper()
) : DTOMapper<CommentDTO, Comment> {

    /**
     * Nulls become empty strings, false, empty sets or 0L, so a DTO with every field missing still
     * yields a Comment. Only the values of the likes and comments maps are kept, and their keys
     * are dropped.
     */
    override fun toDomain(dto: CommentDTO): Comment {
        return Comment(
            authorUuid = dto.authorUuid.orEmpty(),
            authorHandle = dto.authorHandle.orEmpty(),
            authorProfilePicture = dto.authorProfilePicture.orEmpty(),
            content = dto.content.orEmpty(),
            isShadowBanned = dto.shadowBanned == true,
            likes = dto.likes?.values?.map { userPreviewMapper.toDomain(it) }?.toHashSet() ?: hashSetOf(),
            comments = dto.comments?.values?.map { userPreviewMapper.toDomain(it) }?.toHashSet() ?: hashSetOf(),
            parent = dto.parent.orEmpty(),
            uuid = dto.uuid.orEmpty(),
            utcCreationTime = dto.creationTime ?: 0L
        )
    }

    /**
     * A false shadow-ban flag is written as null rather than false, and previews that share a
     * userUuid collapse into one map entry.
     */
    override fun toDTO(domain: Comment): CommentDTO {
        return CommentDTO(
            uuid = domain.uuid,
            creationTime = domain.utcCreationTime,
            authorUuid = domain.authorUuid,
            authorHandle = domain.authorHandle,
            authorProfilePicture = domain.authorProfilePicture,
            content = domain.content,
            shadowBanned = if (domain.isShadowBanned) true else null,
            likes = domain.likes.associateWith { userPreviewMapper.toDTO(it) }.mapKeys { it.key.userUuid },
            comments = domain.comments.associateWith { userPreviewMapper.toDTO(it) }.mapKeys { it.key.userUuid },
            parent = domain.parent,
        )
    }
}
