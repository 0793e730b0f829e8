/*
 * Confirm buttons of the More tab's dialogs: code 3 logs the user out and refreshes the header.
 */
package dialogs

import android.content.DialogInterface
import com.dalladex.zoomlens.data.user.UserManager
import com.dalladex.zoomlens.ui.more.MoreFragment

class ConfirmClickListener(val fragment: MoreFragment, val code: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (code) {
            3 -> {
                UserManager.logout()
                if (fragment.binding != null) fragment.refreshUserInfo()
            }
        }
    }
}
