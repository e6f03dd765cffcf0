package com.brivoro.unirun.network.body

/**更换手机号请求体
 */
class ChangePhoneBody(
        var code: String? = "",
        var phoneNum: String? = "",
        var userId: Int = 0
)
