// Stand-in for Firebase's DataSnapshot: a copy-free view of one node of the in-memory tree.
package com.google.firebase.database

import com.google.gson.Gson

class DataSnapshot internal constructor(val key: String?, val value: Any?) {

    private val map get() = value as? Map<*, *> ?: emptyMap<String, Any?>()

    fun child(path: String): DataSnapshot = path.split('/').fold(this) { s, k -> DataSnapshot(k, s.map[k]) }

    val children: Iterable<DataSnapshot> get() = map.map { (k, v) -> DataSnapshot(k as String, v) }

    fun hasChild(path: String) = child(path).value != null

    /**
     * Converts through Gson, not Firebase's own class mapper.
     */
    fun <T> getValue(valueType: Class<T>): T? = value?.let { Gson().run { fromJson(toJsonTree(it), valueType) } }
}
