/*
 * Blood pressure page: systolic, diastolic and pulse inputs, saved through MultiActionClickListener
 * code 3, and the saved records listed below them.
 */
package com.dalladex.zoomlens.ui.health

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.listeners.MultiActionClickListener
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.data.health.BloodPressureManager
import com.dalladex.zoomlens.databinding.FragmentHealthManagementBinding
import java.text.SimpleDateFormat
import java.util.Locale

class HealthManagementFragment : Fragment() {

    var binding: FragmentHealthManagementBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHealthManagementBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.btnSave.setOnClickListener(MultiActionClickListener(this, 3))
        refreshRecords()
    }

    fun refreshRecords() {
        val records = BloodPressureManager.getRecords()
        val format = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
        binding?.recordsText?.text = if (records.isEmpty()) getString(R.string.blood_pressure_empty)
        else records.joinToString("\n") { "${format.format(it.time)}  ${it.systolic}/${it.diastolic} mmHg  心率 ${it.pulse}" }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
