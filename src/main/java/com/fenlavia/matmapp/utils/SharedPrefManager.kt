/*
 * Keeps the signed-in user's details, an auth status and token, and a first-install flag in
 * Android SharedPreferences, and reads them back as User and AuthDetails objects. One instance
 * from getInstance stores its Context in the companion, and every getter and setter opens a
 * preferences file through it. Login data lives in one file and the intro flag in another, so
 * logout clears login data without touching the intro flag.
 */
package com.fenlavia.matmapp.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.fenlavia.matmapp.activities.LoginActivity
import com.fenlavia.matmapp.models.AuthDetails
import com.fenlavia.matmapp.models.User

/**
 * The constructor is private, so getInstance is the only way to build one.
 */
class SharedPrefManager private constructor(context: Context) {
    /*
        All LocalStorage related Operations are Handled through this Class
     */
    init {
        // Every method reads this shared ctx, so nothing works until getInstance has run once.
        Companion.ctx = context
    }

    /**
     * Logged-in state comes from the mobile key, not KEY_LOGIN_STATUS, so a user saved with a null
     * mobile reads as logged out.
     */
    val isLoggedIn: Boolean
        get() {
            val sharedPreferences = ctx?.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
            return sharedPreferences?.getString(KEY_MOBILE, null) != null
        }

    /**
     * Keys that were never written come back as defaults: false status, userId -1, null strings,
     * and 0 for beId and beTypeId.
     */
    val user: User
        get() {
            val sharedPreferences = ctx?.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)

            return User(
                    sharedPreferences!!.getBoolean(KEY_LOGIN_STATUS, false),
                    sharedPreferences.getLong(KEY_USERID, -1),
                    sharedPreferences.getString(KEY_MOBILE, null),
                    sharedPreferences.getString(KEY_EMAIL, null),
                    sharedPreferences.getString(KEY_ACCESS_TOKEN, null),
                    sharedPreferences.getString(KEY_USER_NAME, null),
                    sharedPreferences.getLong(KEY_BE_ID, 0),
                    sharedPreferences.getInt(KEY_BE_TYPE_ID, 0)
            )
        }

    /**
     * Reads the separate intro file, so the value survives logout; it is false until introInfo is
     * called.
     */
    val introInfoAval: Boolean
        get() {
            val sharedPreferences = ctx?.getSharedPreferences(SHARED_PREF_NAME_INTRO, Context.MODE_PRIVATE)
            return sharedPreferences!!.getBoolean(KEY_INTRO, false)
        }

    val fetchAuthDtls: AuthDetails
        get() {
            val sharedPreferences = ctx?.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
            return AuthDetails(
                    sharedPreferences!!.getBoolean(KEY_LOGIN_STATUS, false),
                    sharedPreferences.getString(KEY_LOGIN_TOKEN, null))
        }

    /**
     * KEY_LOGIN_STATUS is shared with userLogin, so whichever of the two writes last sets the
     * status both getters return.
     */
    fun putAuthDtls(auth: AuthDetails) {
        //this method will store the login status and login token
        val sharedPreferences = ctx?.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        // auth.loginStatus must be non-null, or the !! throws before anything is saved.
        editor?.putBoolean(KEY_LOGIN_STATUS, auth.loginStatus!!)
        editor?.putString(KEY_LOGIN_TOKEN, auth.loginToken)
        editor?.apply()
    }

    /**
     * Overwrites each user key; apply() saves asynchronously, though later reads through the same
     * preferences see the new values.
     */
    fun userLogin(user: User) {
        //this method will login the user
        val sharedPreferences = ctx?.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        editor?.putBoolean(KEY_LOGIN_STATUS, user.loginStatus)
        editor?.putLong(KEY_USERID, user.userId)
        editor?.putString(KEY_MOBILE, user.mobile)
        editor?.putString(KEY_EMAIL, user.email)
        editor?.putString(KEY_ACCESS_TOKEN, user.accessToken)
        editor?.putString(KEY_USER_NAME, user.userName)
        editor?.putLong(KEY_BE_ID, user.beId)
        editor?.putInt(KEY_BE_TYPE_ID, user.beTypeId)
        editor?.apply()
    }

    fun introInfo(isFirstTime: Boolean) {
        //this method will store the First Time Install flag
        val sharedPreferences = ctx?.getSharedPreferences(SHARED_PREF_NAME_INTRO, Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        editor?.putBoolean(KEY_INTRO, isFirstTime)
        editor?.apply()
    }

    /**
     * Clears only the main file, which removes the user, auth status and token together, and then
     * opens LoginActivity.
     */
    fun logout() {
        //this method will logout the current user
        val sharedPreferences = ctx?.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        editor?.clear()
        editor?.apply()
        ctx?.startActivity(Intent(ctx, LoginActivity::class.java))
    }

    companion object {

        private var mInstance: SharedPrefManager? = null
        private var ctx: Context? = null

        private val SHARED_PREF_NAME = "emeraldSharedPref"
        private val SHARED_PREF_NAME_INTRO = "emeraldSharedPrefIntro"
        private val KEY_INTRO = "isFirstTimeInstall"
        private val KEY_LOGIN_STATUS = "loginStatus"
        private val KEY_USERID = "userid"
        private val KEY_EMAIL = "email"
        private val KEY_USER_NAME = "userName"
        private val KEY_MOBILE = "mobile"
        private val KEY_ACCESS_TOKEN = "accessToken"
        private val KEY_LOGIN_TOKEN = "loginToken"
        private val KEY_BE_ID = "beId"
        private val KEY_BE_TYPE_ID = "beTypeId"

        /**
         * Synchronized so concurrent first calls build one instance; the first caller's context is
         * kept and later context arguments are ignored.
         */
        @Synchronized
        fun getInstance(context: Context): SharedPrefManager {
            if (mInstance == null) {
                mInstance = SharedPrefManager(context)
            }
            return mInstance as SharedPrefManager
        }
    }
}
