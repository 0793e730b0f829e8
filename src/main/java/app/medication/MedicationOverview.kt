/*
 * Summarises plan, today's task, low-stock and streak counts, together with the state, receipt id
 * and time of the latest sync.
 */
package app.medication

import com.dalladex.zoomlens.data.medication.SyncState

data class MedicationOverview(
    val totalActivePlans: Int,
    val todayTotalTasks: Int,
    val todayDoneTasks: Int,
    val lowStockCount: Int,
    val streakDays: Int,
    val latestSyncState: SyncState,
    val latestReceiptId: String,
    val latestSyncTime: Long
)
