package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.utils.Common
import kotlin.jvm.internal.Ref

/**
 * Sets usernameDB to a stored user detail equal to username that has a non-empty password. If
 * none matches, it fills parentalPasswordSkipStatus for the current user. Any exception leaves
 * both refs unchanged.
 */
fun DashboardTVActivity.hideShimmerCheck(
    username: String,
    usernameDB: Ref.ObjectRef<String>,
    parentalPasswordSkipStatus: Ref.BooleanRef
) {
    try {
        for (s in context?.let { Common.getUserID(it) }?.let {
            liveStreamDBHandlerActivity?.getAllPassword(
                it
            )
        }!!) {
            // The stored name must equal username. The last match wins.
            if (s.userDetail == username){
                if (s.userPassword.length != 0){
                    if (s.userDetail != null){
                        usernameDB.element = s.userDetail
                    }
                }
            }
        }

        if (usernameDB.element == "" && usernameDB.element.length == 0){
            context?.let { Common.getUserID(it) }?.let {
                parentalPasswordSkipStatus.element = liveStreamDBHandlerActivity?.getParentalPasswordSkipStatus(
                    it
                )!!
            }
        }

    }
    catch (e: Exception){

    }
}
