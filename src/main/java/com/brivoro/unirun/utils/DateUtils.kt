/*
 * Builds a seven-day strip starting today. Each entry holds a two-digit day of month, a yyyy-MM-dd
 * string used as a parameter, and a Chinese weekday label. The label is 今 for today and comes from
 * getWeek for the other days. All formatting uses the device's default time zone and locale.
 */
package com.brivoro.unirun.utils

import com.brivoro.unirun.entities.WeekDay

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {

    /**
     * 从今天起连续7天的列表，今天标记为“今”
     */
    fun getWeekDayList(): List<WeekDay> {
        val list: MutableList<WeekDay> = mutableListOf()
        var currentTime = System.currentTimeMillis()
        val dayFormat = SimpleDateFormat("dd")
        val yearFormat = SimpleDateFormat("yyyy-MM-dd")
        for (i in 0..6) {
            val dayOfMonth = dayFormat.format(Date(currentTime))
            val param = yearFormat.format(Date(currentTime))
            val day = WeekDay()
            day.dayOfWeek = if (i == 0) "今" else getWeek(param)
            day.dayOfMonth = dayOfMonth
            day.param = param
            list.add(day)
            // Adds exactly 86,400,000 ms per step, so with i = 3 the entry falls three days from
            // now.
            currentTime += 24 * 60 * 60 * 1000.toLong()
        }
        return list
    }

    private fun getWeek(time: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        try {
            // If the string cannot be parsed, the calendar keeps the current time, and the label
            // becomes today's weekday.
            c.time = format.parse(time)
        } catch (e: Exception) {
        }
        var dayForWeek = ""
        // Calendar numbers Sunday as 1 through Saturday as 7, so 1 maps to 日 and 2 maps to 一.
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            dayForWeek = "日"
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            dayForWeek = "一"
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            dayForWeek = "二"
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            dayForWeek = "三"
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            dayForWeek = "四"
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            dayForWeek = "五"
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            dayForWeek = "六"
        }
        return dayForWeek
    }
}
