/*
 * Adds fixed package-name and JSON content-type headers to every request passing through OkHttp.
 */
package com.dalladex.zoomlens.core.network

import okhttp3.Interceptor
import okhttp3.Response

/** 在所有请求中增加 X-Package-Name: com.example.reader */
class AppHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any existing value with the same name.
        val request = chain.request().newBuilder()
            .header("X-Package-Name", ApiConfig.APP_NAME)
            .header("Content-Type", "application/json")
            .build()
        return chain.proceed(request)
    }
}
