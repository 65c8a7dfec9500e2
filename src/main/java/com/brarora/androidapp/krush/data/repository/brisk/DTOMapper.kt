package com.brarora.androidapp.krush.data.repository.brisk

/**
 * Converts between a stored DTO and its domain model, in both directions.
 */
interface DTOMapper<D, M> {
    fun toDomain(dto: D): M
    fun toDTO(domain: M): D
}
