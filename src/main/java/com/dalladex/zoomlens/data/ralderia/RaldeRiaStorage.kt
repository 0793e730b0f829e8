/*
 * Keeps the drug records as one JSON array in the "ralderia_records" preferences, newest first.
 * Until init runs, there are no records and changes are dropped.
 */
package com.dalladex.zoomlens.data.ralderia

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

object RaldeRiaStorage {
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("ralderia_records", Context.MODE_PRIVATE)
    }

    @get:JvmName("readRecords")
    val records: List<RaldeRia>
        get() {
            val arr = JSONArray(prefs?.getString("records", "[]") ?: "[]")
            return (0 until arr.length()).map { i ->
                val obj = arr.getJSONObject(i)
                RaldeRia(obj.optString("id"), obj.optString("text"), obj.optLong("createdAt"))
            }
        }

    fun getRecords(): List<RaldeRia> = records

    fun addRecord(record: RaldeRia) = save(listOf(record) + records)

    fun deleteRecord(record: RaldeRia) = save(records.filter { it.id != record.id })

    fun clear() = save(emptyList())

    private fun save(list: List<RaldeRia>) {
        val arr = JSONArray()
        list.forEach { arr.put(JSONObject().put("id", it.id).put("text", it.text).put("createdAt", it.createdAt)) }
        prefs?.edit()?.putString("records", arr.toString())?.apply()
    }
}
