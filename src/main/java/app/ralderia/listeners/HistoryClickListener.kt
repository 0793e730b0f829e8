/*
 * The drug history buttons: code 0 goes back, code 1 clears every record and shows the empty list.
 */
package app.ralderia.listeners

import android.view.View
import com.dalladex.zoomlens.data.ralderia.RaldeRiaStorage
import com.dalladex.zoomlens.ui.ralderia.DrugHistoryActivity

class HistoryClickListener(val activity: DrugHistoryActivity, val code: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (code) {
            0 -> activity.onBackPressedDispatcher.onBackPressed()
            else -> {
                RaldeRiaStorage.clear()
                activity.refreshRecords()
            }
        }
    }
}
