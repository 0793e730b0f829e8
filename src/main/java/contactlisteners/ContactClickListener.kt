/*
 * Contact service buttons: code 0 goes back, code 1 submits the request, confirms it and closes.
 */
package contactlisteners

import android.view.View
import android.widget.Toast
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.ui.contact.ContactServiceActivity

class ContactClickListener(val activity: ContactServiceActivity, val code: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (code) {
            0 -> activity.onBackPressedDispatcher.onBackPressed()
            else -> {
                Toast.makeText(activity, R.string.contact_submitted, Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
    }
}
