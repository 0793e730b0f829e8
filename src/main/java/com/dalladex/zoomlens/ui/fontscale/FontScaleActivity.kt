/*
 * Lets the user pick a font scale and stores it as font_user_scale in zoomhelper_prefs, which
 * MainActivity applies on its next start.
 */
package com.dalladex.zoomlens.ui.fontscale

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.databinding.ActivityFontScaleBinding

class FontScaleActivity : AppCompatActivity() {
    private lateinit var binding: ActivityFontScaleBinding
    private val scales = mapOf(
        R.id.scaleNormal to 1f,
        R.id.scaleLarge to 1.15f,
        R.id.scaleLarger to 1.3f,
        R.id.scaleLargest to 1.5f,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFontScaleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val prefs = getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
        val current = prefs.getFloat("font_user_scale", 1f)
        binding.scaleGroup.check(scales.entries.firstOrNull { it.value == current }?.key ?: R.id.scaleNormal)
        binding.btnSave.setOnClickListener {
            val scale = scales[binding.scaleGroup.checkedRadioButtonId] ?: 1f
            prefs.edit().putFloat("font_user_scale", scale).apply()
            Toast.makeText(this, R.string.font_scale_saved, Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
