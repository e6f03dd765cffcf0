/*
 * Declares the Retrofit endpoints for the student account and its school data. These cover
 * password and token login, registration, SMS codes, password and phone changes, and semester,
 * score, class and exam lookups. They also cover paged announcement and reminder lists, unread
 * counts and read marks, feedback, file upload, push token registration, sharing, version checks
 * and order prepayment. Every method returns an RxJava Observable of BaseRespone wrapping its
 * payload type, so no HTTP call starts until a caller subscribes. Most methods take no user id
 * argument; only getUserTargetInfo and share pass studentId.
 */
package com.brivoro.unirun.network

import com.brivoro.unirun.Constants
import com.brivoro.unirun.data.Message
import com.brivoro.unirun.entities.AdviceTypeList
import com.brivoro.unirun.entities.DeductionScore
import com.brivoro.unirun.entities.ExamList
import com.brivoro.unirun.entities.MessageCount
import com.brivoro.unirun.entities.OrderInfo
import com.brivoro.unirun.entities.Semester
import com.brivoro.unirun.entities.Share
import com.brivoro.unirun.entities.SportsClass
import com.brivoro.unirun.entities.SportsScoreStudentVO
import com.brivoro.unirun.entities.UpdateApk
import com.brivoro.unirun.entities.User
import com.brivoro.unirun.entities.UserTargatInfo
import com.brivoro.unirun.network.body.AdviceBody
import com.brivoro.unirun.network.body.ChangePhoneBody
import com.brivoro.unirun.network.body.ChangedPasswordBody
import com.brivoro.unirun.network.body.LoginBody
import com.brivoro.unirun.network.body.RegistBody
import com.brivoro.unirun.network.body.ResetPasswordBody
import com.brivoro.unirun.network.body.UpdateApkBody
import com.brivoro.unirun.network.settings.response.BaseRespone

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit leaves a nullable query argument that is null, such as pushId, schoolId, studentId,
 * pageNum or pageSize, out of the URL instead of sending an empty value. When a Kotlin caller
 * omits the paging arguments of getMessageList or getRemindMessageList, the defaults send
 * pageNum=1 and pageSize=Constants.PAGE_SIZE. Passing null explicitly drops that parameter from
 * the request instead.
 */
interface UserApi {

    /**
     * This is the login call that sends credentials, in a LoginBody. loginByToken and
     * queryUserInfo take no arguments, and all three decode the payload as User.
     */
    @POST("v1/auth/login/password")
    fun loginByPassword(@Body body: LoginBody): Observable<BaseRespone<User>>
    /**
     * 用户注册
     */
    @POST("v1/auth/userRegister")
    fun regist(@Body registBody: RegistBody): Observable<BaseRespone<User>>
    /**
     * 密码重置
     */
    @POST("v1/auth/updateUserPassWord")
    fun resetPassword(@Body body: ResetPasswordBody): Observable<BaseRespone<Any>>

    /**
     * 获取短信验证码
     */
    @GET("v1/auth/sendSmsForRegister")
    fun sendSmsForRegister(@Query("phoneNum") phoneNum: String): Observable<BaseRespone<Any>>

    /**
     * 密码重置时获取短信验证码
     */
    @GET("v1/auth/sendSmsForPassWord")
    fun sendSmsForReset(@Query("phoneNum") phoneNum: String): Observable<BaseRespone<Any>>

    /**
     * 使用token登录
     */
    @GET("v1/auth/login/token")
    fun loginByToken(): Observable<BaseRespone<User>>

    /**
     * 更新User信息
     */
    @POST("v1/auth/update/user/info")
    fun updateUserInfo(@Body params: Any): Observable<BaseRespone<Any>>

    /**
     * 获取学期详情
     */
    @GET("v1/sports/class/student/semester/detail")
    fun getSemesterDetail(): Observable<BaseRespone<Semester>>

    /**
     * 获取学期扣分列表
     */
    @GET("v1/sports/class/student/semester/score")
    fun getSemesterScore(): Observable<BaseRespone<DeductionScore>>

    /**
     * 获取体育成绩列表
     *
     */
    @GET("v1/sports/class/getStudentSportsScoreDetail")
    fun getSportsScore(): Observable<BaseRespone<SportsScoreStudentVO>>

    /**
     * 获取体育课程信息
     */
    @GET("v1/sportsclassplan/getStudentSportsClassPlan")
    fun getStudentSportsClassPlan(): Observable<BaseRespone<SportsClass>>


    /**
     * @return 获取体测信息
     */
    @GET("v1/sports/class/queryStudentExamSemesterListUni")
    fun getStudentExam(): Observable<BaseRespone<List<ExamList>>>

    /**
     * 核对用户身份
     */
    @GET("v1/auth/query/token")
    fun queryUserInfo(): Observable<BaseRespone<User>>

    /**
     * 获取问题反馈类型
     *
     */
    @GET("v1/clubactivity/getAdviceTypeList")
    fun getAdviceTypeList(): Observable<BaseRespone<List<AdviceTypeList>>>

    /**
     * @param pageNum 当前的页码
     * @param pageSize 每页的数量
     * @return 返回学校公告信息
     */
    @GET("v1/push/getStudentMessageList")
    fun getMessageList(@Query("pageNum") pageNum: Int?=1,
                       @Query("pageSize") pageSize: Int?=Constants.PAGE_SIZE
    ): Observable<BaseRespone<List<Message>>>


    /**
     * 获取班务信息
     */
    @GET("v1/push/getStudentRemindList")
    fun getRemindMessageList(@Query("pageNum") pageNum: Int?=1,
                             @Query("pageSize") pageSize: Int?=Constants.PAGE_SIZE
    ): Observable<BaseRespone<List<Message>>>

    /**
     * @param schoolId
     * @param studentId
     * @return 获取用户参与活动数量和用户累计得分
     */
    @GET("v1/clubactivity/getJoinNum")
    fun getUserTargetInfo(@Query("schoolId") schoolId: Int?,
                          @Query("studentId") studentId: Int?
    ): Observable<BaseRespone<UserTargatInfo>>
    /**
     * 发送更换手机好短信
     */
    @GET("v1/auth/sendSmsForUpdatePhone")
    fun sendSmsForChangePhone(@Query("phoneNum") phoneNum: String): Observable<BaseRespone<Any>>

    /**
     * 更换上传并验证档号
     */
    @POST("v1/auth/update/phone")
    fun changePhone(@Body body: ChangePhoneBody): Observable<BaseRespone<Any>>

    /**
     *  版本检测更新地址
     */
    @POST("v1/version/getVersionInfo")
    fun getVersionInfo(@Body body: UpdateApkBody): Observable<BaseRespone<UpdateApk>>

    /**
     * Retrofit adds each MultipartBody.Part from the list as its own part, in list order. The type
     * value goes in the URL query, not in the multipart body, and one list of strings comes back
     * for the whole upload. If the list is empty, OkHttp has no parts to build a multipart body
     * from and rejects it, so the Observable errors instead of sending.
     */
    @Multipart
    @POST("v1/file/upload")
    fun uploadFile(@Part partList: MutableList<MultipartBody.Part>, @Query("type") type: String): Observable<BaseRespone<List<String>>>

    /**
     * Feedback goes out as an AdviceBody with an Any payload, so success can be read only from the
     * BaseRespone wrapper.
     */
    @POST("v1/clubactivity/addAdvice")
    fun addAdvice(@Body body: AdviceBody): Observable<BaseRespone<Any>>
    /**
     * This posts to a different path from resetPassword and takes ChangedPasswordBody rather than
     * ResetPasswordBody, so the two password flows are not interchangeable.
     */
    @POST("v1/auth/update/password")
    fun changePassword(@Body body: ChangedPasswordBody): Observable<BaseRespone<Any>>

    /**
     * This takes no arguments and decodes the payload as a plain String rather than an entity.
     */
    @GET("v1/help/get/brivoro/phone")
    fun getPhone(): Observable<BaseRespone<String>>

    //-------------------message-----------------------
    /**
     * 获取未读消息数量
     */
    @Deprecated("弃用，使用#getMessageAllNotReadCount 接口")
    @GET("v1/push/getStudentMessageCount")
    fun getMessageNotReadCount():Observable<BaseRespone<Int>> // #getMessageAllNotReadCount

    /**
     * The payload here is a MessageCount object, not the bare Int of getMessageNotReadCount, so
     * callers that switch to this method must read the count from that entity.
     */
    @GET("v1/push/getStudentAllMessageCount")
    fun getMessageAllNotReadCount():Observable<BaseRespone<MessageCount>>
    /**
     * 更新未读消息为已读
     */
    @GET("v1/push/single/readRecord")
    fun markMessageReaded(@Query("pushId") pushId: Long?): Observable<BaseRespone<Any>>
    /**
     * 更新班务消息为已读
     */
    @GET("v1/push/single/remind/readRecord")
    fun markRemindReaded(@Query("pushId") pushId: Long?,@Query("sendType") sendType:String): Observable<BaseRespone<Any>>

    /**
     * 上传个人信息申诉
     */
    @GET("v1/help/sava/student/apply")
    fun personInfoAppeal(@Query("applyContent") appealContent:String):Observable<BaseRespone<Any>>
    //---------------------share-----------------
    /**
     * 分享
     */
    @GET("v1/push/message/share")
    fun share(@Query("studentId") studentId:Int,@Query("shareType") shareType:String):Observable<BaseRespone<Share>>

    /**
     * 更新推送的DeviceToken
     */
    @GET("v1/push/updateDeviceToken")
    fun updateDeviceToken(@Query("deviceToken") deviceToken:String,@Query("mobileType") mobileType:String,@Query("brand") brand:String,@Query("appVersions") appVersions:String,@Query("sysVersions") sysVersions:String):Observable<BaseRespone<Any>>

    /**
     * Unlike getMessageList, this sends no pageNum or pageSize, so whatever the server returns
     * arrives as one list of Message.
     */
    @GET("v1/push/getStudentWindowsMessageList")
    fun getWindowsMessages():Observable<BaseRespone<List<Message>>>

    /**
     * The order code is a non-null query string, so it is always present in the URL, and the
     * payload decodes as OrderInfo.
     */
    @GET("v1/wechartpay/prepayPay")
    fun prepayPay(@Query("orderCode")orderCode:String): Observable<BaseRespone<OrderInfo>>
}
