package com.brarora.androidapp.krush.data.repository.brisk

import com.brarora.androidapp.krush.domain.model.brisk.base.Item
import com.brarora.androidapp.krush.domain.repository.brisk.BaseRepository
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.lang.reflect.ParameterizedType
import java.util.concurrent.Executor

/**
 * Keeps items under <root>/<path>/<uuid>, written as their DTOs. The DTOs have no no-arg
 * constructor, so snapshots are read with Jackson into the DTO class named by the subclass's type
 * arguments; every subclass must therefore extend this class directly. A missing node reads as an
 * empty DTO, which the mappers turn into an item with a blank uuid.
 */
abstract class FirebaseRepository<D : DTO, M : Item>(
    path: String,
    protected val mapper: DTOMapper<D, M>
) : BaseRepository<M> {

    protected val database: DatabaseReference = FirebaseDatabase.getInstance().getReference(path)

    @Suppress("UNCHECKED_CAST")
    private val dtoClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<D>

    private fun DataSnapshot.toItem(): M =
        mapper.toDomain(objectMapper.convertValue(value ?: emptyMap<String, Any>(), dtoClass))

    /**
     * Emits the whole list again on every change, until the subscriber disposes.
     */
    protected fun handleGetAll(query: Query, emitter: ObservableEmitter<List<M>>) {
        val listener = query.addValueEventListener(valueListener(emitter::tryOnError) { emitter.onNext(it.children.map { child -> child.toItem() }) })
        emitter.setCancellable { query.removeEventListener(listener) }
    }

    protected fun handleGetAllOnce(query: Query, emitter: SingleEmitter<List<M>>) {
        query.addListenerForSingleValueEvent(valueListener(emitter::tryOnError) { emitter.onSuccess(it.children.map { child -> child.toItem() }) })
    }

    private fun observe(ref: DatabaseReference): Observable<M> = Observable.create { emitter ->
        val listener = ref.addValueEventListener(valueListener(emitter::tryOnError) { emitter.onNext(it.toItem()) })
        emitter.setCancellable { ref.removeEventListener(listener) }
    }

    /**
     * Replaces the whole node, and completes only when the write has, so callers can add children
     * after it.
     */
    override fun insert(item: M): Completable = fromTask { database.child(item.uuid).setValue(mapper.toDTO(item)) }

    override fun insert(childPath: String, item: M): Completable =
        fromTask { database.child(childPath).child(item.uuid).setValue(mapper.toDTO(item)) }

    override fun insertAll(items: List<M>): Completable = Completable.merge(items.map { insert(it) })

    override fun insertAll(childPath: String, items: List<M>): Completable = Completable.merge(items.map { insert(childPath, it) })

    override fun getAll(): Observable<List<M>> = Observable.create { handleGetAll(database, it) }

    /**
     * uuid may be a nested path such as "<userUuid>/notifications".
     */
    override fun getAll(uuid: String): Observable<List<M>> = Observable.create { handleGetAll(database.child(uuid), it) }

    override val allOnce: Single<List<M>> get() = Single.create { handleGetAllOnce(database, it) }

    override fun getAllOnce(uuid: String): Single<List<M>> = Single.create { handleGetAllOnce(database.child(uuid), it) }

    override fun get(): Observable<M> = observe(database)

    override fun get(uuid: String): Observable<M> = observe(database.child(uuid))

    override fun getOnce(uuid: String): Single<M> = Single.create { emitter ->
        database.child(uuid).addListenerForSingleValueEvent(valueListener(emitter::tryOnError) { emitter.onSuccess(it.toItem()) })
    }

    override fun delete(uuid: String): Completable = fromTask { database.child(uuid).removeValue() }

    companion object {
        private val objectMapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }
}

/**
 * Runs Task callbacks on the thread that completes the task, so none waits for the main looper.
 */
internal val directExecutor = Executor { it.run() }

/**
 * Starts the task on subscription and completes or fails with it.
 */
internal fun <T> fromTask(start: () -> Task<T>): Completable = Completable.create { emitter ->
    start().addOnCompleteListener(directExecutor) { if (it.isSuccessful) emitter.onComplete() else emitter.tryOnError(it.exception!!) }
}

internal fun valueListener(onError: (Throwable) -> Unit, onData: (DataSnapshot) -> Unit) = object : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) = onData(snapshot)

    override fun onCancelled(error: DatabaseError) = onError(error.toException())
}
