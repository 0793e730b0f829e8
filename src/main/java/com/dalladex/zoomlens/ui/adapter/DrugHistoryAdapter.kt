/*
 * Rows of saved drug records: a tap on the row calls onView, the delete button calls onDelete.
 */
package com.dalladex.zoomlens.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalladex.zoomlens.data.ralderia.RaldeRia
import com.dalladex.zoomlens.databinding.ItemDrugHistoryBinding

class DrugHistoryAdapter(
    private val records: List<RaldeRia>,
    private val onView: (RaldeRia) -> Unit,
    private val onDelete: (RaldeRia) -> Unit,
) : RecyclerView.Adapter<DrugHistoryAdapter.Holder>() {

    class Holder(val binding: ItemDrugHistoryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemDrugHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = records.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val record = records[position]
        holder.binding.tvRecordText.text = record.text
        holder.binding.root.setOnClickListener { onView(record) }
        holder.binding.btnDelete.setOnClickListener { onDelete(record) }
    }
}
