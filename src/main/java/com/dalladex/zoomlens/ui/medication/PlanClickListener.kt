/*
 * When a plan row is clicked, opens the medication editor for that plan with a MedicationDraft
 * built from the plan's fields, and refreshes the fragment afterwards through MedicationScheduleRefreshListener.
 */
package com.dalladex.zoomlens.ui.medication

import android.content.Context
import android.view.View
import com.dalladex.zoomlens.data.medication.MedicationPlanItem
import app.medication.MedicationDraft

class PlanClickListener(val plan: MedicationPlanItem, val ctx: Context, val fragment: MedicationScheduleFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Unlike the add action in ScheduleActionClickListener, this call passes the plan's id,
        // and it uses the listener's ctx rather than the fragment's context.
        MedicationScheduleFragment.MedicationEditorDialog.showEditorDialog(
            ctx,
            plan.id,
            MedicationDraft(
                plan.name,
                plan.dosageNote,
                plan.slots,
                plan.mealTiming,
                plan.doseUnitsPerTime,
                plan.remainingUnits
            ),
            MedicationScheduleRefreshListener(fragment)
        )
    }
}
