/*
 * Shows the signed-in user's nickname and phone.
 */
package com.dalladex.zoomlens.ui.personalinfo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.listeners.MultiActionClickListener
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.data.user.UserManager
import com.dalladex.zoomlens.databinding.ActivityPersonalInfoBinding

class PersonalInfoListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityPersonalInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener(MultiActionClickListener(this, 7))
        binding.tvNickname.text = getString(R.string.personal_nickname, UserManager.getNickname() ?: getString(R.string.more_user_not_logged_in))
        binding.tvPhone.text = getString(R.string.personal_phone, UserManager.getPhone() ?: "")
    }
}
