package com.brarora.androidapp.krush.data.repository.mapper

import com.brarora.androidapp.krush.data.repository.brisk.DTOMapper
import com.brarora.androidapp.krush.data.repository.dto.GoalCompletionStatusDTO
import com.brarora.androidapp.krush.data.repository.dto.GoalDTO
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.CompletionStatus
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalCompleted
import com.brarora.androidapp.krush.domain.model.GoalCompletionStatus
import com.brarora.androidapp.krush.domain.model.GoalFailed
import com.brarora.androidapp.krush.domain.model.GoalOngoing
import com.brarora.androidapp.krush.domain.model.GoalPaused
import com.brarora.androidapp.krush.domain.model.Media
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.model.answer.GoalDescriptionHeader
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid

import org.joda.time.Period

class GoalDTOMapper(
    private val mediaDTOMapper: MediaDTOMapper = MediaDTOMapper(),
    private val userPreviewMapper: UserPreviewMapper = UserPreviewMapper()
) : DTOMapper<GoalDTO, Goal> {

    /**
     * Missing fields fall back to defaults: no media becomes NoMedia, no status becomes
     * GoalOngoing, no visibility becomes PRIVATE, and a missing duration becomes the literal
     * default period. A category name that does not parse becomes Category.NONE, but an unknown
     * visibility name goes straight to Visibility.valueOf and throws.
     */
    override fun toDomain(dto: GoalDTO): Goal {
        return Goal(
            authorUuid = dto.authorUuid.orEmpty(),
            authorHandle = dto.authorHandle.orEmpty(),
            authorProfilePicture = dto.authorProfilePicture.orEmpty(),
            name = dto.name.orEmpty(),
            media = dto.media?.let { mediaDTOMapper.toDomain(it) } ?: NoMedia,
            description = dto.description.orEmpty().mapKeys {
                // Every description key must be a GoalDescriptionHeader name or valueOf throws.
                // After parsing, only the WHAT entry is kept and any other header is dropped.
                GoalDescriptionHeader.valueOf(it.key)
            }.filterKeys { it == GoalDescriptionHeader.WHAT },
            duration = Period.parse(dto.duration ?: "p2w"),
            durationExtensions = dto.durationExtensions.orEmpty().toSortedMap().values.map { Period.parse(it) },
            pauseExtensions = dto.pauseExtensions.orEmpty().toSortedMap().values.toList(),
            completionStatus = dto.completionStatus?.let { getCompletionStatus(it) } ?: GoalOngoing,
            category = dto.category?.let { runCatching { Category.valueOf(it) }.getOrNull() } ?: Category.NONE,
            posts = dto.posts.orEmpty().keys.toList(),
            likes = dto.likes?.values?.map { userPreviewMapper.toDomain(it) }?.toHashSet() ?: hashSetOf(),
            comments = dto.comments?.values?.map { userPreviewMapper.toDomain(it) }?.toHashSet() ?: hashSetOf(),
            visibility = dto.visibility?.let { Visibility.valueOf(it) } ?: Visibility.PRIVATE,
            lastPostTimestamp = dto.lastPostTimestamp ?: 0L,
            uuid = dto.uuid.orEmpty(),
            utcCreationTime = dto.creationTime ?: 0L
        )
    }

    override fun toDTO(domain: Goal): GoalDTO {
        return GoalDTO(
            uuid = domain.uuid,
            creationTime = domain.utcCreationTime,
            authorUuid = domain.authorUuid,
            authorHandle = domain.authorHandle,
            authorProfilePicture = domain.authorProfilePicture,
            name = domain.name,
            media = mediaDTOMapper.toDTO(domain.media),
            description = domain.description.mapKeys { it.key.name },
            duration = domain.duration.toString(),
            durationExtensions = domain.durationExtensions.associate { getKsuid() to it.toString() },
            pauseExtensions = domain.pauseExtensions.associate { getKsuid() to it },
            completionStatus = getCompletionStatusDTO(domain.completionStatus),
            category = domain.category.name,
            posts = domain.posts.associateWith { true },
            likes = domain.likes.associateWith { userPreviewMapper.toDTO(it) }.mapKeys { it.key.userUuid },
            comments = domain.comments.associateWith { userPreviewMapper.toDTO(it) }.mapKeys { it.key.userUuid },
            visibility = domain.visibility.name,
            lastPostTimestamp = domain.lastPostTimestamp
        )
    }

    /**
     * Ongoing and paused always send NoMedia.
     */
    fun getCompletionStatusDTO(status: GoalCompletionStatus): GoalCompletionStatusDTO {
        // Example: GoalPaused(time = 5) gives status "PAUSED", time 5 and null content, and
        // getCompletionStatus turns that back into GoalPaused(5). GoalOngoing writes neither a
        // time nor content.
        return when (status) {
            is GoalCompleted -> GoalCompletionStatusDTO(
                status = status.status.name,
                time = status.time,
                content = status.content,
                media = mediaDTOMapper.toDTO(status.media),
            )
            is GoalFailed -> GoalCompletionStatusDTO(
                status = status.status.name,
                time = status.time,
                content = status.content,
                media = mediaDTOMapper.toDTO(status.media),
            )
            is GoalOngoing -> GoalCompletionStatusDTO(
                status = status.status.name,
                time = null,
                content = null,
                media = mediaDTOMapper.toDTO(NoMedia)
            )
            is GoalPaused -> GoalCompletionStatusDTO(
                status = status.status.name,
                time = status.time,
                content = null,
                media = mediaDTOMapper.toDTO(NoMedia)
            )
        }
    }

    /**
     * Reads a stored completion state. A null status name counts as ONGOING, and a name that
     * CompletionStatus does not know is caught by runCatching and also becomes ONGOING.
     */
    private fun getCompletionStatus(status: GoalCompletionStatusDTO): GoalCompletionStatus {
        val completionStatus = runCatching {
            CompletionStatus.valueOf(status.status ?: CompletionStatus.ONGOING.name)
        }.getOrNull() ?: CompletionStatus.ONGOING
        return when (completionStatus) {
            // A paused goal keeps only its time, which defaults to 0L; any content or media stored
            // with it is ignored.
            CompletionStatus.PAUSED -> GoalPaused(time = status.time ?: 0L)
            CompletionStatus.ONGOING -> GoalOngoing
            // Success and failure both keep content, media and time, which default to an empty
            // string, NoMedia and 0L.
            CompletionStatus.SUCCESS -> GoalCompleted(
                content = status.content.orEmpty(),
                media = status.media?.let { mediaDTOMapper.toDomain(it) } ?: NoMedia,
                time = status.time ?: 0L
            )
            CompletionStatus.FAILED -> GoalFailed(
                content = status.content.orEmpty(),
                media = status.media?.let { mediaDTOMapper.toDomain(it) } ?: NoMedia,
                time = status.time ?: 0L
            )
        }
    }

}
