/*
 * Holds a user feedback submission as mutable properties: the text, its type, up to three picture
 * strings, device details and ids.
 */
package com.brivoro.unirun.network.body

/**
 * Every property defaults to 0 or an empty string, so the class can be built with no arguments and
 * filled in afterwards.
 */
class AdviceBody(var adviceContent: String? = "",
                 var adviceType: Int? = 0,
                 var phoneNo: String? = "",
                 var phoneSystem: String? = "",
                 var phoneType: String? = "",
                 var pic1: String? = "",
                 var pic2: String? = "",
                 var pic3: String? = "",
                 var schoolId: Int? = 0,
                 var studentId: Int? = 0,
                 var visionCode: String? = ""
)
