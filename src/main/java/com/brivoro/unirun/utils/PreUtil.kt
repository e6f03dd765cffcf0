/*
 * Wraps one named SharedPreferences file so callers read and write values by key through a single
 * generic API. setValue picks the typed put method from the value's runtime type and stores
 * anything else as Jackson JSON. getValue mirrors this by switching on the requested KClass. Both
 * the preferences handle and the ObjectMapper are created lazily on first use, so the application
 * instance must exist by then. getUser and getStandard read fixed keys from their own preference
 * files.
 */
package com.brivoro.unirun.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.RunStandard
import com.brivoro.unirun.entities.User
import java.io.IOException
import kotlin.reflect.KClass

class PreUtil(preName: String) {
    private val prefs: SharedPreferences by lazy {
        UnirunApplication.instance()
            .getSharedPreferences(preName, Context.MODE_PRIVATE)
    }

    private val mapper by lazy {
        ObjectMapper()
    }

    /**
     * def is used only when it casts to the requested type; otherwise 0, an empty string or false
     * is used. For JSON-stored types def is ignored, and an absent or empty key yields null.
     */
    fun <T> getValue(key: String, tClass: KClass<*>, def: Any?): T = when (tClass) {
        Long::class -> prefs.getLong(key, def as? Long ?: 0L)
        String::class -> prefs.getString(key, def as? String ?: "")
        Int::class -> prefs.getInt(key, def as? Int ?: 0)
        Boolean::class -> prefs.getBoolean(key, def as? Boolean ?: false)
        Float::class -> prefs.getFloat(key, def as? Float ?: 0f)
        // Any other type is stored as JSON
        else -> getObj(key, tClass.java)
    } as T

    private fun <T> getObj(key: String, clazz: Class<T>): T? {
        val json = prefs.getString(key, "")
        return if (!TextUtils.isEmpty(json)) {
            mapper.readValue(json, clazz)
        } else null
    }

    @Throws(IOException::class)
    fun <T> getList(key: String, type: TypeReference<T>): T {
        return mapper.readValue<T>(prefs.getString(key, ""), type)
    }

    fun <T> setValue(key: String, value: T) = prefs.edit().apply {
        when (value) {
            is Long -> putLong(key, value)
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            else -> putString(key, mapper.writeValueAsString(value))
        }
    }.apply()

    fun removeKey(key: String) {
        prefs.edit().remove(key).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    fun getUser(): User? {
        return PreUtil("sp_name_user")
            .getValue("sp_user", User::class, null)
    }

    fun getStandard(): RunStandard? {
        return PreUtil("sp_name_app")
            .getValue("sp_app_runstandard", RunStandard::class, null)
    }
}
