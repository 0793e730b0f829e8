/*
 * Shows the medication page, rebuilding everything from MedicationStorage in refreshAll: today's
 * dose slots with check-in buttons, a seven-day adherence bar chart, the saved plan list and the
 * sync status. onViewCreated opens the shared MMKV store if needed, wires the header, preset and
 * action buttons and a text-to-speech manager, then calls refreshAll. onResume, addMedication and
 * a finished sync call refreshAll again. The view binding exists only between onCreateView and
 * onDestroyView, so code that runs later, such as the sync coroutine, checks _binding before
 * touching views. MedicationEditorDialog builds the add/edit dialog and passes the saved plan to
 * an onSave callback.
 */
package com.dalladex.zoomlens.ui.medication

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.data.medication.MealTiming
import com.dalladex.zoomlens.data.medication.MedicationDoseCheck
import com.dalladex.zoomlens.data.medication.MedicationPlanItem
import com.dalladex.zoomlens.data.medication.MedicationSlot
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.data.medication.MockMedicationSyncRepository
import com.dalladex.zoomlens.data.medication.SyncState
import com.dalladex.zoomlens.databinding.DialogMedicationEditorBinding
import com.dalladex.zoomlens.databinding.FragmentMedicationScheduleBinding
import com.dalladex.zoomlens.util.ChineseTtsManager
import com.tencent.mmkv.MMKV
import app.ui.listeners.MultiActionClickListener
import app.ui.listeners.MultiTaskRunnable
import decor.PageDecor
import app.medication.ui.HintTextRunnable
import app.medication.ui.PlanActionListener
import app.medication.ui.PlanSaveListener
import app.medication.ui.PresetClickListener
import app.medication.ui.TaskCheckInListener
import kotlinx.coroutines.launch
import app.medication.DayAdherenceStat
import app.medication.MedicationDraft
import app.medication.MedicationOverview
import medication.MedicationUtils
import kotlin.math.max

class MedicationScheduleFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view; callers that may run outside that window test it before using binding.
     */
    var _binding: FragmentMedicationScheduleBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView; only use it
     * while the view is alive.
     */
    val binding get() = _binding!!
    /**
     * Created in onViewCreated and shut down and nulled in onDestroyView, so it lives only as long
     * as the view.
     */
    var ttsManager: ChineseTtsManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMedicationScheduleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        // Open the medication store on first use
        if (MedicationStorage.store == null) {
            MMKV.initialize(context.applicationContext)
            MedicationStorage.store = MMKV.mmkvWithID("medication_schedule_storage")
        }
        PageDecor.applyBackground(view, R.drawable.bg_medication_page)
        PageDecor.bindHeader(
            view,
            R.drawable.ic_medication_header,
            R.string.medication_page_title,
            R.string.medication_page_subtitle
        )
        PageDecor.applyInsets(this, view)

        // The second constructor argument picks the action; the sync button uses the same class
        // with 1.
        binding.addPlanButton.setOnClickListener(ScheduleActionClickListener(this, 0))

        // Preset drafts; each preset button below passes its index into this list, so the order
        // here fixes which button adds which medicine.
        val defaultPlans = listOf(
            MedicationDraft(
                name = "长效降压片",
                dosageNote = "每日清晨固定时间温水送服",
                slots = listOf(MedicationSlot.MORNING),
                mealTiming = MealTiming.BEFORE_MEAL,
                doseUnitsPerTime = 1,
                remainingUnits = 28
            ),
            MedicationDraft(
                name = "骨密度钙维D片",
                dosageNote = "早晚随餐或餐后嚼服",
                slots = listOf(MedicationSlot.MORNING, MedicationSlot.EVENING),
                mealTiming = MealTiming.AFTER_MEAL,
                doseUnitsPerTime = 1,
                remainingUnits = 30
            ),
            MedicationDraft(
                name = "助眠安神养心丸",
                dosageNote = "睡前半小时温水服用",
                slots = listOf(MedicationSlot.BEDTIME),
                mealTiming = MealTiming.ANYTIME,
                doseUnitsPerTime = 2,
                remainingUnits = 20
            )
        )

        binding.presetOneButton.setOnClickListener(PresetClickListener(this, defaultPlans, 0))
        binding.presetTwoButton.setOnClickListener(PresetClickListener(this, defaultPlans, 1))
        binding.presetThreeButton.setOnClickListener(PresetClickListener(this, defaultPlans, 2))

        binding.backupButton.setOnClickListener(MultiActionClickListener(this, 5))

        binding.syncButton.setOnClickListener(ScheduleActionClickListener(this, 1))

        ttsManager = ChineseTtsManager(requireContext())
        // Each handler goes through activity?.runOnUiThread, so it runs on the main thread, and it
        // is silently dropped if the fragment is no longer attached to an activity.
        ttsManager?.onStart = {
            activity?.runOnUiThread(HintTextRunnable(this, 0))
        }
        ttsManager?.onFinish = {
            activity?.runOnUiThread(HintTextRunnable(this, 1))
        }
        ttsManager?.onMessage = { msg ->
            activity?.runOnUiThread(MultiTaskRunnable(10, this, msg))
        }
        // The handlers are assigned before initialize(), so any callback fired during start-up
        // already has a target.
        ttsManager?.initialize()

        refreshAll()
    }

    /**
     * Persists the draft, confirms with a toast naming the medicine, then rebuilds every list so
     * the new plan and its slots appear at once.
     */
    fun addMedication(draft: MedicationDraft) {
        MedicationStorage.savePlan(draft, null)
        Toast.makeText(
            requireContext(),
            "已添加「${draft.name}」到服药本",
            Toast.LENGTH_SHORT
        ).show()
        refreshAll()
    }

    /**
     * The coroutine runs in the fragment's lifecycleScope, which outlives the view, so the result
     * may arrive after onDestroyView.
     */
    fun performMockSync(medications: List<MedicationPlanItem>, records: List<MedicationDoseCheck>) {
        lifecycleScope.launch {
            val receipt = MockMedicationSyncRepository.syncScheduleSnapshot(
                plans = medications,
                checks = records
            )

            // The view may already be gone when the sync returns
            if (_binding != null && isAdded) {
                binding.syncButton.isEnabled = true
                Toast.makeText(
                    requireContext(),
                    "模拟云端备份完成 · 回执单号 ${receipt.receiptId}",
                    Toast.LENGTH_SHORT
                ).show()
                refreshAll()
            }
        }
    }

    /**
     * Reads plans, check-ins, the last receipt and the last sync time fresh from storage on every
     * call, then clears and refills both containers, so calling it repeatedly never duplicates
     * rows.
     */
    fun refreshAll() {
        val context = requireContext()
        val medications = MedicationStorage.loadPlans()
        val records = MedicationStorage.loadChecks()
        // Today's key is taken from the current clock at each refresh and is also handed to every
        // check-in listener built below.
        val todayKey = MedicationUtils.dayKey(System.currentTimeMillis())
        val lastReceipt = MedicationStorage.loadLastReceipt()

        // Falls back to 0 both when the key is absent and when the store has not been opened.
        val lastSyncEpoch: Long = MedicationStorage.store?.decodeLong("medication_last_sync_time", 0L) ?: 0L

        val overview = MedicationUtils.buildOverview(
            plans = medications,
            checks = records,
            todayKey = todayKey,
            receipt = lastReceipt,
            lastSyncEpochMillis = lastSyncEpoch
        )

        val todaySlots = MedicationUtils.buildTodaySlots(
            todayKey = todayKey,
            plans = medications,
            checks = records
        )

        // With no slots scheduled today a fixed message replaces the count; for example 2 taken of
        // 3 slots shows "今日已服 2 / 3 次".
        binding.todayStatusText.text = if (overview.todayTotalTasks == 0) {
            "今日暂无服药安排"
        } else {
            "今日已服 ${overview.todayDoneTasks} / ${overview.todayTotalTasks} 次"
        }

        binding.streakText.text = "连续 ${overview.streakDays} 天"

        binding.syncStatusText.syncStatusSummaryUi(overview)

        binding.slotContainer.removeAllViews()
        // The empty-state text shows only when today has no slots at all.
        binding.emptyText.isVisible = todaySlots.isEmpty()

        todaySlots.forEach { item ->
            val slotView = layoutInflater.inflate(R.layout.reminder_item_today_slot, binding.slotContainer, false)
            val checkInButton: TextView = ViewBindings.findChildViewById<TextView>(slotView, R.id.checkInButton)
                ?: throw NullPointerException("Missing required view with ID: ".plus(slotView.resources.getResourceName(R.id.checkInButton)))
            val slotMeta: TextView = ViewBindings.findChildViewById<TextView>(slotView, R.id.slotMeta)
                ?: throw NullPointerException("Missing required view with ID: ".plus(slotView.resources.getResourceName(R.id.slotMeta)))
            val lowStockTag: TextView = ViewBindings.findChildViewById<TextView>(slotView, R.id.lowStockTag)
                ?: throw NullPointerException("Missing required view with ID: ".plus(slotView.resources.getResourceName(R.id.lowStockTag)))
            val planNameText: TextView = ViewBindings.findChildViewById<TextView>(slotView, R.id.planName)
                ?: throw NullPointerException("Missing required view with ID: ".plus(slotView.resources.getResourceName(R.id.planName)))
            val slotChip: TextView = ViewBindings.findChildViewById<TextView>(slotView, R.id.slotChip)
                ?: throw NullPointerException("Missing required view with ID: ".plus(slotView.resources.getResourceName(R.id.slotChip)))
            slotChip.text = "${item.slot.label} · ${item.slot.time}"
            planNameText.text = item.plan.name
            // Combines meal timing, units per dose, units left and the estimated days those units
            // last into one line.
            slotMeta.text = "${item.plan.mealTiming.label}每次 ${item.plan.doseUnitsPerTime} 片 · 剩 ${item.plan.remainingUnits} 片(约${item.estimatedDaysLeft}天)"
            lowStockTag.isVisible = item.isLowStock
            lowStockTag.text = "余药不足"

            // Taken and pending slots differ in text, background and text color; each refresh
            // resets all three, since every row is newly inflated.
            if (item.taken) {
                checkInButton.setText(R.string.medication_checkin_done)
                checkInButton.setBackgroundResource(R.drawable.reminder_bg_button_danger)
                checkInButton.setTextColor(ContextCompat.getColor(context, R.color.medication_success))
            } else {
                checkInButton.setText(R.string.medication_checkin_pending)
                checkInButton.setBackgroundResource(R.drawable.reminder_bg_button_primary)
                checkInButton.setTextColor(ContextCompat.getColor(context, R.color.theme_yellow))
            }

            checkInButton.setOnClickListener(TaskCheckInListener(item, todayKey, context, this))
            binding.slotContainer.addView(slotView)
        }

        // Covers seven days ending at todayKey, built from the same plans and check-ins as the
        // slots above.
        val weeklyStats = MedicationUtils.buildWeeklyStats(medications, records, todayKey, 7)
        renderWeeklyBars(weeklyStats)

        binding.planContainer.removeAllViews()
        // One card per stored plan, in the order loadPlans returns them, whether or not the plan
        // has a slot today.
        medications.forEach { medication ->
            val remainingDays = MedicationUtils.remainingDays(medication)
            val lowStock = MedicationUtils.isLowStock(medication)

            val listItemView = layoutInflater.inflate(R.layout.reminder_item_medication_plan, binding.planContainer, false)
            val editButton: TextView = ViewBindings.findChildViewById<TextView>(listItemView, R.id.editButton)
                ?: throw NullPointerException("Missing required view with ID: ".plus(listItemView.resources.getResourceName(R.id.editButton)))
            val restockButton: TextView = ViewBindings.findChildViewById<TextView>(listItemView, R.id.restockButton)
                ?: throw NullPointerException("Missing required view with ID: ".plus(listItemView.resources.getResourceName(R.id.restockButton)))
            val deleteButton: TextView = ViewBindings.findChildViewById<TextView>(listItemView, R.id.deleteButton)
                ?: throw NullPointerException("Missing required view with ID: ".plus(listItemView.resources.getResourceName(R.id.deleteButton)))
            val daysLabel: TextView = ViewBindings.findChildViewById<TextView>(listItemView, R.id.daysText)
                ?: throw NullPointerException("Missing required view with ID: ".plus(listItemView.resources.getResourceName(R.id.daysText)))
            val scheduleLabel: TextView = ViewBindings.findChildViewById<TextView>(listItemView, R.id.scheduleText)
                ?: throw NullPointerException("Missing required view with ID: ".plus(listItemView.resources.getResourceName(R.id.scheduleText)))
            val planNameListLabel: TextView = ViewBindings.findChildViewById<TextView>(listItemView, R.id.planNameText)
                ?: throw NullPointerException("Missing required view with ID: ".plus(listItemView.resources.getResourceName(R.id.planNameText)))
            val noteLabel: TextView = ViewBindings.findChildViewById<TextView>(listItemView, R.id.noteText)
                ?: throw NullPointerException("Missing required view with ID: ".plus(listItemView.resources.getResourceName(R.id.noteText)))

            planNameListLabel.text = medication.name
            scheduleLabel.text = medication.slots.joinToString("/") { it.label } +
                " · ${medication.mealTiming.label}${medication.doseUnitsPerTime}片 · 余${medication.remainingUnits}片"
            // A blank dosage note is replaced by a generic "take on schedule as prescribed" text.
            val detailNote = medication.dosageNote.ifBlank { "按医嘱定时定量服用" }
            noteLabel.text = detailNote
            // Low stock switches both the label wording and its color to the warning style.
            daysLabel.text = if (lowStock) "约剩${remainingDays}天·需补药" else "约可用${remainingDays}天"
            val daysTextColorId = if (lowStock) R.color.medication_warning else R.color.medication_success
            daysLabel.setTextColor(ContextCompat.getColor(context, daysTextColorId))

            // Delete and restock both use PlanActionListener; the two calls differ only in argument
            // order, which selects the constructor and so the action.
            deleteButton.setOnClickListener(PlanActionListener(context, medication, this))
            restockButton.setOnClickListener(PlanActionListener(medication, context, this))
            editButton.setOnClickListener(PlanClickListener(medication, context, this))

            binding.planContainer.addView(listItemView)
        }
    }

    /**
     * Runs inside the fragment, so getString resolves the fragment's resources; only
     * SyncState.SYNCED shows the last receipt ID, and every other state shows the never-synced
     * text.
     */
    private fun TextView.syncStatusSummaryUi(overview: MedicationOverview) {
        this.text = when {
            overview.latestSyncState == SyncState.SYNCED -> getString(R.string.medication_sync_last, overview.latestReceiptId)
            else -> getString(R.string.medication_sync_never)
        }
    }

    private fun renderWeeklyBars(stats: List<DayAdherenceStat>) {
        val context = requireContext()
        binding.layoutWeeklyBars.removeAllViews()
        // Tallest bar is 78dp in pixels; at density 2 that is 156 px.
        val barMaxHeightPx = (78 * resources.displayMetrics.density).toInt()

        stats.forEach { stat ->
            val dayView = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                // Zero width with weight 1 gives each day an equal share of the row's width.
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1f
                )
            }

            // A day with no expected doses shows "-" instead of a percentage, so adherencePercent
            // is not shown for it.
            val percent = if (stat.expectedCount == 0) "-" else "${stat.adherencePercent}%"
            val percentText = TextView(context).apply {
                text = percent
                textSize = 11f
                setTextColor(ContextCompat.getColor(context, R.color.muted_text))
                gravity = Gravity.CENTER
            }

            // Days with doses never shrink below the 8dp stub used for empty days
            val barHeight = when {
                stat.expectedCount == 0 -> (8 * resources.displayMetrics.density).toInt()
                else -> {
                    val ratio = stat.adherencePercent.toFloat() / 100f
                    max((barMaxHeightPx * ratio).toInt(), (8 * resources.displayMetrics.density).toInt())
                }
            }
            // A scheduled day with 0% adherence gets the same border color as a day with nothing
            // scheduled; the percent label above it ("0%" versus "-") tells them apart.
            val barColorRes = when {
                stat.expectedCount == 0 -> R.color.border_light
                stat.adherencePercent >= 100 -> R.color.adherence_full
                stat.adherencePercent > 0 -> R.color.accent_warning
                else -> R.color.border_light
            }

            val bar = View(context).also { v ->
                val barParams = LinearLayout.LayoutParams(
                    (18 * v.resources.displayMetrics.density).toInt(),
                    barHeight
                ).apply {
                    topMargin = (4 * v.resources.displayMetrics.density).toInt()
                    bottomMargin = (6 * v.resources.displayMetrics.density).toInt()
                }
                v.layoutParams = barParams
                v.setBackgroundColor(ContextCompat.getColor(context, barColorRes))
            }

            val dayLabel = TextView(context).apply {
                text = stat.shortLabel
                textSize = 11f
                setTextColor(ContextCompat.getColor(context, R.color.page_text))
                gravity = Gravity.CENTER
            }

            // Added top to bottom as percent, bar, day label; with bottom gravity the labels share
            // one baseline and bars grow upward.
            dayView.addView(percentText)
            dayView.addView(bar)
            dayView.addView(dayLabel)

            binding.layoutWeeklyBars.addView(dayView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The TTS engine is stopped before shutdown, and the reference is nulled so no callback
        // can reach it after the view is gone.
        ttsManager?.stop()
        ttsManager?.shutdown()
        ttsManager = null
        // Cleared last; after this, refreshAll callers and the sync coroutine see null and skip
        // view work.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Guards against the case where the fragment resumes without a view. On first display this
        // runs after onViewCreated has already refreshed, so the page is built twice.
        if (_binding != null) {
            refreshAll()
        }
    }

    object MedicationEditorDialog {
        /**
         * A null planId gives the "add" title, otherwise the "edit" title; a null draft leaves
         * every field at its layout default.
         */
        fun showEditorDialog(
            context: Context,
            planId: String?,
            draft: MedicationDraft?,
            onSave: (MedicationPlanItem) -> Unit
        ) {
            // Inflated with no parent because the AlertDialog supplies the container through
            // setView.
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_medication_editor, null)
            val binding = DialogMedicationEditorBinding.bind(view)

            if (draft != null) {
                binding.nameInput.setText(draft.name)
                binding.dosageNoteInput.setText(draft.dosageNote)
                binding.dosePerTimeInput.setText(draft.doseUnitsPerTime.toString())
                binding.remainingUnitsInput.setText(draft.remainingUnits.toString())
                val selected = draft.slots
                binding.morningCheck.isChecked = selected.contains(MedicationSlot.MORNING)
                binding.noonCheck.isChecked = selected.contains(MedicationSlot.NOON)
                binding.eveningCheck.isChecked = selected.contains(MedicationSlot.EVENING)
                binding.bedtimeCheck.isChecked = selected.contains(MedicationSlot.BEDTIME)
                // The when covers every MealTiming, so exactly one meal radio button is checked
                // for any draft.
                when (draft.mealTiming) {
                    MealTiming.BEFORE_MEAL -> binding.chipBeforeMeal.isChecked = true
                    MealTiming.AFTER_MEAL -> binding.chipAfterMeal.isChecked = true
                    MealTiming.ANYTIME -> binding.chipAnytime.isChecked = true
                }
            }

            val title = if (planId == null) "添加常服药品" else "编辑服药方案"

            AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_save, PlanSaveListener(binding, context, planId, onSave))
                .show()
        }
    }
}
