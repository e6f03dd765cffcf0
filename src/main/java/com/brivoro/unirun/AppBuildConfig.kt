/*
 * Fixed app settings assigned once in init; BASE_URL uses the unirun.baseUrl system property when
 * it is set, and otherwise falls back to the built-in address.
 */
package com.brivoro.unirun

object AppBuildConfig {
    /** 打印日志 */
    val DEBUG = false

    val CRASH_LOG: String

    /** 基础域名 */
    val BASE_URL:String
    /** 跑步日志文件名 */
    val RUN_SERVICE_TRACKFILE_DIRRECTORY:String
    /** 基础文件目录 */
    val BASE_DIRRECTORY:String

    init {
        CRASH_LOG = "release"
        BASE_URL = System.getProperty("unirun.baseUrl") ?: "https://run-lb.sportsapp.example/"
        RUN_SERVICE_TRACKFILE_DIRRECTORY = "unirun/logs/run_track.txt"
        BASE_DIRRECTORY = "unirun"
    }
}
