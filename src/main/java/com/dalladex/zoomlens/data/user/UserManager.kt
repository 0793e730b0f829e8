/*
 * The signed-in user (token, nickname, phone), kept in the "user_prefs" preferences of the app
 * context that StorageManager holds. Without that context nobody is signed in.
 */
package com.dalladex.zoomlens.data.user

import android.content.Context
import android.content.SharedPreferences
import com.dalladex.zoomlens.core.storage.StorageManager

object UserManager {
    private val prefs: SharedPreferences?
        get() = StorageManager.appContext?.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)

    fun isLoggedIn(): Boolean = !prefs?.getString("token", null).isNullOrEmpty()

    fun getNickname(): String? = prefs?.getString("nickname", null)

    fun getPhone(): String? = prefs?.getString("phone", null)

    fun login(token: String, nickname: String, phone: String) {
        prefs?.edit()?.putString("token", token)?.putString("nickname", nickname)?.putString("phone", phone)?.apply()
    }

    fun logout() {
        prefs?.edit()?.clear()?.apply()
    }
}
