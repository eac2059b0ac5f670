// Stand-in for the Firebase Realtime Database client: see FirebaseDatabase.kt.
package com.google.firebase.database

class DatabaseReference internal constructor(private val database: FirebaseDatabase, internal val path: List<String>) {

    interface CompletionListener {
        fun onComplete(error: DatabaseError?, ref: DatabaseReference)
    }

    val key: String?
        get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + pathString.split("/").filter { it.isNotEmpty() })

    fun updateChildren(update: Map<String, Any?>) = updateChildren(update, null)

    /**
     * Completion here always reports a null error; the Firebase client writes the whole update
     * atomically and may report failure.
     */
    fun updateChildren(update: Map<String, Any?>, listener: CompletionListener?) {
        for ((childPath, value) in update) database.write(child(childPath).path, value)
        complete(listener)
    }

    fun removeValue(listener: CompletionListener?) {
        database.write(path, null)
        complete(listener)
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(this, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.stopListening(listener)

    private fun complete(listener: CompletionListener?) {
        if (listener != null) database.onMainThread { listener.onComplete(null, this) }
    }
}
