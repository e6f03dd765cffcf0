/*
 * Maps each sign-up status to the string code it carries.
 */
package com.brivoro.unirun.enums

 enum class ClubOptionStatus constructor(val status: String) {
    /****报名状态*****/
    cancleSign("1"), havein("2"),
    signOther("3"), cancel("4"), signAgain("5"),
    sign("6"), filled("7")
}
