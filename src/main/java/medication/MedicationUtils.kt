/*
 * The medication book's rules, shared by every screen that shows it. Days are keyed "yyyy-MM-dd".
 * Only active plans count; a plan's daily doses are its slots, and it counts from the day it was
 * created. A day is fully taken when every expected dose has a check, and the streak counts such
 * days back from today (today itself breaks nothing while it is still open).
 */
package medication

import app.medication.DailySlotTask
import app.medication.DayAdherenceStat
import app.medication.MedicationOverview
import com.dalladex.zoomlens.data.medication.MedicationDoseCheck
import com.dalladex.zoomlens.data.medication.MedicationPlanItem
import com.dalladex.zoomlens.data.medication.SyncState
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object MedicationUtils {

    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    fun dayKey(epochMillis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(epochMillis)

    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)

    /** Whole days the stock lasts at the plan's daily use; 0 when the plan uses nothing. */
    fun remainingDays(plan: MedicationPlanItem): Int {
        val dailyUnits = plan.slots.size * plan.doseUnitsPerTime
        return if (dailyUnits <= 0) 0 else plan.remainingUnits / dailyUnits
    }

    fun isLowStock(plan: MedicationPlanItem): Boolean = remainingDays(plan) <= plan.lowStockThresholdDays

    fun buildTodaySlots(
        todayKey: String,
        plans: List<MedicationPlanItem>,
        checks: List<MedicationDoseCheck>,
    ): List<DailySlotTask> {
        return plansOn(todayKey, plans)
            .flatMap { plan -> plan.slots.distinct().map { slot -> plan to slot } }
            .sortedBy { it.second.index }
            .map { (plan, slot) ->
                val check = checks.firstOrNull { it.dateKey == todayKey && it.planId == plan.id && it.slot == slot }
                DailySlotTask(plan, slot, check != null, check?.takenAt, remainingDays(plan), isLowStock(plan))
            }
    }

    /** One stat per day, oldest first, ending with todayKey. */
    fun buildWeeklyStats(
        plans: List<MedicationPlanItem>,
        checks: List<MedicationDoseCheck>,
        todayKey: String,
        days: Int,
    ): List<DayAdherenceStat> {
        val today = parse(todayKey)
        return (days - 1 downTo 0).map { back ->
            val key = dayKey(today - back * DAY_MILLIS)
            val slots = buildTodaySlots(key, plans, checks)
            val label = if (back == 0) "今天" else WEEKDAYS[Calendar.getInstance().apply { timeInMillis = today - back * DAY_MILLIS }.get(Calendar.DAY_OF_WEEK) - 1]
            DayAdherenceStat(key, label, slots.size, slots.count { it.taken })
        }
    }

    fun buildOverview(
        plans: List<MedicationPlanItem>,
        checks: List<MedicationDoseCheck>,
        todayKey: String,
        receipt: String,
        lastSyncEpochMillis: Long,
    ): MedicationOverview {
        val active = plans.filter { it.active }
        val todaySlots = buildTodaySlots(todayKey, plans, checks)
        val today = parse(todayKey)
        var streak = 0
        for (back in 0..365) {
            val slots = buildTodaySlots(dayKey(today - back * DAY_MILLIS), plans, checks)
            if (slots.isNotEmpty() && slots.all { it.taken }) streak++ else if (back > 0 || slots.isEmpty()) break
        }
        // The latest backup stands only while no active plan has changed since.
        val synced = receipt.isNotEmpty() && active.none { it.syncState == SyncState.PENDING }
        return MedicationOverview(
            totalActivePlans = active.size,
            todayTotalTasks = todaySlots.size,
            todayDoneTasks = todaySlots.count { it.taken },
            lowStockCount = active.count { isLowStock(it) },
            streakDays = streak,
            latestSyncState = if (synced) SyncState.SYNCED else SyncState.PENDING,
            latestReceiptId = receipt,
            latestSyncTime = lastSyncEpochMillis,
        )
    }

    /** The text read aloud for a day's slots. */
    fun buildSummary(items: List<DailySlotTask>): String {
        if (items.isEmpty()) return "今天没有服药安排。"
        val pending = items.filter { !it.taken }
        val head = "今天共需服药${items.size}次，已服${items.size - pending.size}次。"
        if (pending.isEmpty()) return head + "今天的药都吃完了。"
        return head + "还需服用：" + pending.joinToString("；") {
            "${it.slot.label}${it.slot.time}，${it.plan.name}${it.plan.doseUnitsPerTime}片，${it.plan.mealTiming.label}"
        } + "。"
    }

    private fun plansOn(key: String, plans: List<MedicationPlanItem>): List<MedicationPlanItem> =
        plans.filter { it.active && dayKey(it.createdAt) <= key }

    // Noon of the day, so stepping back whole days never lands on the wrong date.
    private fun parse(key: String): Long = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(key)!!.time + DAY_MILLIS / 2

    private val WEEKDAYS = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
}
