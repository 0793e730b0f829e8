/*
 * Shows whether the camera permission is granted and links to the user agreement and privacy policy.
 */
package com.dalladex.zoomlens.ui.privacy

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.ui.listeners.MultiActionClickListener
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.core.network.ApiConfig
import com.dalladex.zoomlens.databinding.ActivityPrivacyPermissionBinding

class PrivacyPermissionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityPrivacyPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener(MultiActionClickListener(this, 8))
        val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        binding.tvCamera.text = getString(R.string.privacy_camera, getString(if (granted) R.string.privacy_granted else R.string.privacy_denied))
        binding.tvLinks.text = getString(R.string.privacy_links, ApiConfig.USER_AGREEMENT_URL, ApiConfig.PRIVACY_POLICY_URL)
    }
}
