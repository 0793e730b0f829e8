/*
 * Toggles today's dose check-in for one plan slot. A click either records a check and deducts one
 * dose from the plan's stock, or removes the existing check and restores what it deducted. Both
 * lists are loaded fresh from MedicationStorage, edited in memory, saved back, and then the
 * fragment is refreshed.
 */
package app.medication.ui

import android.content.Context
import android.view.View
import android.widget.Toast
import app.medication.DailySlotTask
import com.dalladex.zoomlens.data.medication.MedicationDoseCheck
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.data.medication.SyncState
import com.dalladex.zoomlens.ui.medication.MedicationScheduleFragment

class TaskCheckInListener(
    val task: DailySlotTask,
    val todayKey: String,
    val context: Context,
    val fragment: MedicationScheduleFragment,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val plan = task.plan
        val planId = plan.id
        val slot = task.slot

        // Copies into mutable lists so the edits stay local until both saves at the end.
        val updatedChecks = MedicationStorage.loadChecks().toMutableList()
        val updatedPlans = MedicationStorage.loadPlans().toMutableList()
        // This is -1 when the plan is no longer stored; the check is still toggled, but no stock
        // changes.
        val planIndex = updatedPlans.indexOfFirst { it.id == planId }

        // A check is matched by date, plan and slot together, and only the first match is removed.
        val existingCheck = updatedChecks.indexOfFirst { item ->
            item.dateKey == todayKey && item.planId == planId && item.slot == slot
        }

        val isChecked: Boolean
        if (existingCheck >= 0) {
            val removed = updatedChecks.removeAt(existingCheck)
            isChecked = false
            if (planIndex >= 0) {
                val current = updatedPlans[planIndex]
                // Undoing gives back what the check-in deducted, e.g. 10 remaining after taking 2
                // becomes 12, or one dose for a check stored without it, and marks the plan PENDING.
                updatedPlans[planIndex] = current.copy(
                    remainingUnits = current.remainingUnits + (removed.deductedUnits ?: current.doseUnitsPerTime),
                    syncState = SyncState.PENDING,
                )
            }
        } else {
            updatedChecks.add(
                MedicationDoseCheck(
                    dateKey = todayKey,
                    planId = planId,
                    slot = slot,
                    takenAt = System.currentTimeMillis(),
                    deductedUnits = updatedPlans.getOrNull(planIndex)?.let { minOf(it.remainingUnits, it.doseUnitsPerTime).coerceAtLeast(0) },
                ),
            )
            isChecked = true
            if (planIndex >= 0) {
                val current = updatedPlans[planIndex]
                val next = current.remainingUnits - current.doseUnitsPerTime
                updatedPlans[planIndex] = current.copy(
                    remainingUnits = if (next < 0) 0 else next,
                    syncState = SyncState.PENDING,
                )
            }
        }

        // Checks are saved before plans, and refreshAll runs only after both saves.
        MedicationStorage.saveChecks(updatedChecks)
        MedicationStorage.savePlans(updatedPlans)
        Toast.makeText(
            context,
            if (isChecked) "已打卡「${plan.name}」，余量已同步扣减" else "已撤销本次打卡",
            Toast.LENGTH_SHORT,
        ).show()
        fragment.refreshAll()
    }
}
