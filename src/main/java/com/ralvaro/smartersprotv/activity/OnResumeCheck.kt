/*
 * Reads the passwords stored under the current user id through the activity's database handler and
 * writes the matching entry's values into the caller's refs, which the caller reads after the call
 * returns.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.utils.Common
import kotlin.jvm.internal.Ref

/**
 * Copies the user detail and password status of the first stored entry that equals username and
 * has a non-empty password. Other entries are ignored.
 */
fun DashboardTVActivity.onResumeCheck(
    username: String,
    usernameDB: Ref.ObjectRef<String>,
    passwordStatusRef: Ref.ObjectRef<String>
) {
    // A null context, user id or handler makes the !! throw. The catch then leaves both refs as
    // they were.
    try {
        val allPassword = context?.let {
            Common.getUserID(
                it
            )
        }?.let {
            liveStreamDBHandlerActivity?.getAllPassword(
                it
            )
        }!!
        // An empty list leaves both refs unchanged.
        if (allPassword.isNotEmpty()){
            for (s in allPassword) {
                if (s.userDetail == username){
                    if (s.userPassword.length != 0){
                        if (s.userDetail != null){
                            usernameDB.element = s.userDetail
                        }
                        // An empty or null status keeps whatever passwordStatusRef already held.
                        if (s.passwordStatus != null && s.passwordStatus.isNotEmpty() && s.passwordStatus.length != 0){
                            passwordStatusRef.element = s.passwordStatus
                        }
                        break
                    }
                }
            }

        }

    }
    catch (e: Exception){

    }
}
