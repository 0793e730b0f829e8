/*
 * Drives the "More" tab. It inflates the view binding, gives each button a MoreClickListener with
 * its own action code, and refreshes the user header and the statistics on every resume. The data
 * comes from UserManager, MedicationStorage and RaldeRiaStorage. The binding exists only between
 * onCreateView and onDestroyView, and every !! access depends on that window. The logout dialog
 * sends its positive button to ConfirmClickListener with code 3, and activity results go to
 * MultiResultCallback with code 18.
 */
package com.dalladex.zoomlens.ui.more

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import callbacks.MultiResultCallback
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.data.ralderia.RaldeRiaStorage
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.data.user.UserManager
import com.dalladex.zoomlens.databinding.FragmentMoreBinding
import com.tencent.mmkv.MMKV
import dialogs.ConfirmClickListener
import handlers.MoreClickListener
import medication.MedicationUtils
import decor.PageDecor

/**
 * “更多”Tab 页面。
 * - 展示用户昵称/手机号（脱敏）
 * - 展示用药计划与药品记录统计
 * - 关于APP（显示版本号）
 */
class MoreFragment : Fragment() {

    /**
     * Nullable so the view hierarchy can be released when the view is destroyed while the fragment
     * lives on.
     */
    var binding: FragmentMoreBinding? = null

    /**
     * The launcher is registered during construction, because the Activity Result API requires
     * registration before the fragment is created.
     */
    val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MultiResultCallback(this, 18))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMoreBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        // 刷新用户信息和统计
        refreshUserInfo()
        // onResume runs on the first display and on every return to the tab, so the counts pick up
        // changes made on other screens.
        refreshStats()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        PageDecor.applyBackground(view, R.drawable.more_page_background)
        PageDecor.bindHeader(
            view, R.drawable.more_header_icon,
            R.string.more_content_desc,
            R.string.more_content_desc_large
        )
        PageDecor.applyInsets(this, view)

        // Each button is told apart only by its integer action code, which MoreClickListener
        // interprets.
        binding!!.b.setOnClickListener(MoreClickListener(this, 0))

        binding!!.d.setOnClickListener(MoreClickListener(this, 3))

        binding!!.c.setOnClickListener(MoreClickListener(this, 4))

        // 关于APP（版本号）
        binding!!.r.text = getString(R.string.more_current_version, "1.0.0")
        binding!!.l.setOnClickListener(MoreClickListener(this, 5))

        binding!!.e.setOnClickListener(MoreClickListener(this, 6))

        binding!!.j.setOnClickListener(MoreClickListener(this, 7))

        binding!!.h.setOnClickListener(MoreClickListener(this, 8))

        binding!!.g.setOnClickListener(MoreClickListener(this, 9))

        binding!!.i.setOnClickListener(MoreClickListener(this, 10))

        // Button f also has its visibility switched by refreshUserInfo according to the login
        // state.
        binding!!.k.setOnClickListener(MoreClickListener(this, 1))

        binding!!.f.setOnClickListener(MoreClickListener(this, 2))
    }

    /**
     * 刷新用户信息
     */
    fun refreshUserInfo() {
        val isLoggedIn = UserManager.isLoggedIn()
        if (isLoggedIn) {
            val nickname = UserManager.getNickname()
            val phone = UserManager.getPhone()
            // A null or empty nickname falls back to the guest string.
            binding!!.p.text = nickname?.ifEmpty { getString(R.string.more_user_guest) } ?: getString(R.string.more_user_guest)
            // 手机号脱敏
            binding!!.q.text = phone?.let {
                // Phones of 11 or more characters are masked; for example "12345678901" becomes
                // "123****8901" (first three characters, four stars, then everything from index
                // 7). Shorter values are shown unmasked, and null shows as empty.
                if (it.length >= 11) "${it.substring(0, 3)}****${it.substring(7)}" else it
            } ?: ""
            binding!!.f.visibility = View.VISIBLE
        } else {
            // When logged out, placeholders are shown and button f is hidden.
            binding!!.p.text = getString(R.string.more_user_not_logged_in)
            binding!!.q.text = getString(R.string.more_phone_placeholder)
            binding!!.f.visibility = View.GONE
        }
    }

    /**
     * 刷新用药计划与记录统计
     */
    private fun refreshStats() {
        // RaldeRiaStorage is initialised on each refresh, before its records are read below.
        RaldeRiaStorage.init(requireContext())

        val context = requireContext()
        // MMKV is initialised here only when no instance exists yet, so the MedicationStorage
        // reads below have a store even if this tab opens first.
        if (MedicationStorage.store == null) {
            MMKV.initialize(context.applicationContext)
            MedicationStorage.store = MMKV.mmkvWithID("medication_schedule_storage")
        }
        val plans = MedicationStorage.loadPlans()
        val checks = MedicationStorage.loadChecks()
        // Today's formatted date lets buildOverview work out today's tasks.
        val today = MedicationUtils.dayKey(System.currentTimeMillis())
        // The last sync time falls back to 0 when the key is missing or mmkv is null.
        val snapshot = MedicationUtils.buildOverview(
            plans,
            checks,
            today,
            MedicationStorage.loadLastReceipt(),
            MedicationStorage.store?.decodeLong("medication_last_sync_time", 0L) ?: 0L,
        )

        // 用药计划总数
        binding!!.m.text = snapshot.totalActivePlans.toString()

        // 今日服药完成比例
        binding!!.o.text = "${snapshot.todayDoneTasks}/${snapshot.todayTotalTasks}"

        // 药品记录总数
        binding!!.n.text = RaldeRiaStorage.getRecords().size.toString()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding drops references to views that no longer exist; any !! access after
        // this point would throw.
        binding = null
    }

    fun showConfirmDialog() {
        // The negative button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.more_dialog_title_logout)
            .setMessage(R.string.more_dialog_message_logout)
            .setPositiveButton(R.string.more_dialog_confirm, ConfirmClickListener(this, 3))
            .setNegativeButton(R.string.more_dialog_cancel, null)
            .show()
    }
}
