/*
 * Keeps each subclass's in-memory map from string keys to values and mirrors it to
 * SharedPreferences as one JSON string under the cache key. Get, set, put and clear touch only
 * memory. saveLocal writes the whole map, loadLocal replaces memory with the stored map when one
 * is found, and clearLocal empties both memory and storage. Loading requires a concrete subclass
 * that names its value type as the generic argument.
 */
package com.brarora.androidapp.krush.util.brisk.cache

import android.content.Context
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class SharedPrefsCache<T>(
  private val cacheKey: String
) {

  private val cache = HashMap<String, T>()

  operator fun get(key: String): T? {
    return cache[key]
  }

  operator fun set(key: String, value: T) {
    return put(key, value)
  }

  fun clear() {
    cache.clear()
  }

  fun put(key: String, value: T) {
    cache[key] = value
  }

  fun saveLocal() {
    saveMap(cacheKey, cache)
  }

  /**
   * Returns null and leaves memory untouched when nothing usable is stored. Otherwise memory ends
   * up holding exactly the loaded entries.
   */
  fun loadLocal(): Map<String, T>? {
    val loadMap = loadMap(cacheKey)
    loadMap?.let {
      cache.clear()
      cache.putAll(it)
    }
    return loadMap
  }

  fun clearLocal() {
    cache.clear()
    saveLocal()
  }

  private fun saveMap(mapKey: String, inputMap: Map<String, T>, context: Context = BaseApplication.appContext) {
    try {
      val pSharedPref = context.getSharedPreferences("moodbites-shared-prefs", Context.MODE_PRIVATE)
      val objectMapper = ObjectMapper()
      val jsonObject: String = objectMapper.writeValueAsString(inputMap)
      // Any serialization or storage failure is swallowed, so a failed save leaves the previously
      // stored value in place.
      pSharedPref.edit().remove(mapKey).putString(mapKey, jsonObject).apply()
    } catch (e: Exception) {
    }
  }

  @Suppress("UNCHECKED_CAST")
  private fun loadMap(mapKey: String, context: Context = BaseApplication.appContext): Map<String, T>? {
    val pSharedPref = context.getSharedPreferences("moodbites-shared-prefs", Context.MODE_PRIVATE)
    try {
      // A missing entry defaults to an empty JSON object, which parses to an empty map rather than
      // null.
      val jsonString: String? = pSharedPref.getString(mapKey, JSONObject().toString())
      if (jsonString.isNullOrBlank()) return null
      val token: Type = object : TypeToken<HashMap<String, T>>() {}.type
      // Because T is erased, Gson produces untyped maps and primitives here. The Jackson
      // conversion below turns each of them into valueClass.
      val tmpMap: HashMap<String, T> = Gson().fromJson(jsonString, token)
      // The concrete subclass's type argument tells which class to convert each stored value into
      val type: ParameterizedType = javaClass.genericSuperclass as ParameterizedType
      val valueClass = type.actualTypeArguments[0] as Class<T>
      val entry: MutableMap<String, T> = mutableMapOf()
      // Unknown names are skipped: saving also writes framework getters (Parcelable's stability
      // under Robolectric), which the value classes do not declare.
      val reader = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
      tmpMap.forEach { entry[it.key] = reader.convertValue(it.value, valueClass) }
      return entry
    } catch (e: JSONException) {
      return null
    }
  }
}
