/*
 * Holds one plan's dose slot for a day, whether and when it was taken, and its estimated days of
 * stock left with a low-stock flag.
 */
package app.medication

import com.dalladex.zoomlens.data.medication.MedicationPlanItem
import com.dalladex.zoomlens.data.medication.MedicationSlot

data class DailySlotTask(
    val plan: MedicationPlanItem,
    val slot: MedicationSlot,
    val taken: Boolean,
    val takenAt: Long?,
    val estimatedDaysLeft: Int,
    val isLowStock: Boolean
)
