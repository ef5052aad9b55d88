// Stand-in for RxFirebase's database calls, over the FirebaseDatabase stand-in.
package com.androidhuman.rxfirebase2.database

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import io.reactivex.Completable
import io.reactivex.Single

object RxFirebaseDatabase {
    /**
     * Reads the in-memory tree synchronously on the subscribing thread, unlike RxFirebase, which
     * waits for a Firebase listener callback.
     */
    @JvmStatic
    fun data(query: Query): Single<DataSnapshot> = Single.fromCallable { query.snapshot() }

    @JvmStatic
    fun setValue(ref: DatabaseReference, value: Any): Completable = Completable.fromAction { ref.setValue(value) }

    @JvmStatic
    fun removeValue(ref: DatabaseReference): Completable = Completable.fromAction { ref.removeValue() }
}
