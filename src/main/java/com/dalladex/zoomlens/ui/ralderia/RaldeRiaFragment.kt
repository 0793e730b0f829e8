/*
 * The drug-text page: the user enters a drug's text, saves it as a drug record, reads it in large
 * type in a panel over an overlay (its size set by the slider and kept as drug_record_text_scale),
 * imports it into the medication book or opens the record history. The page shows the latest
 * record.
 */
package com.dalladex.zoomlens.ui.ralderia

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.ralderia.listeners.RaldeRiaSeekListener
import app.ralderia.listeners.RaldeRiaVisibilityTask
import app.ui.listeners.MultiTaskRunnable
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.data.ralderia.RaldeRia
import com.dalladex.zoomlens.data.ralderia.RaldeRiaStorage
import com.dalladex.zoomlens.databinding.FragmentRalderiaBinding
import decor.PageDecor
import java.util.UUID

class RaldeRiaFragment : Fragment() {

    var binding: FragmentRalderiaBinding? = null
    val minTextSize = 18f
    val baseTextSize = 48f
    var textSize = baseTextSize
    var isPanelShown = false
    var isLoading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRalderiaBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RaldeRiaStorage.init(requireContext())
        PageDecor.applyBackground(view, R.drawable.page_background)
        PageDecor.bindHeader(view, R.drawable.ic_terminal, R.string.nav_ralderia, R.string.drug_input_hint)
        PageDecor.applyInsets(this, view)
        val binding = binding!!

        textSize = requireContext().getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
            .getFloat("drug_record_text_scale", baseTextSize)
        binding.recordText.textSize = textSize
        binding.seekTextSize.progress = ((textSize - minTextSize) * 100 / (baseTextSize - minTextSize)).toInt()
        binding.seekTextSize.setOnSeekBarChangeListener(RaldeRiaSeekListener(this))

        binding.btnSave.setOnClickListener {
            val text = binding.inputText.text.toString().trim()
            if (text.isEmpty()) {
                Toast.makeText(requireContext(), R.string.drug_placeholder, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            isLoading = true
            showLoading(true)
            RaldeRiaStorage.addRecord(RaldeRia(UUID.randomUUID().toString(), text, System.currentTimeMillis()))
            view.post(MultiTaskRunnable(9, this, getString(R.string.drug_saved)))
        }
        binding.btnImport.setOnClickListener(ImportResultClickListener(this))
        binding.btnDetail.setOnClickListener { RaldeRiaVisibilityTask(this, 0).run() }
        binding.overlayView.setOnClickListener { RaldeRiaVisibilityTask(this, 1).run() }
        binding.btnHistory.setOnClickListener { startActivity(Intent(requireContext(), DrugHistoryActivity::class.java)) }
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    /** Shows the latest record, or the placeholder when there is none. */
    fun refreshList() {
        val binding = binding ?: return
        val text = RaldeRiaStorage.getRecords().firstOrNull()?.text ?: getString(R.string.drug_placeholder)
        binding.tvResult.text = text
        binding.recordText.text = text
    }

    fun showLoading(show: Boolean) {
        binding?.progressBar?.visibility = if (show) View.VISIBLE else View.GONE
        binding?.btnSave?.isEnabled = !show
    }

    fun setPanelVisibility(visible: Boolean) {
        binding?.panelView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun clearDetailDisplayState() {
        binding?.overlayView?.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
