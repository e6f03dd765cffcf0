package com.brivoro.unirun.network.body

/**注册请求体
 */
class RegistBody(
        var registerCode: String? = "",
        var userName: String? = "",
        var phoneNum: String? = "",
        var code: String? = "",
        var password: String? = "",
        var schoolId: Int = 0
)
