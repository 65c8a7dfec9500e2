/*
 * Converts notifications between transfer and domain form, where the three enum-valued fields
 * travel as constant names. Reading maps each missing or unrecognised value to a neutral default.
 * Writing copies every field across, so a value that fell back to OTHER is written as "OTHER" and
 * reads back as OTHER on the next round trip.
 */
package com.brarora.androidapp.krush.data.repository.mapper

import com.brarora.androidapp.krush.data.repository.brisk.DTOMapper
import com.brarora.androidapp.krush.data.repository.dto.NotificationDTO
import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.Notification
import com.brarora.androidapp.krush.domain.model.NotificationAction
import com.brarora.androidapp.krush.domain.model.NotificationTarget

class NotificationDTOMapper : DTOMapper<NotificationDTO, Notification> {

    override fun toDomain(dto: NotificationDTO): Notification {
        // runCatching makes an unknown name behave like null, so an action of "FOO" and a missing
        // action both end as OTHER. Missing strings become empty and a missing creation time
        // becomes 0.
        return Notification(
                action = runCatching { dto.action?.let { NotificationAction.valueOf(it) } }.getOrNull() ?: NotificationAction.OTHER,
                target = runCatching { dto.target?.let { NotificationTarget.valueOf(it) } }.getOrNull() ?: NotificationTarget.OTHER,
                destination = runCatching { dto.destination?.let { Destination.valueOf(it) } }.getOrNull() ?: Destination.OTHER,
                authorUuid = dto.authorUuid ?: "",
                authorHandle = dto.authorHandle ?: "",
                authorImage = dto.authorImage ?: "",
                destinationUuid = dto.destinationUuid ?: "",
                uuid = dto.uuid ?: "",
                utcCreationTime = dto.utcCreationTime ?: 0L
        )
    }

    override fun toDTO(domain: Notification): NotificationDTO {
        // The type field receives the action name as well, so type and action always carry the
        // same string.
        return NotificationDTO(
                type = domain.action.name,
                action = domain.action.name,
                target = domain.target.name,
                destination = domain.destination.name,
                authorUuid = domain.authorUuid,
                authorHandle = domain.authorHandle,
                authorImage = domain.authorImage,
                destinationUuid = domain.destinationUuid,
                uuid = domain.uuid,
                utcCreationTime = domain.utcCreationTime
        )
    }

}
