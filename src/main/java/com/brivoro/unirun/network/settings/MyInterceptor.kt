package com.brivoro.unirun.network.settings

import com.brivoro.unirun.UnirunApplication
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the logged-in user's token to each request; requests before login go without it.
 */
class MyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = UnirunApplication.instance().user?.oauthToken?.token
        val request = chain.request()
        return chain.proceed(if (token == null) request else request.newBuilder().header("token", token).build())
    }
}
