package com.brivoro.unirun.network.converter

import retrofit2.Converter

/**
 * Jackson converters with a plain ObjectMapper, as served by Retrofit's converter-jackson.
 */
object JacksonConverterFactory {
    fun create(): Converter.Factory = retrofit2.converter.jackson.JacksonConverterFactory.create()
}
