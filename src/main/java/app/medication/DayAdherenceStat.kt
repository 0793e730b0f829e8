/*
 * Stores one day's expected and completed dose counts and derives an adherence percentage from
 * them.
 */
package app.medication

import medication.MedicationUtils

data class DayAdherenceStat(
    val dateKey: String,
    val shortLabel: String,
    val expectedCount: Int,
    val completedCount: Int
) {
    /**
     * Zero or negative expected gives 0. Otherwise the value is truncated and clamped, so 2 of 3
     * gives 66 and 5 of 4 gives 100.
     */
    val adherencePercent: Int
        get() = if (expectedCount <= 0) 0 else MedicationUtils.clamp((completedCount * 100f / expectedCount).toInt(), 0, 100)
}
