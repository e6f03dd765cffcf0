package com.brivoro.unirun.network.body

/**忘记密码请求体: password and passwordRes are MD5
 */
class ResetPasswordBody(
        var code: String? = "",
        var userPhone: String? = "",
        var password: String? = "",
        var passwordRes: String? = ""
)
