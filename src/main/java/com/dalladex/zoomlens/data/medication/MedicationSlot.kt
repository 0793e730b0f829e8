/*
 * Four fixed daily dose slots, each with an ordinal index, label and clock time.
 */
package com.dalladex.zoomlens.data.medication

enum class MedicationSlot(val index: Int, val label: String, val time: String) {
    MORNING(0, "早间", "07:30"),
    NOON(1, "午间", "12:00"),
    EVENING(2, "晚间", "18:30"),
    BEDTIME(3, "睡前", "21:30"),
}
