/*
 * Reads, sets and resets a user's vocal status through three GET endpoints. All three return a
 * BaseRespone wrapping VocalStatus, including the two that change state.
 */
package com.brivoro.unirun.network

import com.brivoro.unirun.entities.VocalStatus
import com.brivoro.unirun.network.settings.response.BaseRespone

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface VocalVerifyApi {
    @GET("v1/unirun/query/user/vocalStatus")
    fun getVocalStatus(@Query("userId") userId: Int?): Observable<BaseRespone<VocalStatus>>

    /**
     * A Kotlin caller that passes only userId sends an empty vocalUrl value and vocalType=1.
     * Unlike in getVocalStatus, userId here is non-null, so it always appears in the URL.
     */
    @GET("v1/unirun/set/user/vocalStatus")
    fun getVocalSuccess(
        @Query("userId") userId: Int,
        @Query("vocalUrl") vocalUrl: String = "",
        @Query("vocalType") vocalType: String = "1"
    ): Observable<BaseRespone<VocalStatus>>

    @GET("v1/unirun/apply/user/vocalStatus")
    fun getVocalReset(@Query("userId") userId: Int): Observable<BaseRespone<VocalStatus>>
}
