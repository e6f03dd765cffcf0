/*
 * Declares the Retrofit endpoints for signing in to and out of club activities. Two GETs fetch a
 * student's flow data and a plain text introduction, and two POSTs send an appeal or a sign
 * attempt as the request body.
 */
package com.brivoro.unirun.network

import com.brivoro.unirun.entities.SignInTf
import com.brivoro.unirun.network.body.SignAppealBody
import com.brivoro.unirun.network.body.SignBody
import com.brivoro.unirun.network.settings.response.BaseRespone

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SignInApi {
    /**
     * 获取签到签退的流程图
     */
    @GET("v1/clubactivity/getSignInTf")
    fun getSignInTf(
        @Query("studentId") studentId: Int
    ): Observable<BaseRespone<SignInTf>>
    /**
     * This takes no parameters, and the payload is a bare String inside BaseRespone.
     */
    @GET("v1/clubactivity/getApplyIntroduce")
    fun getApplyIntroduce(): Observable<BaseRespone<String>>
    @POST("v1/clubactivity/signApply")
    fun signApply(@Body body:SignAppealBody): Observable<BaseRespone<Any>>
    /**
     * The payload is typed Any, so callers can judge the outcome only from the BaseRespone
     * wrapper, not from a typed result.
     */
    @POST("v1/clubactivity/signInOrSignBack")
    fun signInOrSignBack(@Body body: SignBody): Observable<BaseRespone<Any>>
}
