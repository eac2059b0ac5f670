/*
 * Keeps saved login profiles in a SQLite file separate from the catalogue. Each profile gets an
 * AUTOINCREMENT id, which insert returns and which lookups and deletes use.
 */
package com.ralvaro.smartersprotv.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ralvaro.smartersprotv.model.MultiUserDBModel

/**
 * The saved users (playlists).
 */
class MultiUserDBHandler(context: Context) : SQLiteOpenHelper(context, "multi_user.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, username TEXT, " +
                "password TEXT, server_url TEXT, full_url TEXT, type TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** The id of the saved user with these credentials on this server, or -1. */
    fun getAutoIdLoggedInUser(name: String?, username: String?, password: String?, serverUrl: String?, type: String, fullUrl: String?): Int {
        // name and fullUrl are accepted but not matched. Null values are compared as empty
        // strings, so they never match columns stored as NULL. When several rows match, the first
        // one returned wins.
        readableDatabase.rawQuery(
            "SELECT id FROM users WHERE username = ? AND password = ? AND server_url = ? AND type = ?",
            arrayOf(username ?: "", password ?: "", serverUrl ?: "", type)
        ).use { return if (it.moveToFirst()) it.getInt(0) else -1 }
    }

    /** Saves the user and returns its id. */
    fun addMultiUserAPI(user: MultiUserDBModel): Int = writableDatabase.insert("users", null, ContentValues().apply {
        // The returned id is the row id from insert, or -1 if the insert failed.
        put("name", user.name); put("username", user.username); put("password", user.password)
        // magportal is stored as server_url and magportal2 as full_url.
        put("server_url", user.magportal); put("full_url", user.magportal2); put("type", user.type)
    }).toInt()

    fun getAllUsersAPI(): ArrayList<MultiUserDBModel> {
        val list = ArrayList<MultiUserDBModel>()
        readableDatabase.rawQuery("SELECT * FROM users", null).use {
            // Columns are read by position, which relies on onCreate's order: id, name, username,
            // password, server_url, full_url, type.
            while (it.moveToNext()) list.add(
                MultiUserDBModel(it.getInt(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4), it.getString(5), it.getString(6))
            )
        }
        return list
    }

    fun deleteUserAPI(id: Int) {
        // Deleting an id that does not exist changes nothing.
        writableDatabase.delete("users", "id = ?", arrayOf(id.toString()))
    }
}
