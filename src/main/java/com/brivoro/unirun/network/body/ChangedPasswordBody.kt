package com.brivoro.unirun.network.body

/**修改密码请求体: both passwords are MD5
 */
class ChangedPasswordBody(
        var oldPassWord: String? = "",
        var newPassWord: String? = "",
        var userId: Int = 0
)
