/*
 * Blood pressure records, newest first, kept as a JSON array in the "health_prefs" preferences of
 * the app context that StorageManager holds.
 */
package com.dalladex.zoomlens.data.health

import android.content.Context
import com.dalladex.zoomlens.core.storage.StorageManager
import org.json.JSONArray
import org.json.JSONObject

object BloodPressureManager {

    data class BloodPressureRecord(val systolic: Int, val diastolic: Int, val pulse: Int, val time: Long)

    private val prefs get() = StorageManager.appContext?.getSharedPreferences("health_prefs", Context.MODE_PRIVATE)

    fun createRecord(systolic: Int, diastolic: Int, pulse: Int): BloodPressureRecord =
        BloodPressureRecord(systolic, diastolic, pulse, System.currentTimeMillis())

    fun saveRecord(record: BloodPressureRecord) {
        val arr = JSONArray()
        (listOf(record) + getRecords()).forEach {
            arr.put(JSONObject().put("systolic", it.systolic).put("diastolic", it.diastolic).put("pulse", it.pulse).put("time", it.time))
        }
        prefs?.edit()?.putString("blood_pressure", arr.toString())?.apply()
    }

    fun getRecords(): List<BloodPressureRecord> {
        val arr = JSONArray(prefs?.getString("blood_pressure", "[]") ?: "[]")
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            BloodPressureRecord(o.getInt("systolic"), o.getInt("diastolic"), o.getInt("pulse"), o.getLong("time"))
        }
    }
}
