/*
 * Carries an appeal against a sign-in or sign-back: position, up to three pictures, a reason, and
 * the activity, school and student ids.
 */
package com.brivoro.unirun.network.body

/**
 * Coordinates are held as Strings, not numbers, and every field defaults to 0 or an empty string.
 */
class SignAppealBody (
    var activityId: Int? = 0,
    var applyType: String? = "", //	"签到申诉，或者签退申诉"
    var latitude: String? = "", //	"纬度"
    var longitude: String? = "", //	"经度"
    var pic1: String? = "", //	"图片1"
    var pic2: String? = "", //	"图片2"
    var pic3: String? = "", //	"图片3"
    var reason: String? = "", //	"申诉原因"
    var schoolId: Int? = 0,
    var studentId: Int? = 0
)
