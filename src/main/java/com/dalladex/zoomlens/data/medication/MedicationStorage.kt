/*
 * Persists medication plans and dose checks as JSON array strings in an MMKV store, each under its
 * own key. Every write replaces the whole array, so callers load the list, change it and save it
 * back. Until store is assigned, loads return empty lists or an empty string and saves do nothing.
 */
package com.dalladex.zoomlens.data.medication

import app.medication.MedicationDraft
import com.tencent.mmkv.MMKV
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

object MedicationStorage {
    var store: MMKV? = null

    fun loadPlans(): List<MedicationPlanItem> {
        val raw = store?.decodeString("medication_plans", "[]") ?: "[]"
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { i -> MedicationPlanItem.PlanItemParser.parse(arr.getJSONObject(i)) }
        } catch (_: Exception) {
            // A parse error anywhere in the stored text discards the whole list; this includes one
            // element that is not an object.
            emptyList()
        }
    }

    fun savePlans(list: List<MedicationPlanItem>) {
        val arr = JSONArray()
        list.forEach { plan ->
            val slotArr = JSONArray()
            plan.slots.forEach { slot -> slotArr.put(slot.name) }
            arr.put(
                JSONObject().apply {
                    put("id", plan.id)
                    put("name", plan.name)
                    put("dosageNote", plan.dosageNote)
                    put("slots", slotArr)
                    put("mealTiming", plan.mealTiming.name)
                    put("doseUnitsPerTime", plan.doseUnitsPerTime)
                    put("remainingUnits", plan.remainingUnits)
                    put("lowStockThresholdDays", plan.lowStockThresholdDays)
                    put("active", plan.active)
                    put("createdAt", plan.createdAt)
                    put("syncState", plan.syncState.name)
                    put("syncReceiptId", plan.syncReceiptId)
                    put("lastSyncTime", plan.lastSyncTime)
                }
            )
        }
        // Overwrites the previous value, so any plan left out of the list is deleted from storage.
        store?.encode("medication_plans", arr.toString())
    }

    fun savePlan(draft: MedicationDraft, existingId: String?): MedicationPlanItem {
        val list = loadPlans().toMutableList()
        // A null or blank id creates a new plan with a random UUID. Otherwise the plan with that
        // id is replaced, or added if no such plan exists.
        val planId = if (existingId.isNullOrBlank()) UUID.randomUUID().toString() else existingId
        val existing = list.find { it.id == planId }
        // Fields the draft does not carry are kept from the existing plan or defaulted: the
        // threshold, active flag, creation time, receipt id and last sync time. syncState resets
        // to PENDING on every save.
        val plan = MedicationPlanItem(
            id = planId,
            name = draft.name.trim(),
            dosageNote = draft.dosageNote.trim(),
            slots = draft.slots.ifEmpty { listOf(MedicationSlot.MORNING) },
            mealTiming = draft.mealTiming,
            doseUnitsPerTime = draft.doseUnitsPerTime.coerceAtLeast(1),
            remainingUnits = draft.remainingUnits.coerceAtLeast(0),
            lowStockThresholdDays = existing?.lowStockThresholdDays ?: 5,
            active = existing?.active ?: true,
            createdAt = existing?.createdAt ?: System.currentTimeMillis(),
            syncState = SyncState.PENDING,
            syncReceiptId = existing?.syncReceiptId ?: "",
            lastSyncTime = existing?.lastSyncTime ?: 0L,
        )
        // Removing and then inserting at index 0 keeps ids unique and moves the saved plan to the
        // front; for example, editing the third of three plans makes it the first.
        list.removeAll { it.id == planId }
        list.add(0, plan)
        savePlans(list)
        return plan
    }

    /**
     * Reads the checks key with the same lenient rules as loadPlans.
     */
    fun loadChecks(): List<MedicationDoseCheck> {
        val raw = store?.decodeString("medication_checks", "[]") ?: "[]"
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { i -> MedicationDoseCheck.DoseCheckParser.parse(arr.getJSONObject(i)) }
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun saveChecks(list: List<MedicationDoseCheck>) {
        val arr = JSONArray()
        list.forEach {
            arr.put(JSONObject().apply {
                put("dateKey", it.dateKey)
                put("planId", it.planId)
                put("slot", it.slot.name)
                put("takenAt", it.takenAt)
                put("deductedUnits", it.deductedUnits)
            })
        }
        // Replaces every stored check with the given list.
        store?.encode("medication_checks", arr.toString())
    }

    /**
     * Returns the receipt id written by the sync repository, or an empty string if none has been
     * stored.
     */
    fun loadLastReceipt(): String = store?.decodeString("medication_last_receipt", "") ?: ""
}
