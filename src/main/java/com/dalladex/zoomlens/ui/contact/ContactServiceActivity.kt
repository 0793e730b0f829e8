/*
 * Shows a contact screen by inflating its view binding, filling the contact text from a string
 * resource, and giving the back icon and the submit button their own ContactClickListener, which
 * differ only by the codes 0 and 1.
 */
package com.dalladex.zoomlens.ui.contact

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.databinding.ActivityContactServiceBinding
import contactlisteners.ContactClickListener

class ContactServiceActivity : AppCompatActivity() {
    private lateinit var binding: ActivityContactServiceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityContactServiceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvContact.text = getString(R.string.contact_qq)
        binding.ivBack.setOnClickListener(ContactClickListener(this, 0))
        binding.btnSubmit.setOnClickListener(ContactClickListener(this, 1))
    }
}
