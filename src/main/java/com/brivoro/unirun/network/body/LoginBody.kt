package com.brivoro.unirun.network.body

/**登录请求体: account text goes to both registerCode and userPhone, password as MD5
 */
class LoginBody(
        var schoolId: Int = 0,
        var registerCode: String? = "",
        var userPhone: String? = "",
        var password: String? = "",
        var deviceToken: String? = "",
        var deviceType: String? = "1",
        var appVersions: String? = "",
        var mobileType: String? = "",
        var brand: String? = "",
        var sysVersions: String? = ""
)
