/*
 * Central network constants. BASE_URL is the zoomlens.api.base system property when set, else it is
 * picked from ENV_CONFIG by ENV and falls back to the prod entry. The weather endpoints are full
 * URLs built from it, while the auth values are bare paths.
 */
package com.dalladex.zoomlens.core.network

/**
 * API 配置：开发 / 正式环境切换，不同环境不同 baseUrl.
 */
object ApiConfig {

    /** 当前环境标识 */
    private const val ENV = "prod"

    /** 不同环境对应的 baseUrl */
    private val ENV_CONFIG = mapOf(
        "dev" to "http://192.168.0.119:8000/",
        "prod" to "https://api.reader.example"
    )

    /** 当前环境下的 baseUrl，通过 ENV 动态选取；系统属性 zoomlens.api.base 可指向其他服务器 */
    val BASE_URL: String get() = System.getProperty("zoomlens.api.base") ?: ENV_CONFIG[ENV] ?: ENV_CONFIG["prod"]!!
    /**
     * 15_000 ms is 15 seconds, used for each of connect, read and write.
     */
    const val CONNECT_TIMEOUT_MS = 15_000L
    const val READ_TIMEOUT_MS = 15_000L
    const val WRITE_TIMEOUT_MS = 15_000L
    // URL path 常量
    const val AUTH_SEND_CODE = "/api/auth/send_code"
    const val AUTH_LOGIN = "/api/auth/login"
    const val AUTH_ME = "/api/auth/me"

    // 天气接口地址（统一与登录等接口使用同一 API 域名）
    val WEATHER_GET_IP: String = "${BASE_URL}/api/weather/getIp"
    val WEATHER_NOW: String = "${BASE_URL}/api/weather/now"
    val WEATHER_24H: String = "${BASE_URL}/api/weather/hour24"
    val WEATHER_15DAY: String = "${BASE_URL}/api/weather/day15"
    val WEATHER_AREA: String = "${BASE_URL}/api/weather/area"
    // 包名，请求头 X-Package-Name 使用
    const val APP_NAME = "com.example.reader"

    // 应用展示名称
    const val APP_DISPLAY_NAME = "示例阅读镜"
    /** 用户协议链接 */
    const val USER_AGREEMENT_URL = "https://api.reader.example/agreement/YOUR_APP_ID/user"

    /** 隐私政策链接 */
    const val PRIVACY_POLICY_URL = "https://api.reader.example/agreement/YOUR_APP_ID/privacy"
}
