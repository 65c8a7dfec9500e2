// Stand-in for Firebase Realtime Database: an in-memory tree in this process.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.introspect.Annotated
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.TreeMap

class FirebaseDatabase private constructor() {

    val reference: DatabaseReference
        get() = DatabaseReference(emptyList())

    /**
     * The path's characters are not checked here; the real getReference throws a DatabaseException
     * for '.', '#', '$', '[' or ']'.
     */
    fun getReference(path: String) = DatabaseReference(Tree.split(path))

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

/** What a query selects: order (null = by key), range (Unset = open) and limits (0 = none). */
internal data class Spec(
    val orderBy: List<String>? = null,
    val start: Any? = Unset,
    val end: Any? = Unset,
    val first: Int = 0,
    val last: Int = 0
)

internal object Unset

open class Query internal constructor(internal val path: List<String>, internal val spec: Spec) {

    open val ref: DatabaseReference
        get() = DatabaseReference(path)

    fun orderByChild(path: String) = Query(this.path, spec.copy(orderBy = Tree.split(path)))

    fun equalTo(value: String?) = Query(path, spec.copy(start = value, end = value))

    fun equalTo(value: Boolean) = Query(path, spec.copy(start = value, end = value))

    fun equalTo(value: Double) = Query(path, spec.copy(start = value, end = value))

    fun startAt(value: Double) = Query(path, spec.copy(start = value))

    fun endAt(value: Double) = Query(path, spec.copy(end = value))

    /**
     * Here a limit of 0 means no limit, and limitToFirst and limitToLast can both apply; the real
     * Query throws for a limit below 1 or for a second limit.
     */
    fun limitToFirst(limit: Int) = Query(path, spec.copy(first = limit))

    fun limitToLast(limit: Int) = Query(path, spec.copy(last = limit))

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener =
        listener.also { Tree.listen(this, it, false) }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = Tree.listen(this, listener, true)

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener =
        listener.also { Tree.listen(this, it, false) }

    /**
     * This drops the listener from every query it was added to, while the real SDK removes it only
     * from this query.
     */
    fun removeEventListener(listener: ValueEventListener) = Tree.unlisten(listener)

    fun removeEventListener(listener: ChildEventListener) = Tree.unlisten(listener)
}

/**
 * Writes finish at once, locally, and the data lasts only as long as the process; real write tasks
 * complete when the server confirms them.
 */
class DatabaseReference internal constructor(path: List<String>) : Query(path, Spec()) {

    override val ref: DatabaseReference
        get() = this

    val key: String?
        get() = path.lastOrNull()

    val parent: DatabaseReference?
        get() = if (path.isEmpty()) null else DatabaseReference(path.dropLast(1))

    fun child(pathString: String) = DatabaseReference(path + Tree.split(pathString))

    fun push() = DatabaseReference(path + Tree.pushKey())

    /** null (or an object with nothing in it) removes the node, like the real one. */
    fun setValue(value: Any?): Task<Void> = Tree.write(mapOf(path to Tree.toNode(value)))

    fun removeValue(): Task<Void> = setValue(null)

    /** Keys are paths relative to this node; all of them land before listeners hear of it. */
    fun updateChildren(update: Map<String, Any?>): Task<Void> =
        Tree.write(update.entries.associate { (path + Tree.split(it.key)) to Tree.toNode(it.value) })
}

/**
 * No security rules are checked here, so onCancelled is never called; the real SDK calls it when a
 * read is denied.
 */
interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildRemoved(snapshot: DataSnapshot)
    fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?)
    fun onCancelled(error: DatabaseError)
}

/** node is a tree node (never changed once built), so a snapshot keeps the data as it was when taken. */
class DataSnapshot internal constructor(val ref: DatabaseReference, private val node: Any?) {

    val key: String?
        get() = ref.key

    /** Fresh HashMaps (in child order) for objects, Long, Double, String or Boolean for leaves. */
    val value: Any?
        get() = Tree.export(node)

    fun <T> getValue(valueType: Class<T>): T? = Tree.fromNode(node, valueType)

    fun exists() = node != null

    val children: Iterable<DataSnapshot>
        get() = Tree.entries(node).map { DataSnapshot(ref.child(it.key), it.value) }

    val childrenCount: Long
        get() = Tree.entries(node).size.toLong()

    fun child(path: String) = DataSnapshot(ref.child(path), Tree.at(node, Tree.split(path)))

    fun hasChild(path: String) = Tree.at(node, Tree.split(path)) != null
}

class DatabaseError internal constructor(val code: Int, val message: String) {
    fun toException() = DatabaseException(message)
}

class DatabaseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

/**
 * This is filled in from this device's clock at write time; the real placeholder is resolved by
 * the server.
 */
object ServerValue {
    /** Replaced by the clock's millis when written. */
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}

/** The key a getter (or field) is stored under, instead of the name taken from the getter. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FIELD)
annotation class PropertyName(val value: String)

/** A getter left out when an object is written. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.FIELD)
annotation class Exclude

/**
 * The tree and its listeners. Nodes are Long, Double, String, Boolean or key-ordered maps that are
 * copied, never changed, on write, so snapshots share them safely across threads.
 */
internal object Tree {

    private class Registration(val query: Query, val listener: Any) {
        @Volatile var active = true
        var last: Any? = Unset
    }

    private var root: Any? = null
    private val registrations = ArrayList<Registration>()
    private val main by lazy { Handler(Looper.getMainLooper()) }
    private var pushCount = 0L
    private const val PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"

    /** Keys that are whole numbers come first, by number; then the rest as strings. */
    private val keyOrder = Comparator<String> { a, b ->
        val x = a.toIntOrNull()
        val y = b.toIntOrNull()
        when {
            x != null && y != null -> x.compareTo(y)
            x != null -> -1
            y != null -> 1
            else -> a.compareTo(b)
        }
    }

    /** Reading honours @PropertyName as well as jackson's own @JsonProperty. */
    private val mapper = ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .setAnnotationIntrospector(object : JacksonAnnotationIntrospector() {
            private fun name(a: Annotated) =
                a.getAnnotation(PropertyName::class.java)?.let { com.fasterxml.jackson.databind.PropertyName(it.value) }

            override fun findNameForSerialization(a: Annotated) = name(a) ?: super.findNameForSerialization(a)
            override fun findNameForDeserialization(a: Annotated) = name(a) ?: super.findNameForDeserialization(a)
        })

    fun split(path: String) = path.split('/').filter { it.isNotEmpty() }

    /** 8 characters of time, then a counter: unique in this process and sorted by creation. */
    @Synchronized
    fun pushKey(): String {
        fun encode(n: Long, length: Int) =
            (length - 1 downTo 0).joinToString("") { PUSH_CHARS[((n shr (6 * it)) and 63).toInt()].toString() }
        // The last 12 characters come from a per-process counter, while real push IDs make them
        // random, so two processes writing in the same millisecond can produce the same key.
        return encode(System.currentTimeMillis(), 8) + encode(pushCount++, 12)
    }

    fun at(node: Any?, path: List<String>): Any? =
        path.fold(node) { n, key -> (n as? Map<*, *>)?.get(key) }

    @Suppress("UNCHECKED_CAST")
    fun entries(node: Any?): Set<Map.Entry<String, Any?>> = (node as? Map<String, Any?>)?.entries ?: emptySet()

    /**
     * Children keyed 0, 1, 2… come back as maps here, while the real snapshot turns such
     * array-like children into a List.
     */
    fun export(node: Any?): Any? =
        if (node is Map<*, *>) node.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key as String to export(it.value) }
        else node

    fun <T> fromNode(node: Any?, type: Class<T>): T? {
        if (node == null) return null
        return try {
            mapper.convertValue(export(node), type)
        } catch (e: IllegalArgumentException) {
            throw DatabaseException("Can't convert ${node.javaClass.simpleName} to ${type.name}: ${e.message}", e)
        }
    }

    /** A value as the real SDK stores it: whole numbers Long, fractions Double, objects maps by key. */
    fun toNode(value: Any?): Any? = when (value) {
        // Arrays become index-keyed maps, and objects with no getters become null and so remove
        // the node; the real mapper throws a DatabaseException in both cases.
        null, is String, is Boolean -> value
        is Double, is Float -> (value as Number).toDouble().let { if (it == Math.rint(it) && Math.abs(it) < 9.0e18) it.toLong() else it }
        is Number -> value.toLong()
        is Enum<*> -> value.name
        is Map<*, *> ->
            if (value == ServerValue.TIMESTAMP) System.currentTimeMillis()
            else mapNode(value.entries.map { it.key.toString() to it.value })
        is Collection<*> -> mapNode(value.mapIndexed { i, item -> i.toString() to item })
        is Array<*> -> mapNode(value.mapIndexed { i, item -> i.toString() to item })
        else -> mapNode(value.javaClass.methods.filter(::isGetter).map { key(it) to it.invoke(value) })
    }

    private fun mapNode(entries: List<Pair<String, Any?>>): Map<String, Any?>? {
        val map = TreeMap<String, Any?>(keyOrder)
        for ((key, item) in entries) toNode(item)?.let { map[key] = it }
        return map.ifEmpty { null }
    }

    private fun isGetter(m: Method) =
        m.parameterCount == 0 && !Modifier.isStatic(m.modifiers) && m.declaringClass != Any::class.java &&
            !m.isAnnotationPresent(Exclude::class.java) &&
            (m.name.length > 3 && m.name.startsWith("get") ||
                m.name.length > 2 && m.name.startsWith("is") &&
                (m.returnType == Boolean::class.javaPrimitiveType || m.returnType == Boolean::class.javaObjectType))

    private fun key(m: Method) = m.getAnnotation(PropertyName::class.java)?.value
        ?: m.name.drop(if (m.name.startsWith("get")) 3 else 2).replaceFirstChar { it.lowercase() }

    @Synchronized
    fun write(changes: Map<List<String>, Any?>): Task<Void> {
        for ((path, node) in changes) root = setIn(root, path, node)
        for (r in registrations.toList()) deliver(r)
        return Tasks.forResult(null)
    }

    /** Copies the maps along the path; parents left empty vanish, like the real one. */
    private fun setIn(current: Any?, path: List<String>, node: Any?): Any? {
        if (path.isEmpty()) return node
        if (current !is Map<*, *> && node == null) return current
        val map = TreeMap<String, Any?>(keyOrder)
        entries(current).forEach { map[it.key] = it.value }
        val child = setIn(map[path[0]], path.subList(1, path.size), node)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.ifEmpty { null }
    }

    @Synchronized
    fun listen(query: Query, listener: Any, once: Boolean) {
        val r = Registration(query, listener)
        if (!once) registrations += r
        deliver(r)
    }

    @Synchronized
    fun unlisten(listener: Any) {
        registrations.removeAll { r -> (r.listener === listener).also { if (it) r.active = false } }
    }

    /** Sends what changed since the last delivery, on the main thread like the real SDK. */
    private fun deliver(r: Registration) {
        val node = evaluate(r.query)
        if (r.last == node) return
        val old = if (r.last === Unset) null else r.last
        r.last = node
        val ref = r.query.ref
        val events = ArrayList<() -> Unit>()
        // onChildMoved is never called here; the real SDK calls it when a child's sort position
        // changes.
        when (val l = r.listener) {
            is ValueEventListener -> DataSnapshot(ref, node).let { s -> events += { l.onDataChange(s) } }
            is ChildEventListener -> {
                val before = entries(old).associate { it.key to it.value }
                val after = entries(node).associate { it.key to it.value }
                for ((k, v) in before) if (k !in after) DataSnapshot(ref.child(k), v).let { s -> events += { l.onChildRemoved(s) } }
                var previous: String? = null
                for ((k, v) in after) {
                    val s = DataSnapshot(ref.child(k), v)
                    val p = previous
                    if (k !in before) events += { l.onChildAdded(s, p) }
                    else if (before[k] != v) events += { l.onChildChanged(s, p) }
                    previous = k
                }
            }
        }
        if (events.isNotEmpty()) main.post { if (r.active) events.forEach { it() } }
    }

    /** The node at the query's path, its children filtered, ordered and limited as the query says. */
    private fun evaluate(query: Query): Any? {
        val node = at(root, query.path)
        val spec = query.spec
        if (node !is Map<*, *> || spec == Spec()) return node
        val sortValue = { e: Map.Entry<String, Any?> -> spec.orderBy?.let { at(e.value, it) } }
        var list = entries(node)
            .filter { spec.start === Unset || compare(sortValue(it), spec.start) >= 0 }
            .filter { spec.end === Unset || compare(sortValue(it), spec.end) <= 0 }
            .sortedWith { a, b -> compare(sortValue(a), sortValue(b)).takeIf { it != 0 } ?: keyOrder.compare(a.key, b.key) }
        if (spec.first > 0) list = list.take(spec.first)
        if (spec.last > 0) list = list.takeLast(spec.last)
        return list.associateTo(LinkedHashMap<String, Any?>()) { it.key to it.value }.ifEmpty { null }
    }

    /** Nulls first, then false, true, numbers, strings, objects, like the real ordering. */
    private fun compare(a: Any?, b: Any?): Int {
        fun rank(v: Any?) = when (v) {
            null -> 0
            false -> 1
            true -> 2
            is Number -> 3
            is String -> 4
            else -> 5
        }
        val byRank = rank(a).compareTo(rank(b))
        return when {
            byRank != 0 -> byRank
            a is Number -> a.toDouble().compareTo((b as Number).toDouble())
            a is String -> a.compareTo(b as String)
            else -> 0
        }
    }
}
