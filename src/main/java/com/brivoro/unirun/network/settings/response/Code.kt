/*
 * Integer result codes used by the network layer. The 1000–1003 group marks errors detected
 * locally, and CustomException maps caught exceptions onto those codes or onto CODE_UNKNOWN.
 */
package com.brivoro.unirun.network.settings.response

class Code {

    /**
     * Each value is a const in a companion object, so it is a compile-time constant that can serve
     * as a when branch, as it does in ResponseExceptionHandler.
     */
    companion object {
        /**
         * 成功
         */
        const val CODE_SUCCESS = 10000

        /**
         * 服务器繁忙
         */
        const val CODE_SERVER_BUSY = 20000

        /**
         * 服务异常
         */
        const val CODE_SERVICE_ERROR = 20001

        /**
         * 网络超时
         */
        const val CODE_SERVICE_TIMEOUT = 20002

        /**
         * 未知异常
         */
        const val CODE_UNKNOWN = 20004

        /**
         * token 验证失败，重新登录
         */
        const val CODE_DIGEST_AUTH_FAILED = 30005

        /// 用于本地标识错误

        /**
         * 解析出错
         */
        const val LOCAL_PARSE_ERROR = 1000

        /**
         * 网络错误
         */
        const val LOCAL_NETWORK_ERROR = 1001

        /**
         * 连接出错
         */
        const val NETWORK_UNKNOW = 1002

        /**
         * 连接超时
         */
        const val LOCAL_SOCKETTIMEOUT = 1003

        /**
         * 无数据
         */
        const val CODE_NULL_DATA = 40002
    }
}
