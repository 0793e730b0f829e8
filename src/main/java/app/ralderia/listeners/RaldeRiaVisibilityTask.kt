/*
 * Shows or hides the drug record panel according to mode. Mode 0 sets the panel flag, shows the
 * panel and makes the overlay visible. Any other value hides the panel and clears the detail
 * display state.
 */
package app.ralderia.listeners

import android.view.View
import com.dalladex.zoomlens.ui.ralderia.RaldeRiaFragment

class RaldeRiaVisibilityTask(
    val fragment: RaldeRiaFragment,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                fragment.isPanelShown = true
                fragment.setPanelVisibility(true)
                fragment.binding!!.overlayView.visibility = View.VISIBLE
            }
            else -> {
                fragment.isPanelShown = false
                fragment.setPanelVisibility(false)
                fragment.clearDetailDisplayState()
            }
        }
    }
}
