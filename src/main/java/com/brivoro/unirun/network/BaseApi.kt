package com.brivoro.unirun.network

import java.lang.reflect.ParameterizedType

/**
 * Holds the Retrofit service named by the subclass's type argument, created on first use.
 */
abstract class BaseApi<T> {
    @Suppress("UNCHECKED_CAST")
    protected val mService: T by lazy {
        ApiClient.instance.loadService((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>)
    }
}
