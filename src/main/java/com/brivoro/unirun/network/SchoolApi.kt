/*
 * Declares the school, running, ranking, club record and home-page endpoints as a Retrofit
 * interface, and each call returns an RxJava Observable of BaseRespone around its payload. Only
 * the two run-saving calls send a JSON @Body; the rest use query parameters or none. Paged calls
 * default to page 1 with 10 items, though getHomeHealth names its page parameter pageNm. Non-null
 * Int and Long parameters are always sent, while nullable ones are left out of the URL when null.
 * getSchoolArea alone wraps an Array rather than a List.
 */
package com.brivoro.unirun.network

import com.brivoro.unirun.entities.Banner
import com.brivoro.unirun.entities.ClubCount
import com.brivoro.unirun.entities.ClubRecord
import com.brivoro.unirun.entities.HomeClub
import com.brivoro.unirun.entities.HomeHealth
import com.brivoro.unirun.entities.HomeRank
import com.brivoro.unirun.entities.Rank
import com.brivoro.unirun.entities.RunRecord
import com.brivoro.unirun.entities.RunRecordResult
import com.brivoro.unirun.entities.RunResult
import com.brivoro.unirun.entities.RunStandard
import com.brivoro.unirun.entities.SchoolBound
import com.brivoro.unirun.entities.SemesterRun
import com.brivoro.unirun.entities.SportsRecord
import com.brivoro.unirun.entities.StudentRunAll
import com.brivoro.unirun.entities.UniSchool
import com.brivoro.unirun.network.body.RunRecordRequestBody
import com.brivoro.unirun.network.body.StudentRunRecordRequestBody
import com.brivoro.unirun.network.settings.response.BaseRespone
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * ApiClient.init creates this once and holds it in its schoolApi field.
 */
interface SchoolApi {

    /**
     * 获取所有学校信息
     */
    @GET("v1/school/getSchoolSingleInfoList")
    fun getSchools(): Observable<BaseRespone<List<UniSchool>>>

    /**
     * 获取学校跑步标准
     */
    @GET("v1/unirun/query/runStandard")
    fun getRunStandard(@Query("schoolId") schoolId: Int?): Observable<BaseRespone<RunStandard>>


    /**
     * 保存跑步记录
     */
    @POST("v1/unirun/save/run/record")
    fun saveRunRecord(@Body body: RunRecordRequestBody): Observable<BaseRespone<RunResult>>

    /**
     * 保存跑步记录
     */
    @POST("v1/unirun/save/run/record/new")
    fun saveRunRecordV2(@Body body: StudentRunRecordRequestBody): Observable<BaseRespone<RunResult>>

    /**
     * 获取学生学期跑步信息
     */
    @GET("v1/unirun/query/runInfo")
    fun getRunSemesterInfo(@Query("userId") userId: Int?,
                           @Query("yearSemester") yearSemester: String?): Observable<BaseRespone<SemesterRun>>

    /**
     * Shares its path with getRunAllRecord but adds userId and yearSemester; here yearSemester is
     * an Int, while getRunSemesterInfo sends it as a String.
     */
    @GET("v1/unirun/query/run/record")
    fun getRunRecord(@Query("userId") userId: Int,
                     @Query("yearSemester") yearSemester: Int,
                     @Query("pageNum") pageNum: Int = 1,
                     @Query("pageSize") pageSize: Int = 10): Observable<BaseRespone<List<RunRecord>>>

    /**
     * Sends only paging values on the same path as getRunRecord; with the defaults the query is
     * pageNum=1&pageSize=10, in declaration order.
     */
    @GET("v1/unirun/query/run/record")
    fun getRunAllRecord(@Query("pageNum") pageNum: Int = 1,
                        @Query("pageSize") pageSize: Int = 10): Observable<BaseRespone<List<RunRecord>>>

    /**
     * Both ids are Long here, unlike the Int ids everywhere else in this interface.
     */
    @GET("v1/unirun/query/student/record/info")
    fun getOnceRunRecord(@Query("recordId") recordId: Long,
                         @Query("studentId") studentId: Long): Observable<BaseRespone<RunRecordResult>>

    /**
     * orderType is nullable, and a null value sends the request without that parameter.
     */
    @GET("v1/unirun/querySchoolYearSemesterOrder")
    fun getRank(@Query("orderType") orderType: String?): Observable<BaseRespone<Rank>>

    /**
     * 跑步排名
     */
    @GET("v1/unirun/queryStudentRunOrder")
    fun getHomeRank(): Observable<BaseRespone<HomeRank>>

    /**
     * 我的俱乐部记录
     */
    @GET("v1/clubactivity/getStudentClubRecord")
    fun getStudentClubRecord(@Query("studentId") studentId: Int,
                             @Query("pageNo") pageNo: Int = 1,
                             @Query("pageSize") pageSize: Int = 10): Observable<BaseRespone<List<ClubRecord>>>

    /**
     * 告诉后台开启跑步
     */
    @GET("v1/push/startRun")
    fun startUnirunRecord(@Query("studentId") studentId: Int?): Observable<BaseRespone<Any>>

    /**
     * 获取我的体测成绩
     */
    @GET("v1/school/query/test/result")
    fun getResult(@Query("userId") userId: Int,
                  @Query("schoolId") schoolId: Int): Observable<BaseRespone<SportsRecord>>

    /**
     * Takes no school or student id, unlike the other club calls.
     */
    @GET("v1/clubactivity/querySchoolActivityTopThree")
    fun getHomeClub(): Observable<BaseRespone<List<HomeClub>>>

    /**
     * 获取首页运动健康知识
     */
    @GET("v1/help/queryExerciseHealthKnowledgeList")
    fun getHomeHealth(
            @Query("pageNm") pageNm: Int = 1,
            @Query("pageSize") pageSize: Int = 10): Observable<BaseRespone<List<HomeHealth>>>

    /**
     * The track comes back as a plain String payload inside BaseRespone, so callers have to parse
     * it themselves.
     */
    @GET("v1/unirun/query/student/record/track")
    fun getRecordTrack(@Query("recordId") recordId: Int): Observable<BaseRespone<String>>

    /**
     * 获取跑步首页累计信息
     */
    @GET("v1/unirun/query/student/run/info")
    fun getRunAllInfo(): Observable<BaseRespone<StudentRunAll>>

    /**
     * 获取学校范围
     */
    @GET("v1/unirun/querySchoolBound")
    fun getSchoolArea(@Query("schoolId") schoolId: Int): Observable<BaseRespone<Array<SchoolBound>>>

    /**
     * Lists banners for a school, while ClubService.getClubBanner returns a single ClubBanner for
     * the same kind of schoolId.
     */
    @GET("v1/banner/getAllBannerBySchoolId")
    fun getBannerList(@Query("schoolId") schoolId: Int?): Observable<BaseRespone<List<Banner>>>
    /**
     * 获取可报名次数
     */
    @GET("v1/clubactivity/countValidSignUp")
    fun countValidSignUp(@Query("studentId")studentId: Int?):Observable<BaseRespone<ClubCount>>

}
