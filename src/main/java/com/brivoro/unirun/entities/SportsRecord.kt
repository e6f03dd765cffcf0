/*
 * Holds one student's fitness test result as a Jackson-mapped data class, with a value, a score
 * and a level string for each test item plus overall and body measures. Measured values and levels
 * are kept as strings and scores as nullable integers, so the raw text is stored without parsing.
 * Every property is a mutable var with a default, so a record can be built empty and filled field
 * by field.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON properties are skipped rather than failing deserialization, so extra server fields
 * do not break mapping. A key absent from the JSON keeps its constructor default, while an
 * explicit JSON null sets the property to null, since every type is nullable. Because all
 * constructor parameters have defaults, Kotlin also generates a no-argument constructor on the
 * JVM.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SportsRecord (
        // 活动id
        var activityId: Int? = 0,
        // BMI等级
        var bmiLevel: String? = "",
        // BMI得分
        var bmiScore: Int? = 0,
        // BMI
        var bmiValue: String? = "",
        // 创建时间
        var createTime: String? = "",
        // 豁免状态
        var exemptStatus: String? = "",
        // 身高
        var height: String? = "",
        // 1分钟跳绳等级
        var oneMinuteRopeSkippingLevel: String? = "",
        // 1分钟跳绳得分
        var oneMinuteRopeSkippingScore: Int? = 0,
        // 1分钟跳绳
        var oneMinuteRopeSkippingValue: String? = "",
        // 1分钟仰卧起坐等级
        var oneMinuteSitUpLevel: String? = "",
        // 1分钟仰卧起坐得分
        var oneMinuteSitUpScore: Int? = 0,
        //1分钟仰卧起坐
        var oneMinuteSitUpValue: String? = "",
        // 引体向上
        var pullUpsLevel: String? = "",
        // 引体向上
        var pullUpsScore: Int? = 0,
        // 引体向上
        var pullUpsValue: String? = "",
        // 八百米等级
        var runEightHundredLevel: String? = "",
        // 八百米得分
        var runEightHundredScore: Int? = 0,
        // 八百米值
        var runEightHundredValue: String? = "",
        // 五十八米等级
        var runFiftyEightLevel: String? = "",
        // 五十八米得分
        var runFiftyEightScore: Int? = 0,
        // 五十八米值
        var runFiftyEightValue: String? = "",
        // 五十米等级
        var runFiftyLevel: String? = "",
        // 五十米得分
        var runFiftyScore: Int? = 0,
        // 五十米值
        var runFiftyValue: String? = "",
        // 一千米等级
        var runThousandLevel: String? = "",
        // 一千米得分
        var runThousandScore: Int? = 0,
        // 一千米值
        var runThousandValue: String? = "",
        // 坐位体前屈等级
        var sitAndReachLevel: String? = "",
        // 坐位体前屈得分
        var sitAndReachScore: Int? = 0,
        // 坐位体前屈值
        var sitAndReachValue: String? = "",
        // 立定跳远等级
        var standingJumpLevel: String? = "",
        // 立定跳远得分
        var standingJumpScore: Int? = 0,
        // 立定跳远值
        var standingJumpValue: String? = "",
        // 总分
        var totalScore: Int? = 0,
        // 总分等级
        var totalScoreLevel: String? = "",
        // 肺活量等级
        var vitalCapacityLevel: String? = "",
        // 肺活量得分
        var vitalCapacityScore: Int? = 0,
        // 肺活量值
        var vitalCapacityValue: String? = "",
        // 体重
        var weight: String? = ""

        )
