/*
 * Shows the text the user types as large text scrolling across the screen (a marquee).
 */
package com.dalladex.zoomlens.ui.ledscroll

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalladex.zoomlens.databinding.ActivityLedScrollBinding

class LedScrollActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLedScrollBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLedScrollBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnShow.setOnClickListener {
            binding.ledText.text = binding.inputText.text.toString()
            // A marquee scrolls only while its view is selected.
            binding.ledText.isSelected = true
        }
    }
}
