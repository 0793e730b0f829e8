/*
 * Simulates a sync of medication data. After a short suspending delay it stamps every stored plan
 * as SYNCED with a fresh receipt id and time, then records that receipt and time in the shared
 * store. It returns a receipt summary.
 */
package com.dalladex.zoomlens.data.medication

import app.medication.MedicationSyncReceipt
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

object MockMedicationSyncRepository {

    suspend fun syncScheduleSnapshot(
        plans: List<MedicationPlanItem>,
        checks: List<MedicationDoseCheck>,
    ): MedicationSyncReceipt {
        delay(480)
        val now = System.currentTimeMillis()
        val dateTag = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date(now))
        val receiptId = "MED-$dateTag-${Random.nextInt()}"
        // Marks the plans reloaded from storage, not the plans argument; the counts in the
        // returned receipt come from the arguments.
        val updated = MedicationStorage.loadPlans().map { plan ->
            plan.copy(syncState = SyncState.SYNCED, syncReceiptId = receiptId, lastSyncTime = now)
        }
        MedicationStorage.savePlans(updated)
        MedicationStorage.store?.encode("medication_last_receipt", receiptId)
        MedicationStorage.store?.encode("medication_last_sync_time", now)
        return MedicationSyncReceipt(
            receiptId = receiptId,
            syncedPlanCount = plans.size,
            syncedCheckCount = checks.size,
            syncedAt = now,
        )
    }
}
