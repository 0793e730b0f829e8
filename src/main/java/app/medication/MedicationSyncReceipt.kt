/*
 * Records one sync by receipt id, with plan and check counts and the sync time.
 */
package app.medication

data class MedicationSyncReceipt(
    val receiptId: String,
    val syncedPlanCount: Int,
    val syncedCheckCount: Int,
    val syncedAt: Long
)
