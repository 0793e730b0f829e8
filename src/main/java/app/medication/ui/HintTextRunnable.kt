/*
 * When run, sets the fragment's hint text to the tick-sync message for mode 0 and the open-web
 * message for any other mode, and does nothing while binding is null.
 */
package app.medication.ui

import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.ui.medication.MedicationScheduleFragment

class HintTextRunnable(
    val fragment: MedicationScheduleFragment,
    val hintMode: Int,
) : Runnable {
    override fun run() {
        when (hintMode) {
            0 -> fragment.binding?.hintText?.setText(fragment.getString(R.string.medication_hint_tick_sync))
            else -> fragment.binding?.hintText?.setText(fragment.getString(R.string.medication_hint_open_web))
        }
    }
}
