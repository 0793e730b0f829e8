/*
 * Handles the two plan action buttons on the medication schedule. One adds stock to the stored
 * copy of a plan. The other asks for confirmation in a dialog before removal. The action is fixed
 * at construction by two public constructors that differ only in the order of their parameters.
 */
package app.medication.ui

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import listeners.DeletePlanListener
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.data.medication.MedicationPlanItem
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.data.medication.SyncState
import com.dalladex.zoomlens.ui.medication.MedicationScheduleFragment

// Mode 0 refills the plan by 14 units; any other mode asks to remove it.
class PlanActionListener private constructor(
    val plan: MedicationPlanItem,
    val context: Context,
    val fragment: MedicationScheduleFragment,
    val mode: Int,
) : View.OnClickListener {
    /**
     * Passing the context first selects mode 1, the removal prompt; the same arguments with the
     * plan first select mode 0.
     */
    constructor(
        context: Context,
        plan: MedicationPlanItem,
        fragment: MedicationScheduleFragment,
    ) : this(plan, context, fragment, 1)

    constructor(
        plan: MedicationPlanItem,
        context: Context,
        fragment: MedicationScheduleFragment,
    ) : this(plan, context, fragment, 0)

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // Looks the plan up again by id in storage, so the refill is added to the stored
                // stock rather than to plan.remainingUnits.
                val updatedPlans = MedicationStorage.loadPlans().toMutableList()
                val targetIndex = updatedPlans.indexOfFirst { it.id == plan.id }
                if (targetIndex >= 0) {
                    val current = updatedPlans[targetIndex]
                    // Adding to a non-negative count cannot go below zero, so the clamp only
                    // changes an already negative value, e.g. -20 + 14 = -6, which is stored as 0.
                    val next = current.remainingUnits + 14
                    updatedPlans[targetIndex] = current.copy(
                        remainingUnits = if (next < 0) 0 else next,
                        syncState = SyncState.PENDING,
                    )
                    MedicationStorage.savePlans(updatedPlans)
                }
                // The toast and the refresh still happen when the id was not found and nothing was
                // saved.
                Toast.makeText(context, "已为「${plan.name}」补充 14 片", Toast.LENGTH_SHORT).show()
                fragment.refreshAll()
            }

            else -> {
                // Deletion itself is left to DeletePlanListener when the positive button is
                // pressed; the negative button only closes the dialog.
                AlertDialog.Builder(context)
                    .setTitle("移除药品")
                    .setMessage("确定从服药本中移除「${plan.name}」吗？")
                    .setPositiveButton(
                        R.string.medication_action_delete,
                        DeletePlanListener(3, plan, fragment)
                    )
                    .setNegativeButton(R.string.medication_action_cancel, null)
                    .show()
            }
        }
    }
}
