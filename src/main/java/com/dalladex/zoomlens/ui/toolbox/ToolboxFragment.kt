/*
 * Shows the toolbox tab: one entry row for each of four scene tools, each opening its own
 * activity, plus cards for the medication book, a spoken greeting and a help toast. onViewCreated
 * makes sure the medication MMKV store exists, decorates the page, binds the rows and starts the
 * text-to-speech manager. Because onResume follows onViewCreated, the store is ready before
 * onResume rebuilds the medication summary from stored plans, checks, receipt and last sync time.
 * The view binding and the speech manager live only from view creation to onDestroyView, where
 * both are released and set to null.
 */
package com.dalladex.zoomlens.ui.toolbox

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.ui.listeners.MultiTaskRunnable
import app.ui.listeners.ToolboxClickListener
import app.ui.listeners.ToolboxTextRunnable
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.databinding.FragmentToolboxBinding
import com.dalladex.zoomlens.ui.fontscale.FontScaleActivity
import com.dalladex.zoomlens.ui.ledscroll.LedScrollActivity
import com.dalladex.zoomlens.ui.magnifier.MagnifierActivity
import com.dalladex.zoomlens.ui.magnifier.ToolMagnifierActivity
import com.dalladex.zoomlens.util.ChineseTtsManager
import com.tencent.mmkv.MMKV
import decor.PageDecor
import medication.MedicationUtils
import java.util.Calendar

/**
 * Toolbox tab: four scene entries + shortcuts to medication tools.
 */
class ToolboxFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentToolboxBinding? = null
    /**
     * Throws if read outside that window, so async callbacks go through _binding instead.
     */
    val binding get() = _binding!!

    /**
     * Null until onViewCreated and again after onDestroyView; the voice card click does nothing
     * while it is null.
     */
    var ttsManager: ChineseTtsManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes false for attach because the fragment manager adds the returned root itself.
        _binding = FragmentToolboxBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // onResume runs each time the tab comes back, so changes made in the medication book show
        // up; the local copy returns early if the view is already gone.
        val binding = _binding ?: return

        val plans = MedicationStorage.loadPlans()
        val checks = MedicationStorage.loadChecks()
        val todayKey = MedicationUtils.dayKey(System.currentTimeMillis())
        val receipt = MedicationStorage.loadLastReceipt()
        val lastSyncMs =
            MedicationStorage.store?.decodeLong("medication_last_sync_time", 0L) ?: 0L
        val overview = MedicationUtils.buildOverview(plans, checks, todayKey, receipt, lastSyncMs)

        // Hint chip color: warning only when some supplies are running low.
        var hintColor = R.color.toolbox_text_secondary
        if (overview.totalActivePlans == 0) {
            binding.medicationStatus.text =
                "暂未录入常服药品，点「去服药本」添加药卡或从「听读识字」一键导入。"
            binding.medicationLabel.text = "待建立"
        } else {
            // For example, 3 tasks today with 1 done gives 2 pending and shows 1/3.
            val pending = overview.todayTotalTasks - overview.todayDoneTasks
            binding.medicationStatus.text =
                "今日待服 $pending 次 · 已服 ${overview.todayDoneTasks}/${overview.todayTotalTasks} 次 · 连续达标 ${overview.streakDays} 天"
            // The label color stays secondary unless at least one item is low on supply.
            if (overview.lowStockCount > 0) {
                binding.medicationLabel.text = "${overview.lowStockCount} 项余药不足"
                hintColor = R.color.warning_text
            } else {
                binding.medicationLabel.text = "余药充足"
            }
        }
        // Applied after both branches so a previous warning color is reset when supplies recover.
        binding.medicationLabel.setTextColor(
            ContextCompat.getColor(requireContext(), hintColor),
        )
    }

    private fun bindSceneRow(
        row: View,
        @DrawableRes icon: Int,
        title: String,
        desc: String,
        action: () -> Unit
    ) {
        // Each row is an included layout, so the shared ids are looked up inside that row's root.
        val iconView = row.findViewById<ImageView>(R.id.item_icon)
        val titleView = row.findViewById<TextView>(R.id.item_title)
        val descView = row.findViewById<TextView>(R.id.item_desc)

        iconView.setImageResource(icon)
        // Tints every scene icon with the same primary color, whatever the drawable's own colors.
        iconView.setColorFilter(ContextCompat.getColor(requireContext(), R.color.toolbox_primary))

        titleView.text = title
        descView.text = desc

        row.setOnClickListener { action() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Captured once so the toasts in the speech callbacks do not call requireContext later,
        // when the fragment may be detached.
        val androidContext = requireContext()

        // Ensure MMKV is initialized (defensive)
        if (MedicationStorage.store == null) {
            // Sets up MMKV with the application context before opening the store, which loadPlans
            // and loadChecks in onResume read.
            MMKV.initialize(androidContext.applicationContext)
            MedicationStorage.store = MMKV.mmkvWithID("medication_schedule_storage")
        }

        // Page background, header and insets
        PageDecor.applyBackground(view, R.drawable.page_background)
        PageDecor.bindHeader(
            view,
            R.drawable.page_header_icon,
            R.string.tool_center_title,
            R.string.tool_center_subtitle
        )
        PageDecor.applyInsets(this, view)

        // Dynamic greeting based on time of day
        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Maps 12–17 to afternoon, 18–23 and 0–4 to evening, and 5–11 to morning; hour 3, for
        // example, gives the evening greeting.
        val greetingRes = when (currentHour) {
            in 12..17 -> R.string.tb_greeting_afternoon
            in 18..23, in 0..4 -> R.string.tb_greeting_evening
            else -> R.string.tb_greeting_morning
        }
        binding.greetingText.setText(greetingRes)

        // Scene rows
        bindSceneRow(
            binding.rowRealTimeMagnifier.root,
            R.drawable.ic_visibility,
            getString(R.string.tool_real_time_magnifier),
            getString(R.string.tool_real_time_magnifier_desc)
        ) {
            // Builds a fresh intent on each click.
            startActivity(Intent(requireContext(), ToolMagnifierActivity::class.java))
        }

        bindSceneRow(
            binding.rowImageMagnifier.root,
            R.drawable.ic_shopping_bag,
            getString(R.string.tool_image_magnifier),
            getString(R.string.tool_image_magnifier_desc)
        ) {
            startActivity(Intent(requireContext(), MagnifierActivity::class.java))
        }

        bindSceneRow(
            binding.rowFontScale.root,
            R.drawable.ic_terminal,
            getString(R.string.tool_font_scale),
            getString(R.string.tool_font_scale_desc)
        ) {
            startActivity(Intent(requireContext(), FontScaleActivity::class.java))
        }

        bindSceneRow(
            binding.rowLedScroll.root,
            R.drawable.ic_auto_awesome,
            getString(R.string.tool_led_scroll),
            getString(R.string.tool_led_scroll_desc)
        ) {
            startActivity(Intent(requireContext(), LedScrollActivity::class.java))
        }

        // Medication entry
        binding.cardMedicineBook.setOnClickListener {
            openMedicationBook()
        }

        // Voice read
        binding.cardVoiceRead.setOnClickListener {
            val text = "您好，我可以帮您把文字读出来，字大以后不累眼睛。需要帮忙随时告诉我。"
            // Speaks only after the manager exists; onReady enables this card once the engine is
            // ready.
            ttsManager?.speak(text)
        }

        binding.playButton.setOnClickListener(ToolboxClickListener(this, 2))

        // Help
        binding.cardHelp.setOnClickListener {
            Toast.makeText(
                androidContext,
                R.string.tb_help_coming_soon,
                Toast.LENGTH_LONG,
            ).show()
        }

        // Init TTS
        ttsManager = ChineseTtsManager(androidContext).apply {
            // The callbacks may come off the main thread, so they post to it; a null activity
            // skips the update and _binding?. covers a destroyed view.
            onReady = {
                activity?.runOnUiThread {
                    _binding?.cardVoiceRead?.isEnabled = true
                }
            }
            onError = {
                activity?.runOnUiThread {
                    Toast.makeText(
                        androidContext,
                        "多试一次（不行就用下面的服药本）",
                        Toast.LENGTH_LONG,
                    ).show()
                }
            }
            onStart = { activity?.runOnUiThread(ToolboxTextRunnable(this@ToolboxFragment, 0)) }
            onFinish = { activity?.runOnUiThread(ToolboxTextRunnable(this@ToolboxFragment, 1)) }
            onMessage = { msg: String ->
                activity?.runOnUiThread(MultiTaskRunnable(0, this@ToolboxFragment, msg))
            }
            // Called after all callbacks are assigned so that ready and error events reach them.
            initialize()
        }
    }

    // ────────── Medication nav helpers ──────────

    private fun openMedicationBook() {
        // Routing goes through MedicationEntryRouter, with this fragment as the caller.
        MedicationEntryRouter.openBook(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops any speech in progress before releasing the engine, then drops both references so
        // late callbacks find nothing to touch.
        ttsManager?.stop()
        ttsManager?.release()
        ttsManager = null
        _binding = null
    }
}
