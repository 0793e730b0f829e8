/*
 * Unit tests for MedicationUtils and the stored-plan parser, run against a fixed clock. noon is
 * midday of one fixed day, key(n) is the day key n days before it, and check records a dose taken
 * at noon. plan builds an active, synced plan created 30 days earlier with 60 units and one unit
 * per dose. Cases cover stock days and the low-stock line, today's slots, the overview counters
 * and streak, weekly stats, the spoken summary and lenient parsing.
 */
package medication

import com.dalladex.zoomlens.data.medication.MealTiming
import com.dalladex.zoomlens.data.medication.MedicationDoseCheck
import com.dalladex.zoomlens.data.medication.MedicationPlanItem
import com.dalladex.zoomlens.data.medication.MedicationSlot
import com.dalladex.zoomlens.data.medication.MedicationSlot.BEDTIME
import com.dalladex.zoomlens.data.medication.MedicationSlot.EVENING
import com.dalladex.zoomlens.data.medication.MedicationSlot.MORNING
import com.dalladex.zoomlens.data.medication.MedicationSlot.NOON
import com.dalladex.zoomlens.data.medication.SyncState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale

class MedicationUtilsTest {
    private val day = 24 * 60 * 60 * 1000L
    private val today = "2026-03-10"
    /**
     * Midday in the default time zone keeps a twelve-hour margin to midnight on either side of
     * every whole-day step, enough to absorb a one-hour clock change.
     */
    private val noon = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(today)!!.time + day / 2

    /**
     * The positional 5 is the low-stock threshold in days that the isLowStock cases measure
     * against.
     */
    private fun plan(
        id: String, slots: List<MedicationSlot>, units: Int = 60, dose: Int = 1, active: Boolean = true,
        createdAt: Long = noon - 30 * day, sync: SyncState = SyncState.SYNCED,
    ) = MedicationPlanItem(id, "药$id", "", slots, MealTiming.AFTER_MEAL, dose, units, 5, active, createdAt, sync, "", 0L)

    private fun check(dayKey: String, plan: String, slot: MedicationSlot) = MedicationDoseCheck(dayKey, plan, slot, noon)

    private fun key(back: Int) = MedicationUtils.dayKey(noon - back * day)

    @Test
    fun stockLastsWholeDaysAndIsLowAtThreshold() {
        // 19 units at 2 per dose over two slots use 4 a day, which gives 4.75 days, rounded down
        // to 4.
        assertEquals(4, MedicationUtils.remainingDays(plan("a", listOf(MORNING, EVENING), units = 19, dose = 2)))
        // At one unit a day, 5 units last 5 days, which is at the threshold and counts as low; 6
        // does not.
        assertTrue(MedicationUtils.isLowStock(plan("a", listOf(MORNING), units = 5)))
        assertFalse(MedicationUtils.isLowStock(plan("a", listOf(MORNING), units = 6)))
    }

    @Test
    fun todaySlotsSkipInactiveAndFuturePlansAndMatchChecksExactly() {
        val plans = listOf(
            plan("a", listOf(EVENING, MORNING)),
            plan("b", listOf(NOON)),
            plan("off", listOf(MORNING), active = false),
            plan("new", listOf(BEDTIME), createdAt = noon + day),
        )
        // Only the today check on a's EVENING matches: b's NOON check is from yesterday and b has
        // no MORNING slot. Inactive and not-yet-created plans are dropped, and slots sort by time
        // of day, not by plan order.
        val checks = listOf(check(today, "a", EVENING), check(key(1), "b", NOON), check(today, "b", MORNING))
        val slots = MedicationUtils.buildTodaySlots(today, plans, checks)
        assertEquals(listOf("a" to MORNING, "b" to NOON, "a" to EVENING), slots.map { it.plan.id to it.slot })
        assertEquals(listOf(false, false, true), slots.map { it.taken })
        assertEquals(noon, slots[2].takenAt)
    }

    @Test
    fun overviewCountsStreakLowStockAndSyncState() {
        // The inactive plan has no stock but is not counted; plan a's 3 days of stock is under the
        // threshold.
        val plans = listOf(plan("a", listOf(MORNING), units = 3), plan("off", listOf(MORNING), units = 0, active = false))
        // Taken yesterday and the day before, missed three days ago; today still open.
        val checks = (1..2).map { check(key(it), "a", MORNING) }
        val overview = MedicationUtils.buildOverview(plans, checks, today, "R1", noon)
        assertEquals(1, overview.totalActivePlans)
        assertEquals(1, overview.todayTotalTasks)
        assertEquals(0, overview.todayDoneTasks)
        assertEquals(1, overview.lowStockCount)
        assertEquals(2, overview.streakDays)
        assertEquals(SyncState.SYNCED, overview.latestSyncState)

        val takenToday = MedicationUtils.buildOverview(plans, checks + check(today, "a", MORNING), today, "R1", noon)
        // An open slot today does not break the streak, and taking it adds today, giving 3.
        assertEquals(3, takenToday.streakDays)
        val changed = MedicationUtils.buildOverview(listOf(plans[0].copy(syncState = SyncState.PENDING)), checks, today, "R1", noon)
        assertEquals(SyncState.PENDING, changed.latestSyncState)
        // Any pending plan, or an empty receipt with time 0, turns the sync state to PENDING.
        assertEquals(SyncState.PENDING, MedicationUtils.buildOverview(plans, checks, today, "", 0L).latestSyncState)
    }

    @Test
    fun weeklyStatsEndTodayOldestFirst() {
        val plans = listOf(plan("a", listOf(MORNING, NOON)))
        // Seven days ending today. The single check falls on the oldest day, which expects 2 doses
        // and so scores 1 of 2, or 50 percent.
        val stats = MedicationUtils.buildWeeklyStats(plans, listOf(check(key(6), "a", NOON)), today, 7)
        assertEquals(listOf(key(6), today), listOf(stats.first().dateKey, stats.last().dateKey))
        assertEquals("今天", stats.last().shortLabel)
        assertEquals(listOf(2, 1, 50), stats.first().run { listOf(expectedCount, completedCount, adherencePercent) })
        // Zero expected gives 0 rather than dividing by zero, and more completed than expected is
        // capped at 100.
        assertEquals(0, stats.first().copy(expectedCount = 0).adherencePercent)
        assertEquals(100, stats.first().copy(expectedCount = 4, completedCount = 5).adherencePercent)
    }

    @Test
    fun summaryNamesPendingDosesOnly() {
        assertEquals("今天没有服药安排。", MedicationUtils.buildSummary(emptyList()))
        val plans = listOf(plan("a", listOf(MORNING, EVENING), dose = 2))
        // Morning is checked, so only the evening dose is listed, with its time, the plan name, 2
        // units and the meal-timing label.
        val summary = MedicationUtils.buildSummary(MedicationUtils.buildTodaySlots(today, plans, listOf(check(today, "a", MORNING))))
        assertEquals("今天共需服药2次，已服1次。还需服用：晚间18:30，药a2片，${MealTiming.AFTER_MEAL.label}。", summary)
        val done = MedicationUtils.buildTodaySlots(today, plans, plans[0].slots.map { check(today, "a", it) })
        assertTrue(MedicationUtils.buildSummary(done).endsWith("今天的药都吃完了。"))
    }

    @Test
    fun storedPlanParsesLeniently() {
        // An unknown slot name becomes MORNING, and negative dose and stock are raised to 1 and 0.
        // A zero threshold becomes 1, and missing meal timing and sync state default to AFTER_MEAL
        // and PENDING. An empty object gets one MORNING slot.
        val parsed = MedicationPlanItem.PlanItemParser.parse(
            JSONObject("""{"id":"p","slots":["X","NOON"],"doseUnitsPerTime":-2,"remainingUnits":-5,"lowStockThresholdDays":0}""")
        )
        assertEquals(listOf(MORNING, NOON), parsed.slots)
        assertEquals(listOf(1, 0, 1), listOf(parsed.doseUnitsPerTime, parsed.remainingUnits, parsed.lowStockThresholdDays))
        assertEquals(MealTiming.AFTER_MEAL, parsed.mealTiming)
        assertEquals(SyncState.PENDING, parsed.syncState)
        assertEquals(listOf(MORNING), MedicationPlanItem.PlanItemParser.parse(JSONObject("{}")).slots)
    }
}
