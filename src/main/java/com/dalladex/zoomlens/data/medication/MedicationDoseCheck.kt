/*
 * Records that one plan's dose for one slot was taken on a given date key. It also rebuilds such
 * records from stored JSON objects. deductedUnits is the stock the check-in took, or null for a
 * record stored without it.
 */
package com.dalladex.zoomlens.data.medication

import org.json.JSONObject

data class MedicationDoseCheck(
    val dateKey: String,
    val planId: String,
    val slot: MedicationSlot,
    val takenAt: Long,
    val deductedUnits: Int? = null
) {
    object DoseCheckParser {
        fun parse(obj: JSONObject): MedicationDoseCheck {
            return MedicationDoseCheck(
                dateKey = obj.optString("dateKey"),
                planId = obj.optString("planId"),
                slot = MedicationSlot.values().firstOrNull { it.name == obj.optString("slot") }
                    ?: MedicationSlot.MORNING,
                takenAt = obj.optLong("takenAt", 0L),
                deductedUnits = if (obj.has("deductedUnits")) obj.optInt("deductedUnits") else null
            )
        }
    }
}
