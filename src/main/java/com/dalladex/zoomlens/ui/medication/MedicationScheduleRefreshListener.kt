/*
 * Function object that ignores the plan it receives and just makes the fragment rebuild its lists
 * through refreshAll.
 */
package com.dalladex.zoomlens.ui.medication

import com.dalladex.zoomlens.data.medication.MedicationPlanItem

class MedicationScheduleRefreshListener(
    private val fragment: MedicationScheduleFragment
) : (MedicationPlanItem) -> Unit {
    override fun invoke(plan: MedicationPlanItem) {
        fragment.refreshAll()
    }
}
