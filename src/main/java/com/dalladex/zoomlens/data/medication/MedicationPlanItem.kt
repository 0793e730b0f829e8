/*
 * Describes one medication plan: its daily slots, meal timing, units per dose, stock on hand and
 * sync status. It is rebuilt from stored JSON by a lenient parser, so absent or unrecognized
 * values get defaults instead of raising errors.
 */
package com.dalladex.zoomlens.data.medication

import org.json.JSONArray
import org.json.JSONObject

data class MedicationPlanItem(
    val id: String,
    val name: String,
    val dosageNote: String,
    val slots: List<MedicationSlot>,
    val mealTiming: MealTiming,
    val doseUnitsPerTime: Int,
    val remainingUnits: Int,
    val lowStockThresholdDays: Int,
    val active: Boolean,
    val createdAt: Long,
    val syncState: SyncState,
    val syncReceiptId: String,
    val lastSyncTime: Long
) {
    object PlanItemParser {
        fun parse(obj: JSONObject): MedicationPlanItem {
            // A missing or non-array slots entry is treated as empty, which later turns into a
            // single MORNING slot.
            val slotsArr = obj.optJSONArray("slots") ?: JSONArray()
            val slots = mutableListOf<MedicationSlot>()
            for (s in 0 until slotsArr.length()) {
                val slotName = slotsArr.optString(s)
                // An unrecognized name becomes MORNING instead of being dropped, so ["X","NOON"]
                // parses as [MORNING, NOON]; duplicates are kept.
                slots.add(MedicationSlot.values().firstOrNull { it.name == slotName } ?: MedicationSlot.MORNING)
            }
            // Numbers are clamped: a stored doseUnitsPerTime of 0 or -2 becomes 1, a negative
            // remainingUnits becomes 0, and lowStockThresholdDays defaults to 5 and is at least 1.
            // An absent mealTiming becomes AFTER_MEAL, and an absent syncState becomes PENDING.
            return MedicationPlanItem(
                id = obj.optString("id"),
                name = obj.optString("name"),
                dosageNote = obj.optString("dosageNote"),
                slots = if (slots.isEmpty()) listOf(MedicationSlot.MORNING) else slots,
                mealTiming = MealTiming.values().firstOrNull { it.name == obj.optString("mealTiming") } ?: MealTiming.AFTER_MEAL,
                doseUnitsPerTime = obj.optInt("doseUnitsPerTime", 1).coerceAtLeast(1),
                remainingUnits = obj.optInt("remainingUnits", 0).coerceAtLeast(0),
                lowStockThresholdDays = obj.optInt("lowStockThresholdDays", 5).coerceAtLeast(1),
                active = obj.optBoolean("active", true),
                createdAt = obj.optLong("createdAt", 0L),
                syncState = SyncState.values().firstOrNull { it.name == obj.optString("syncState") } ?: SyncState.PENDING,
                syncReceiptId = obj.optString("syncReceiptId", ""),
                lastSyncTime = obj.optLong("lastSyncTime", 0L)
            )
        }
    }
}
