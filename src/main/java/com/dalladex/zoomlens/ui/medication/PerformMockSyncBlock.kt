/*
 * The coroutine body that the sync button launches: it hands the plans and checks loaded at the
 * click to the fragment's mock sync.
 */
package com.dalladex.zoomlens.ui.medication

import com.dalladex.zoomlens.data.medication.MedicationDoseCheck
import com.dalladex.zoomlens.data.medication.MedicationPlanItem
import kotlinx.coroutines.CoroutineScope

class PerformMockSyncBlock(
    val plans: List<MedicationPlanItem>,
    val checks: List<MedicationDoseCheck>,
    val fragment: MedicationScheduleFragment,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.performMockSync(plans, checks)
    }
}
