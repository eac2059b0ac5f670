package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.utils.Common
import kotlin.jvm.internal.Ref

/**
 * Sets usernameDB to a stored user detail containing username that has a non-empty password. If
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
            // This is a substring match, so a longer stored name that contains username also
            // matches. The last match wins.
            if (s.userDetail.contains(username)){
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
