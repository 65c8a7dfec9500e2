package com.brarora.androidapp.krush.data.repository.brisk

/**
 * Marks the classes stored in Firebase. FirebaseRepository reads its DTO type from this bound.
 */
interface DTO
