/*
 * Reads and writes app settings in the private SharedPreferences file app_data. Each getInstance
 * call builds a new wrapper, but all wrappers use the same file, so a value written through one is
 * read by the others. The account, password, token and userInfo setters all go through put.
 */
package com.utils

import android.content.Context
import android.content.SharedPreferences

class PreferenceHelper private constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        // Booleans keep their type; anything else is stored as its toString, so numbers come back
        // as strings.
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value?.toString())
        // apply updates memory at once and writes to disk in the background.
        editor.apply()
    }

    /**
     * Falls back to default when the key is missing or the stored string is null.
     */
    fun getString(key: String, default: String): String = prefs.getString(key, default) ?: default

    fun setAccount(account: String?) = put("account", account)

    fun setPassword(password: String?) = put("password", password)

    fun setToken(token: String?) = put("token", token)

    fun getToken(): String = getString("token", "")

    fun setUserInfo(userInfo: String?) = put("userInfo", userInfo)

    companion object {
        fun getInstance(context: Context): PreferenceHelper = PreferenceHelper(context)
    }
}
