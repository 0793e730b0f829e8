/*
 * Builds a MedicationDraft from the medication editor dialog's inputs when its button is clicked,
 * saves it through MedicationStorage, and passes the stored plan to onSaved. A blank name stops
 * the save with a toast, while the other fields fall back to defaults.
 */
package app.medication.ui

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import app.medication.MedicationDraft
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.data.medication.MealTiming
import com.dalladex.zoomlens.data.medication.MedicationPlanItem
import com.dalladex.zoomlens.data.medication.MedicationSlot
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.databinding.DialogMedicationEditorBinding

class PlanSaveListener(
    val binding: DialogMedicationEditorBinding,
    val context: Context,
    val planId: String?,
    val onSaved: (MedicationPlanItem) -> Unit,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val name = binding.nameInput.text.toString().trim()
        // Returning here saves nothing and does not call onSaved.
        if (name.isEmpty()) {
            Toast.makeText(context, "请输入药品名称", Toast.LENGTH_SHORT).show()
            return
        }
        // Slots keep the order morning, noon, evening, bedtime; if none is ticked, the plan gets
        // morning only.
        val slots = buildList {
            if (binding.morningCheck.isChecked) add(MedicationSlot.MORNING)
            if (binding.noonCheck.isChecked) add(MedicationSlot.NOON)
            if (binding.eveningCheck.isChecked) add(MedicationSlot.EVENING)
            if (binding.bedtimeCheck.isChecked) add(MedicationSlot.BEDTIME)
        }.ifEmpty { listOf(MedicationSlot.MORNING) }
        // Any button other than before-meal or anytime, including no selection, maps to
        // after-meal.
        val mealTiming = when (binding.mealTimingGroup.checkedRadioButtonId) {
            R.id.chipBeforeMeal -> MealTiming.BEFORE_MEAL
            R.id.chipAnytime -> MealTiming.ANYTIME
            else -> MealTiming.AFTER_MEAL
        }
        // Blank or non-numeric input becomes 1, and numbers are clamped, e.g. 30 becomes 20 and 0
        // becomes 1.
        val dosePerTime = binding.dosePerTimeInput.text.toString().toIntOrNull()
            ?.coerceIn(1, 20) ?: 1
        // Unparsable stock defaults to 28, and values are held to 0..999, e.g. 1500 is stored as
        // 999.
        val remainingUnits = binding.remainingUnitsInput.text.toString().toIntOrNull()
            ?.coerceIn(0, 999) ?: 28
        val dosageNote = binding.dosageNoteInput.text.toString().trim()
        val draft = MedicationDraft(
            name = name,
            dosageNote = dosageNote,
            slots = slots,
            mealTiming = mealTiming,
            doseUnitsPerTime = dosePerTime,
            remainingUnits = remainingUnits,
        )
        onSaved(MedicationStorage.savePlan(draft, planId))
    }
}
