/*
 * The More tab's buttons, by code: 0 sign-in, 1 personal info, 2 logout (after confirming),
 * 3 drug history, 4 mirror, 5 contact service, 6 blood pressure, 7 privacy and permissions,
 * 8 user agreement, 9 privacy policy, 10 font size. Screens that can change the user go through
 * the fragment's result launcher, so the header is refreshed when they close.
 */
package handlers

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.navigation.fragment.findNavController
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.core.network.ApiConfig
import com.dalladex.zoomlens.ui.contact.ContactServiceActivity
import com.dalladex.zoomlens.ui.fontscale.FontScaleActivity
import com.dalladex.zoomlens.ui.login.LoginActivity
import com.dalladex.zoomlens.ui.mirror.MirrorActivity
import com.dalladex.zoomlens.ui.more.MoreFragment
import com.dalladex.zoomlens.ui.personalinfo.PersonalInfoListActivity
import com.dalladex.zoomlens.ui.privacy.PrivacyPermissionActivity
import com.dalladex.zoomlens.ui.ralderia.DrugHistoryActivity

class MoreClickListener(val fragment: MoreFragment, val code: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = fragment.requireContext()
        when (code) {
            0 -> fragment.activityResultLauncher.launch(Intent(context, LoginActivity::class.java))
            1 -> fragment.activityResultLauncher.launch(Intent(context, PersonalInfoListActivity::class.java))
            2 -> fragment.showConfirmDialog()
            3 -> fragment.startActivity(Intent(context, DrugHistoryActivity::class.java))
            4 -> fragment.startActivity(Intent(context, MirrorActivity::class.java))
            5 -> fragment.startActivity(Intent(context, ContactServiceActivity::class.java))
            6 -> fragment.findNavController().navigate(R.id.healthManagementFragment)
            7 -> fragment.startActivity(Intent(context, PrivacyPermissionActivity::class.java))
            8 -> fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ApiConfig.USER_AGREEMENT_URL)))
            9 -> fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ApiConfig.PRIVACY_POLICY_URL)))
            else -> fragment.startActivity(Intent(context, FontScaleActivity::class.java))
        }
    }
}
