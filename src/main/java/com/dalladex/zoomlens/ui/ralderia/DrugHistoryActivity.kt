/*
 * Lists the saved drug records from RaldeRiaStorage and shows either an empty-state layout or a
 * RecyclerView. The storage is set up in onCreate before the first read. The list is reloaded on
 * every onResume, so records changed elsewhere appear when the screen returns. The adapter's first
 * callback shows a record's text in a dialog, and its second deletes the record and rebuilds the
 * list.
 */
package com.dalladex.zoomlens.ui.ralderia

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalladex.zoomlens.data.ralderia.RaldeRia
import com.dalladex.zoomlens.data.ralderia.RaldeRiaStorage
import com.dalladex.zoomlens.databinding.ActivityDrugHistoryBinding
import com.dalladex.zoomlens.ui.adapter.DrugHistoryAdapter
import app.ralderia.listeners.HistoryClickListener

class DrugHistoryActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDrugHistoryBinding
    private var records: List<RaldeRia> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDrugHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before refreshRecords reads RaldeRiaStorage.records below.
        RaldeRiaStorage.init(this)
        binding.btnBack.setOnClickListener(HistoryClickListener(this, 0))
        binding.btnClear.setOnClickListener(HistoryClickListener(this, 1))
        refreshRecords()
    }

    /**
     * On first launch onCreate and then onResume both refresh, so storage is read twice.
     */
    override fun onResume() {
        super.onResume()
        refreshRecords()
    }

    fun refreshRecords() {
        records = RaldeRiaStorage.records
        if (records.isEmpty()) {
            binding.layoutEmpty.visibility = View.VISIBLE
            binding.rvRecords.visibility = View.GONE
        } else {
            binding.layoutEmpty.visibility = View.GONE
            binding.rvRecords.visibility = View.VISIBLE
            // Each refresh builds a new layout manager and adapter from the latest snapshot
            // instead of updating the old adapter.
            binding.rvRecords.layoutManager = LinearLayoutManager(this)
            binding.rvRecords.adapter = DrugHistoryAdapter(records, { record ->
                AlertDialog.Builder(this)
                    .setMessage(record.toString())
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }, { record ->
                RaldeRiaStorage.deleteRecord(record)
                // Re-reading after a delete also switches to the empty layout once the last record
                // is gone.
                refreshRecords()
            })
        }
    }
}
