/*
 * Shared string keys and numeric IDs: preference file names, each followed by the keys used in
 * that file, plus the database name, intent extra keys, notification and service IDs, and paging
 * defaults. The splash screen reads the first-open flag from the app file, the login flag and user
 * record from the user file, and running state from the rundata file. It also writes resume data
 * back into the rundata file. A key only finds its value when it is used with the same preference
 * file it was written under.
 */
package com.brivoro.unirun

/**
 * These strings are stored on disk as preference keys and sent as intent extra names, so renaming
 * a value leaves data stored under the old key unreachable.
 */
object Constants {

    /** preference db name for project */
    const val SP_NAME_APP                             = "sp_name_app"

    /** 已经打开过app */
    const val SP_OPEN_APP_FIRST                       = "sp_open_app_first"



    /** preference db name for user */
    const val SP_NAME_USER                            = "sp_name_user"

    /** 登录用的账号 */
    const val SP_APP_LOGIN_ACCOUNT                    = "sp_app_account"

    /** 应用用户第一次跑步 */
    const val SP_APP_RUN_FIRST                        = "sp_app_run_first"

    /** 锁屏显示 */
    const val SP_LOCK_SCREEN_DISPLAY                  = "sp_lock_screen_display"

    /** 锁屏向上滑显示第一次 */
    const val SP_LOCK_SCREEN_DISPLAY_FIRST            = "sp_lock_screen_display_first"

    /** 是否登录 */
    const val SP_USER_ISLOIGN                         = "sp_user_islogin"

    /** 奖牌配置标准 */
    const val SP_APP_RUNSTANDARD                      = "sp_app_runstandard"

    /** 用户基本信息 */
    const val SP_USER                                 = "sp_user"

    const val SP_USER_UNISCHOOL                       = "sp_user_unischool"

    /** 声纹是否开放 */
    const val SP_USER_VOICEPRINT                      = "sp_user_voiceprint"

    /** 推送服务的id */
    const val SP_APP_DEVICE_TOKEN                      = "sp_device_token"

    /** preference db name for run */
    const val SP_NAME_RUNDATA                          = "rundata"

    /** 今天开始跑步时间 */
    const val SP_RUN_START_TIME                       = "sp_start_run_time"

    /** 今天结束跑步时间 */
    const val SP_RUN_END_TIME                         = "sp_end_run_time"

    /** 今天上次跑步距离 */
    const val SP_RUN_DISTANCE_TIME_STATUS             = "sp_run_distance_time"

    /** 是否正在运动 */
    const val SP_RUN_STATUS                           = "sp_start_run_status"

    /** 缓存上次记录时间 */
    const val SP_RUN_LAST_LOCATION_TIME               = "sp_run_last_loctime"

    /** 未完成状态 */
    const val SP_RUN_AGAIN_RUNSTATUS                   = "sp_run_again_runstatus"

    /** 未完成时间 */
    const val SP_RUN_AGAIN_RUNTIME                     = "sp_run_again_runtime"

    /** 每次提醒的最新时间 */
    const val SP_RUN_REMIND_TIME                       = "sp_run_remind_time"

    /** 跑步声纹认证开关 */
    const val SP_RUN_VOCALVERIFY_STATUS                     = "sp_run_vocalverify_status"

    /** 是否绑定设备 */
    const val SP_SIGN_IN_IF                  = "sp_sign_in_if"

    /** db name 数据库名 */
    const val DB_NAME                                         = "DB_UNIRUN"

    /**
     * Extra keys for push handling; the splash screen does not read single keys but forwards the
     * whole extras bundle of its launching intent.
     */
    const val INTENT_PUSH_ACTIVITY          = "intent_push_activity"

    const val INTENT_PUSH_BUNDLE            = "intent_push_bundle"

    /**
     * Extras are looked up by exact string, so senders and readers should both refer to these
     * constants rather than repeat the literal text.
     */
    const val INTENT_WEB_URL                = "intent_broswer_url"
    const val INTENT_WEB_BROWSER_CONTENT    = "intent_browser_content"
    const val INTENT_CLUB_ALL               = "intent_club_all"
    const val INTENT_CLUB_MY                = "intent_club_my"
    const val INTENT_CLUB_WEEKDAY           = "intent_club_weekday"
    const val INTENT_CLUB_PROJECT           = "intent_club_project"
    const val INTENT_CLUB_DEFAULT           = "intent_club_default"

    const val INTENT_LOCATION               = "intent_locatoin"
    const val INTENT_COMPLETE_INFO          = "intent_complete_info"
    const val INTENT_RESULT_PHONE           = "intent_result_phone"
    /**
     * A complete address on its own host, not a path joined with AppBuildConfig.BASE_URL.
     */
    const val HELP_URL                      = "https://patriarch.sportsapp.example/static/data/page/index.html"

    /**
     * The splash screen puts Int 1 here whenever the saved running status is true, whether or not
     * the running service is still alive.
     */
    const val INTENT_RUNNING_RESTART        = "intent_running_restart"
    const val INTENT_ACTIVITY_TITLE         = "intent_activity_title"
    const val INTENT_MSG_SOURCE             = "intent_msg_source"
    const val INTENT_RUN_VOCALENROLL        = "intent_run_vocalenroll"
    const val INTENT_AUTH_FAILED            = "intent_auth_failed"
    const val INTENT_SPORTS_RECORD_TYPE     = "intent_sports_record_type"
    const val INTENT_SUCCESS_ACT_TITLE      = "intent_success_act_title"
    const val INTENT_SUCCESS_ACT_CONTENT    = "intent_success_act_content"
    const val INTENT_RUN_RECORD_ID          = "intent_run_record_id"

    const val INTENT_WEB_MESSAGE            = "intent_web_message"
    const val INTENT_WEB_MESSAGE_AGAIN      = "intent_web_message_again"

    /**
     * Numeric IDs for notifications and the foreground service; Android replaces a shown
     * notification when another is posted with the same ID, so these values are kept distinct.
     */
    const val NOTIFICATION_LOGIN            = 10
    const val NOTIFICATION_MESSAGE          = 274
    const val FOREGROUND_SERVICE_TAG        = 20001

    /** 每页数量 */
    const val PAGE_SIZE                     = 15
    /** 起始页码 */
    const val PAGE_NUMBER                   = 1
}
