/*
 * The remove dialog's confirm button: code 3 deletes the plan from MedicationStorage and rebuilds
 * the medication book.
 */
package listeners

import android.content.DialogInterface
import com.dalladex.zoomlens.data.medication.MedicationPlanItem
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.ui.medication.MedicationScheduleFragment

class DeletePlanListener(
    val code: Int,
    val plan: MedicationPlanItem,
    val fragment: MedicationScheduleFragment,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (code) {
            3 -> {
                MedicationStorage.savePlans(MedicationStorage.loadPlans().filter { it.id != plan.id })
                fragment.refreshAll()
            }
        }
    }
}
