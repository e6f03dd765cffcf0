/*
 * Declares the club activity endpoints as a Retrofit interface, and each method returns an RxJava
 * Observable of BaseRespone wrapping the payload. GET methods send their arguments as query
 * parameters, and a null Int? argument is left out of the URL. Paged lists take pageNo plus
 * pageSize, which falls back to Constants.PAGE_SIZE when the caller omits it.
 */
package com.brivoro.unirun.network

import com.brivoro.unirun.Constants
import com.brivoro.unirun.entities.ClubActivity
import com.brivoro.unirun.entities.ClubActivity2
import com.brivoro.unirun.entities.ClubActivityItem
import com.brivoro.unirun.entities.ClubBanner
import com.brivoro.unirun.entities.ClubProject
import com.brivoro.unirun.entities.JoinClubResult
import com.brivoro.unirun.entities.MyClubActivity2
import com.brivoro.unirun.network.body.ClubActivityBody
import com.brivoro.unirun.network.settings.response.BaseRespone
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * ApiClient.init implements this with a Retrofit proxy and stores it as clubService.
 */
interface ClubService {

    /**
     * Returns a single ClubBanner rather than a list, unlike getBannerList in SchoolApi.
     */
    @GET("v1/banner/querySchoolBannerChickenSoup")
    fun getClubBanner(@Query("schoolId") schoolId: Int?): Observable<BaseRespone<ClubBanner>>

    /**
     * ClubApi.getClubProject fills both ids from the current user, so with no user both are null
     * and the request carries neither parameter.
     */
    @GET("v1/clubactivity/getMyClubItemList")
    fun getClubProject(
            @Query("studentId") studentId: Int?,
            @Query("schoolId") schoolId: Int?): Observable<BaseRespone<List<ClubProject>>>

    /**
     * Deprecated with an empty message; the body object is serialized as a JSON request body by
     * the Jackson converter set up in ApiClient.
     */
    @Deprecated("")
    @POST("v1/clubactivity/getAllClubActivityConfigList")
    fun getClubActivityByClubId(@Body body: ClubActivityBody): Observable<BaseRespone<List<ClubActivity>>>

    /**
     * queryTime is passed through as a ready-made string and is not formatted here; pageNo has no
     * default, so every caller has to choose the page.
     */
    @GET("v1/clubactivity/queryActivityList")
    fun getClubActivitList(
            @Query("queryTime") queryTime: String?,
            @Query("studentId") studentId: Int?,
            @Query("schoolId") schoolId: Int?,
            @Query("activityItemId") activityItemId: Int?,
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int = Constants.PAGE_SIZE
    ): Observable<BaseRespone<List<ClubActivity2>>>

    /**
     * 活动 报名
     */
    @GET("v1/clubactivity/joinClubActivity")
    fun joinToActivity(@Query("studentId") studentId: Int?,
                       @Query("activityId") activityId: Int?): Observable<BaseRespone<JoinClubResult>>

    /**
     * 获取俱乐部活动时间选项
     */
    @Deprecated(message = "弃用")
    @GET("v1/clubactivity/getActivityTimeList")
    fun getActivityItemList(@Query("configId") configId: Int?): Observable<BaseRespone<List<ClubActivityItem>>>

    /**
     * 获取我的俱乐部活动
     */
    @GET("v1/clubactivity/queryMyActivityList")
    fun getMyClubActivityList(
            @Query("studentId") studentId: Int?,
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int = Constants.PAGE_SIZE
    ): Observable<BaseRespone<List<MyClubActivity2>>>

    /**
     * 取消活动
     */
    @GET("v1/clubactivity/cancelActivity")
    fun cancelToActivity(@Query("studentId") studentId: Int?,
                         @Query("activityId") activityId: Int?): Observable<BaseRespone<String>>

}
