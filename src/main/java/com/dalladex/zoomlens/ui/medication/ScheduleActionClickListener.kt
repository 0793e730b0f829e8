/*
 * Handles the schedule screen's action buttons, chosen by the action code. Code 0 opens an empty
 * medication editor whose result goes to MedicationScheduleSetupListener. Any other code starts a
 * sync.
 */
package com.dalladex.zoomlens.ui.medication

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.data.medication.MedicationStorage
import kotlinx.coroutines.launch

class ScheduleActionClickListener(val fragment: MedicationScheduleFragment, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // A null id and a null draft open the editor with no existing plan.
                MedicationScheduleFragment.MedicationEditorDialog.showEditorDialog(
                    fragment.requireContext(),
                    null,
                    null,
                    MedicationScheduleSetupListener(fragment)
                )
            }
            
            else -> {
                val plans = MedicationStorage.loadPlans()
                val checks = MedicationStorage.loadChecks()
                // The sync button is disabled and the sync status shows the updating text before the sync
                // coroutine starts; the coroutine gets the plans and checks loaded just above.
                fragment.binding.syncButton.isEnabled = false
                fragment.binding.syncStatusText.text = fragment.getString(R.string.home_sync_updating)
                // Launching in the view lifecycle scope cancels the sync if the fragment's view is
                // destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch(block = PerformMockSyncBlock(plans, checks, fragment))
            }
        }
    }
}
