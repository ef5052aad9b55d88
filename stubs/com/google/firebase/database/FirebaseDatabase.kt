// Stand-in for the Firebase Realtime Database client and server: one in-memory tree, filled from the
// JSON file that the setting firebase.data names (stubs/seed.json by default).
package com.google.firebase.database

import cloud.fensalin.ygi.lecturer.Constants
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File
import java.util.TreeMap

class FirebaseDatabase private constructor() {
    internal val root: MutableMap<String, Any?> = newNode()

    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    fun getReference(path: String) = DatabaseReference(this, path.split('/').filter { it.isNotEmpty() })

    companion object {
        private var instance: FirebaseDatabase? = null

        @JvmStatic
        @Synchronized
        fun getInstance() = instance ?: reload()

        /** Drops every write and reads the seed file again. */
        @Synchronized
        fun reload(): FirebaseDatabase {
            val text = File(System.getProperty("firebase.data", "stubs/seed.json")).readText()
                .replace("{server}/", Constants.SERVER_URL)
            return FirebaseDatabase().also {
                @Suppress("UNCHECKED_CAST")
                it.root.putAll(plain(JsonParser().parse(text)) as Map<String, Any?>)
                instance = it
            }
        }

        /** Firebase orders keys that are whole numbers first, by value, then the others as text. */
        internal fun newNode(): MutableMap<String, Any?> = TreeMap(compareBy<String>({ it.toLongOrNull() == null }, { it.toLongOrNull() }, { it }))

        /** JSON as Firebase hands values back: maps, String, Boolean, whole numbers as Long, others as Double. */
        internal fun plain(json: JsonElement): Any? = when {
            json.isJsonObject -> newNode().also { node -> json.asJsonObject.entrySet().forEach { (k, v) -> plain(v)?.let { node[k] = it } } }
            // Arrays stay maps keyed by index, whereas Firebase hands back mostly filled
            // integer-keyed children as a List.
            json.isJsonArray -> newNode().also { node -> json.asJsonArray.forEachIndexed { i, v -> plain(v)?.let { node["$i"] = it } } }
            json.isJsonNull -> null
            json.asJsonPrimitive.isBoolean -> json.asBoolean
            json.asJsonPrimitive.isString -> json.asString
            json.asDouble % 1.0 == 0.0 -> json.asLong
            else -> json.asDouble
        }
    }
}
