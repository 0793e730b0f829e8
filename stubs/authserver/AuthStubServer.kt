/*
 * Stand-in for the app's sign-in server, which is not part of this project. It answers the three
 * paths in ApiConfig on this machine: send_code issues a random six-digit code for a phone (read
 * back with codeFor, in place of the SMS), login trades a matching phone and code for a token,
 * and me returns the token's user. Point the app at it with the zoomlens.api.base system property.
 */
package authserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class AuthStubServer {
    private val codes = ConcurrentHashMap<String, String>()
    private val sessions = ConcurrentHashMap<String, String>()
    private var server: HttpServer? = null

    /** Starts on the given port (0 picks a free one) and returns the base URL. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/api/auth/send_code") { ex ->
            val phone = JSONObject(ex.requestBody.readBytes().decodeToString()).optString("phone")
            if (!phone.matches(Regex("1\\d{10}"))) return@createContext reply(ex, 400, "手机号格式不正确", null)
            codes[phone] = Random.nextInt(100000, 1000000).toString()
            reply(ex, 200, "ok", JSONObject())
        }
        http.createContext("/api/auth/login") { ex ->
            val body = JSONObject(ex.requestBody.readBytes().decodeToString())
            val phone = body.optString("phone")
            if (codes[phone] == null || codes[phone] != body.optString("code")) return@createContext reply(ex, 401, "验证码错误", null)
            codes.remove(phone)
            val token = UUID.randomUUID().toString()
            sessions[token] = phone
            reply(ex, 200, "ok", JSONObject().put("token", token))
        }
        http.createContext("/api/auth/me") { ex ->
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val phone = sessions[token] ?: return@createContext reply(ex, 401, "未登录", null)
            reply(ex, 200, "ok", JSONObject().put("phone", phone).put("nickname", "用户" + phone.takeLast(4)))
        }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}"
    }

    fun codeFor(phone: String): String? = codes[phone]

    fun stop() {
        server?.stop(0)
    }

    private fun reply(ex: HttpExchange, status: Int, msg: String, data: JSONObject?) {
        val bytes = JSONObject().put("code", if (status == 200) 0 else status).put("msg", msg).put("data", data)
            .toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
