package com.brivoro.unirun.network.body

/**应用内更新请求体
 */
class UpdateApkBody(
     var clientType: String = "1",
     var productType: String = "3",
     var version: String = ""
)
