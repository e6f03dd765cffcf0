/*
 * Event for club screens: tag selects an action from the constants below, such as a sign-in
 * outcome, cancel, list refresh or detail jump, with an optional message.
 */
package com.brivoro.unirun.utils.event

class ClubEvent(
        var tag: Int? = 0,
        var msg: String?
) {
    companion object {
        //        已签到
        const val SIGN = 1
        //        取消
        const val CANCEL = 2
        //        签到失败
        const val SIGN_FAIL = 3
        //        更新HomeClub数据
        const val HOME_CLUB = 4
        //        更新ClubList数据
        const val CLUB_DEFAULT = 5
        //        更新ClubList我的页面数据
        const val CLUB_MY = 6
        // ClubList跳转到ClubDetail
        const val CLUB_DEFAULTJUMP = 7
    }
}
