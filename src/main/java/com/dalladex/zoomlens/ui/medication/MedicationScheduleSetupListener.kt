/*
 * Function object that ignores the plan it receives and just calls refreshAll on the fragment to
 * redraw it.
 */
package com.dalladex.zoomlens.ui.medication

import com.dalladex.zoomlens.data.medication.MedicationPlanItem

class MedicationScheduleSetupListener(
    private val fragment: MedicationScheduleFragment
) : (MedicationPlanItem) -> Unit {
    override fun invoke(plan: MedicationPlanItem) {
        fragment.refreshAll()
    }
}
