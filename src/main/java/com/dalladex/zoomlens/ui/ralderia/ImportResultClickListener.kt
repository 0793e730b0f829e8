/*
 * Turns the recognised text shown in a RaldeRiaFragment into a medication draft and opens the
 * schedule editor with it. On a click it rejects empty or placeholder text. It then scans the
 * lines with keyword checks to pick a name, meal timing, daily slots and a dosage line, with a
 * default for each. Finally it passes the draft to the medication editor dialog.
 */
package com.dalladex.zoomlens.ui.ralderia

import android.view.View
import android.widget.Toast
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.data.medication.MealTiming
import com.dalladex.zoomlens.data.medication.MedicationSlot
import com.dalladex.zoomlens.ui.medication.MedicationScheduleFragment
import app.medication.MedicationDraft

class ImportResultClickListener(private val fragment: RaldeRiaFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The binding is null-asserted, so this requires the fragment's view to still exist when
        // the click arrives.
        val binding = fragment.binding!!
        val text = binding.tvResult.text.toString()
        if (text.isEmpty() || text == fragment.getString(R.string.drug_placeholder) || text == fragment.getString(R.string.no_text)) {
            Toast.makeText(fragment.requireContext(), R.string.drug_placeholder, Toast.LENGTH_SHORT).show()
            return
        }

        val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        val nameKeywords = listOf("片", "胶囊", "颗粒", "丸", "口服液", "滴眼液", "阿司", "氨氯", "二甲", "维生", "钙")
        // A line of 2 to 24 characters that holds a dosage-form or drug keyword wins. For example,
        // with a 30-character first line and a second line 布洛芬缓释胶囊, the second line is chosen.
        // Otherwise the first line of 2 to 20 characters is used.
        val name = lines.firstOrNull { it.length in 2..24 && nameKeywords.any { keyword -> it.contains(keyword) } }
            ?: lines.firstOrNull { it.length in 2..20 }
            ?: "识别药品"

        val compact = text.replace("\n", " ")
        val timing = when {
            // Before-meal words are checked first, so text that mentions both 餐前 and 餐后 counts as
            // before the meal.
            compact.contains("饭前") || compact.contains("餐前") || compact.contains("空腹") -> MealTiming.BEFORE_MEAL
            compact.contains("饭后") || compact.contains("餐后") -> MealTiming.AFTER_MEAL
            else -> MealTiming.AFTER_MEAL
        }

        // The branches run in order, so text with both 一日三次 and 睡前 gets three slots and not
        // bedtime.
        val slots = when {
            compact.contains("一日三次") || compact.contains("每日3次") || compact.contains("一天3次") ->
                listOf(MedicationSlot.MORNING, MedicationSlot.NOON, MedicationSlot.EVENING)
            compact.contains("一日两次") || compact.contains("每日2次") || compact.contains("早晚") ->
                listOf(MedicationSlot.MORNING, MedicationSlot.EVENING)
            compact.contains("睡前") -> listOf(MedicationSlot.BEDTIME)
            else -> listOf(MedicationSlot.MORNING)
        }

        val dosageLine = lines.firstOrNull {
            it.contains("用法") || it.contains("用量") || it.contains("一次") || it.contains("每日")
        }?.take(36) ?: "按说明书或医嘱服用"

        // The name is capped at 20 characters; every draft takes one unit per dose with 28 in stock.
        val draft = MedicationDraft(
            name = name.take(20),
            dosageNote = dosageLine,
            slots = slots,
            mealTiming = timing,
            doseUnitsPerTime = 1,
            remainingUnits = 28
        )

        MedicationScheduleFragment.MedicationEditorDialog.showEditorDialog(
            fragment.requireContext(),
            planId = null,
            draft = draft,
            onSave = {
                Toast.makeText(fragment.requireContext(), R.string.medication_saved, Toast.LENGTH_SHORT).show()
            }
        )
    }
}
