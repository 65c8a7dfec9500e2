/*
 * Converts posts between transfer and domain form. Nested media and the user previews in likes and
 * comments are handed to the injected mappers in both directions. Reading fills every absent field
 * with a default. Writing turns enums into their names, the goal duration into its Period string
 * and the preview sets into maps keyed by user uuid.
 */
package com.brarora.androidapp.krush.data.repository.mapper

import com.brarora.androidapp.krush.data.repository.brisk.DTOMapper
import com.brarora.androidapp.krush.data.repository.dto.MediaDTO
import com.brarora.androidapp.krush.data.repository.dto.PostDTO
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Media
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.model.answer.PostQuestionHeader

import org.joda.time.Period

/**
 * The defaults let callers build the mapper with no arguments. Passing other mappers changes how
 * media and previews are converted both on read and on write.
 */
class PostDTOMapper(
        private val mediaDTOMapper: DTOMapper<MediaDTO, Media> = MediaDTOMapper(),
        private val userPreviewMapper: UserPreviewMapper = UserPreviewMapper()
) : DTOMapper<PostDTO, Post> {

    override fun toDomain(dto: PostDTO): Post {
        // A missing duration is parsed from the fallback string "p2w". Category and question
        // headers use runCatching, so unknown names become NONE or BLANK. Visibility has no such
        // guard: only null falls back to PRIVATE, and an unknown name makes valueOf throw. Several
        // unknown question keys all collapse onto BLANK, and mapKeys keeps the value of the last
        // one. isShadowBanned is set only when the field is exactly true. Likes and comments keep
        // only the map values, and the HashSet merges previews that are equal.
        return Post(
                authorUuid = dto.authorUuid ?: "",
                authorHandle = dto.authorHandle ?: "",
                authorProfilePicture = dto.authorProfilePicture ?: "",
                authorFollowers = dto.authorFollowers ?: 0,
                goalUuid = dto.goalUuid ?: "",
                goalName = dto.goalName ?: "",
                goalDuration = Period.parse(dto.goalDuration ?: "p2w"),
                content = dto.content ?: "",
                category = dto.category
                        ?.let { runCatching { Category.valueOf(it) }.getOrNull() ?: Category.NONE }
                        ?: Category.NONE,
                media = dto.media
                        ?.let { mediaDTOMapper.toDomain(it) }
                        ?: NoMedia,
                questions = dto.questions
                        ?.mapKeys { runCatching { PostQuestionHeader.valueOf(it.key) }.getOrNull() ?: PostQuestionHeader.BLANK }
                        ?: emptyMap(),
                isShadowBanned = dto.shadowBanned == true,
                isStarred = dto.starred ?: false,
                likes = dto.likes?.values?.map { userPreviewMapper.toDomain(it) }?.toHashSet()
                        ?: hashSetOf(),
                comments = dto.comments?.values?.map { userPreviewMapper.toDomain(it) }?.toHashSet()
                        ?: hashSetOf(),
                streak = dto.streak ?: 0,
                goalPostCount = dto.goalPostCount ?: 0,
                visibility = dto.visibility
                        ?.let { Visibility.valueOf(it) }
                        ?: Visibility.PRIVATE,
                uuid = dto.uuid ?: "",
                utcCreationTime = dto.creationTime ?: 0L
        )
    }

    override fun toDTO(domain: Post): PostDTO {
        // shadowBanned is written as true or null, never false, which matches the == true check on
        // read. Each preview set is keyed first by the preview itself, then re-keyed by userUuid.
        // If two previews share a userUuid, mapKeys leaves only the later one. Question headers go
        // back as enum names, so BLANK is written as "BLANK".
        return PostDTO(
                uuid = domain.uuid,
                creationTime = domain.utcCreationTime,
                authorUuid = domain.authorUuid,
                authorHandle = domain.authorHandle,
                authorProfilePicture = domain.authorProfilePicture,
                authorFollowers = domain.authorFollowers,
                goalName = domain.goalName,
                goalUuid = domain.goalUuid,
                goalDuration = domain.goalDuration.toString(),
                media = mediaDTOMapper.toDTO(domain.media),
                content = domain.content,
                shadowBanned = true.takeIf { domain.isShadowBanned },
                starred = domain.isStarred,
                questions = domain.questions
                    .mapKeys { entry -> entry.key.name },
                category = domain.category.name,
                streak = domain.streak,
                goalPostCount = domain.goalPostCount,
                likes = domain.likes.associateWith { userPreview -> userPreviewMapper.toDTO(userPreview) }
                        .mapKeys { entry -> entry.key.userUuid },
                comments = domain.comments.associateWith { userPreview -> userPreviewMapper.toDTO(userPreview) }
                        .mapKeys { entry -> entry.key.userUuid },
                visibility = domain.visibility.name
        )
    }

}
