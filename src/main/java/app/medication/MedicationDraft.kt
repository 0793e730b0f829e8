/*
 * Groups the inputs for a medication plan: name, dosage note, time slots, meal timing, units per
 * dose and units remaining.
 */
package app.medication

import com.dalladex.zoomlens.data.medication.MealTiming
import com.dalladex.zoomlens.data.medication.MedicationSlot

data class MedicationDraft(
    val name: String,
    val dosageNote: String,
    val slots: List<MedicationSlot>,
    val mealTiming: MealTiming,
    val doseUnitsPerTime: Int,
    val remainingUnits: Int
)
