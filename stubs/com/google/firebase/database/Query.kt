// Stand-in for Firebase's Query: a path into the in-memory tree of FirebaseDatabase.
package com.google.firebase.database

open class Query internal constructor(internal val database: FirebaseDatabase, internal val path: List<String>) {

    /** Children always come back in key order here. */
    fun orderByKey(): Query = this

    internal fun snapshot(): DataSnapshot = synchronized(database) { DataSnapshot(path.lastOrNull(), node(false)) }

    @Suppress("UNCHECKED_CAST")
    internal fun node(create: Boolean): Any? = path.fold(database.root as Any?) { node, key ->
        val map = node as? MutableMap<String, Any?> ?: return null
        if (create && map[key] !is Map<*, *>) map[key] = FirebaseDatabase.newNode()
        map[key]
    }
}
