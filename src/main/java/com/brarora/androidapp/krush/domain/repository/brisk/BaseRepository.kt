/*
 * Declares a generic reactive store contract for Item subtypes: writes return Completable, and
 * reads come either as Observable streams that can keep emitting or as Single one-shot results,
 * with overloads narrowed by uuid or childPath.
 */
package com.brarora.androidapp.krush.domain.repository.brisk

import com.brarora.androidapp.krush.domain.model.brisk.base.Item

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface BaseRepository<T : Item> {
    fun insert(item: T): Completable
    fun insert(childPath: String, item: T): Completable
    fun insertAll(items: List<T>): Completable
    fun insertAll(childPath: String, items: List<T>): Completable
    fun getAll(): Observable<List<T>>
    fun getAll(uuid: String): Observable<List<T>>
    val allOnce: Single<List<T>>
    fun getAllOnce(uuid: String): Single<List<T>>
    fun get(): Observable<T>
    fun get(uuid: String): Observable<T>
    fun getOnce(uuid: String): Single<T>
    fun delete(uuid: String): Completable
}
