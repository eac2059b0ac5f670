// Stand-in for the Firebase Realtime Database client: see FirebaseDatabase.kt.
package com.google.firebase.database

/** The data at one node, as it was when the snapshot was taken. */
class DataSnapshot internal constructor(val key: String?, val value: Any?) {

    fun child(path: String): DataSnapshot {
        var node: Any? = value
        val keys = path.split("/").filter { it.isNotEmpty() }
        for (k in keys) node = (node as? Map<*, *>)?.get(k)
        return DataSnapshot(keys.lastOrNull() ?: key, node)
    }

    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { (k, v) -> DataSnapshot(k.toString(), v) } ?: emptyList()
}
