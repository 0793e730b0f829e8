/*
 * Adds a preset medication draft to the schedule fragment when a view is clicked, with the preset
 * chosen by the index fixed at construction.
 */
package app.medication.ui

import android.view.View
import app.medication.MedicationDraft
import com.dalladex.zoomlens.ui.medication.MedicationScheduleFragment

class PresetClickListener(
    val fragment: MedicationScheduleFragment,
    val presets: List<MedicationDraft>,
    val presetIndex: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Indexes other than 0 and 1 fall back to the third preset.
        when (presetIndex) {
            // The list must be long enough for the branch taken: index 0 needs one entry, index 1
            // needs two, and any other index needs three.
            0 -> fragment.addMedication(presets[0])
            1 -> fragment.addMedication(presets[1])
            else -> fragment.addMedication(presets[2])
        }
    }
}
