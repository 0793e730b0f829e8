/*
 * Handles taps on the toolbox screen, with the action code fixed at construction choosing what to
 * do. Codes 0 and 1 navigate the hosting MainActivity to a destination. Any other code builds
 * today's medication summary and either shows it as a toast, stops speech that is playing, or
 * speaks it.
 */
package app.ui.listeners

import android.view.View
import android.widget.Toast
import com.dalladex.zoomlens.MainActivity
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.ui.toolbox.ToolboxFragment
import medication.MedicationUtils

// 点击监听包装类
class ToolboxClickListener(
    val fragment: ToolboxFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            // If the fragment is detached or its activity is not a MainActivity, the safe cast
            // gives null and the tap does nothing.
            0 -> (fragment.activity as? MainActivity)?.let { activity ->
                activity.navigateToDestination(R.id.reminder_fragment)
            }
            1 -> (fragment.activity as? MainActivity)?.let { activity ->
                activity.navigateToDestination(R.id.raldeRiaFragment)
            }
            else -> {
                // Plans and checks are reloaded on every tap, so the summary reflects storage at
                // the moment of the tap.
                val plans = MedicationStorage.loadPlans()
                val checks = MedicationStorage.loadChecks()
                val today = MedicationUtils.dayKey(System.currentTimeMillis())
                val summary = MedicationUtils.buildSummary(MedicationUtils.buildTodaySlots(today, plans, checks))
                val manager = fragment.ttsManager
                if (manager == null) {
                    Toast.makeText(fragment.requireContext(), summary, Toast.LENGTH_LONG).show()
                } else if (manager.isSpeaking) {
                    // A tap during speech stops it and restores the button label; binding must be
                    // non-null here or !! throws.
                    manager.stop()
                    fragment.binding!!.playButton.text = fragment.getString(R.string.play_voice_info)
                } else {
                    manager.speak(summary)
                }
            }
        }
    }
}
