/*
 * Converts media between transfer and domain form, storing the media type as its enum constant
 * name.
 */
package com.brarora.androidapp.krush.data.repository.mapper

import com.brarora.androidapp.krush.data.repository.brisk.DTOMapper
import com.brarora.androidapp.krush.data.repository.dto.MediaDTO
import com.brarora.androidapp.krush.domain.model.Media
import com.brarora.androidapp.krush.domain.model.MediaType

class MediaDTOMapper : DTOMapper<MediaDTO, Media>{

    override fun toDomain(dto: MediaDTO): Media {
        // A null url becomes an empty string and a null type becomes NONE. A non-null type must
        // match a MediaType name exactly, because valueOf throws on any other string.
        return Media(
                url = dto.url ?: "",
                mediaType = dto.type?.let { MediaType.valueOf(it) } ?: MediaType.NONE
        )
    }

    override fun toDTO(domain: Media): MediaDTO {
        return MediaDTO(
                url = domain.url,
                type = domain.mediaType.name
        )
    }

}
