/*
 * Carries one sign-in or sign-back attempt with the student's position and the activity id.
 */
package com.brivoro.unirun.network.body

class SignBody(var activityId: Int? = 0,
               var latitude: String? = "",
               var longitude: String? = "",
               var signType:String?="", // 签到或者签退
               var studentId:Int?=0
)
