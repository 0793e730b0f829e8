/*
 * Opens the medication book tab from the toolbox through the hosting MainActivity.
 */
package com.dalladex.zoomlens.ui.toolbox

import com.dalladex.zoomlens.MainActivity
import com.dalladex.zoomlens.R

object MedicationEntryRouter {
    fun openBook(fragment: ToolboxFragment) {
        (fragment.activity as? MainActivity)?.navigateToDestination(R.id.reminder_fragment)
    }
}
