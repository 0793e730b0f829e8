/*
 * Phone and code sign-in: AUTH_SEND_CODE asks the server for a code, AUTH_LOGIN trades phone and
 * code for a token, AUTH_ME fetches the user, who is then saved in UserManager. Requests run off
 * the main thread; failures show the server's message.
 */
package com.dalladex.zoomlens.ui.login

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.core.network.ApiConfig
import com.dalladex.zoomlens.core.network.AppHeaderInterceptor
import com.dalladex.zoomlens.data.user.UserManager
import com.dalladex.zoomlens.databinding.ActivityLoginBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class LoginActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLoginBinding
    private val client = OkHttpClient.Builder()
        .addInterceptor(AppHeaderInterceptor())
        .connectTimeout(ApiConfig.CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .readTimeout(ApiConfig.READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .writeTimeout(ApiConfig.WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnSendCode.setOnClickListener {
            val phone = binding.etPhone.text.toString().trim()
            lifecycleScope.launch {
                val reply = call(ApiConfig.AUTH_SEND_CODE, JSONObject().put("phone", phone), null)
                toast(if (reply.optInt("code", -1) == 0) getString(R.string.login_code_sent) else reply.optString("msg"))
            }
        }
        binding.btnLogin.setOnClickListener {
            val phone = binding.etPhone.text.toString().trim()
            val code = binding.etCode.text.toString().trim()
            lifecycleScope.launch {
                val login = call(ApiConfig.AUTH_LOGIN, JSONObject().put("phone", phone).put("code", code), null)
                val token = login.optJSONObject("data")?.optString("token").orEmpty()
                val me = if (token.isEmpty()) login else call(ApiConfig.AUTH_ME, null, token)
                val user = me.optJSONObject("data")
                if (token.isEmpty() || user == null) {
                    toast(me.optString("msg").ifEmpty { getString(R.string.login_failed) })
                    return@launch
                }
                UserManager.login(token, user.optString("nickname"), user.optString("phone"))
                toast(getString(R.string.login_success))
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /** POSTs body (or GETs when it is null) and returns the reply's JSON; a failure gives its message. */
    private suspend fun call(path: String, body: JSONObject?, token: String?): JSONObject = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(ApiConfig.BASE_URL.trimEnd('/') + path)
        if (body != null) request.post(body.toString().toRequestBody("application/json".toMediaType()))
        if (token != null) request.header("Authorization", "Bearer $token")
        try {
            client.newCall(request.build()).execute().use { JSONObject(it.body?.string().orEmpty()) }
        } catch (e: Exception) {
            JSONObject().put("code", -1).put("msg", getString(R.string.login_failed))
        }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
