// Stand-in for Firebase's DatabaseReference: writes go straight into the in-memory tree.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import java.util.UUID

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) : Query(database, path) {

    fun child(pathString: String) = DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    /** A new child with a generated key that sorts after the earlier ones. */
    fun push() = child("%013d-%s".format(System.currentTimeMillis(), UUID.randomUUID().toString().take(8)))

    fun setValue(value: Any?): Task<Void> = synchronized(database) {
        @Suppress("UNCHECKED_CAST")
        val parent = DatabaseReference(database, path.dropLast(1)).node(true) as MutableMap<String, Any?>
        val plain = value?.let { FirebaseDatabase.plain(Gson().toJsonTree(it)) }
        if (plain == null) parent.remove(path.last()) else parent[path.last()] = plain
        // The task is already complete, whereas Firebase completes it once the server confirms the
        // write.
        Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> = setValue(null)
}
