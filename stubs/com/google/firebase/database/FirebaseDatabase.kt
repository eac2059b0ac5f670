// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
// no registry here serves: one in-memory tree per process. Listeners and completion listeners are
// called on the main thread with the data really stored. Only the members this project calls.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

class FirebaseDatabase private constructor() {
    private val root = HashMap<String, Any?>()
    private val listeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    @Synchronized
    internal fun read(path: List<String>): Any? {
        var node: Any? = root
        for (key in path) node = (node as? Map<*, *>)?.get(key)
        return copy(node)
    }

    /** Writes [value] at [path] (null removes it) and tells the listeners whose data changed. */
    @Synchronized
    internal fun write(path: List<String>, value: Any?) {
        if (path.isEmpty()) {
            root.clear()
            (value as? Map<*, *>)?.forEach { (k, v) -> root[k.toString()] = copy(v) }
        } else {
            // chain[i] is the node at path.take(i)
            val chain = arrayListOf<MutableMap<String, Any?>>(root)
            for (key in path.dropLast(1)) {
                val node = chain.last()
                @Suppress("UNCHECKED_CAST")
                chain.add(node[key] as? MutableMap<String, Any?> ?: HashMap<String, Any?>().also { node[key] = it })
            }
            if (value == null) chain.last().remove(path.last()) else chain.last()[path.last()] = copy(value)
            // A node left without children no longer exists
            for (i in chain.size - 1 downTo 1) {
                if (chain[i].isNotEmpty()) break
                chain[i - 1].remove(path[i - 1])
            }
        }
        for ((ref, listener) in listeners.toList()) {
            val p = ref.path
            if (p.take(path.size) == path || path.take(p.size) == p) notify(ref, listener)
        }
    }

    @Synchronized
    internal fun listen(ref: DatabaseReference, listener: ValueEventListener) {
        listeners.add(ref to listener)
        notify(ref, listener)
    }

    @Synchronized
    internal fun stopListening(listener: ValueEventListener) {
        listeners.removeAll { it.second === listener }
    }

    private fun notify(ref: DatabaseReference, listener: ValueEventListener) {
        val snapshot = DataSnapshot(ref.key, read(ref.path))
        onMainThread { listener.onDataChange(snapshot) }
    }

    private fun copy(value: Any?): Any? =
        if (value is Map<*, *>) HashMap<String, Any?>().also { m -> value.forEach { (k, v) -> m[k.toString()] = copy(v) } }
        else value

    internal fun onMainThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        private val instance = FirebaseDatabase()

        /**
         * Needs no FirebaseApp, unlike the real getInstance, which throws without one.
         */
        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
