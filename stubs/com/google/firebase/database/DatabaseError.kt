// Stand-in for the Firebase Realtime Database client: see FirebaseDatabase.kt.
package com.google.firebase.database

class DatabaseError internal constructor(val message: String)
