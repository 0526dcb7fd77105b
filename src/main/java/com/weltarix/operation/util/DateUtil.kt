/*
 * Builds local-time strings from the current moment or from an input. Each helper takes a Calendar
 * or Date, shifts it with Calendar.add where asked, and formats it through format or a fresh
 * SimpleDateFormat in the default locale. The parsing helpers throw ParseException when the text
 * does not begin with the expected pattern.
 */
package com.weltarix.operation.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间工具类。分钟精度的时间是"yyyy-MM-dd HH:mm"，秒精度的是"yyyy-MM-dd HH:mm:ss"，都按本地时区
 */
object DateUtil {

    private const val MINUTE_PATTERN = "yyyy-MM-dd HH:mm"
    private const val SECOND_PATTERN = "yyyy-MM-dd HH:mm:ss"
    private const val DATE_PATTERN = "yyyy-MM-dd"

    // SimpleDateFormat is not thread-safe, so each call makes its own.
    private fun format(pattern: String, date: Date): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    /**
     * 当前时间，"yyyy-MM-dd HH:mm"
     */
    fun getSystemTime(): String {
        return format(MINUTE_PATTERN, Date())
    }

    /**
     * 今天的日期，"yyyy-MM-dd"
     */
    fun getSystemDate(): String {
        return format(DATE_PATTERN, Date())
    }

    /**
     * 当前时间加上hour小时，"yyyy-MM-dd HH:mm"；-1是一小时前
     */
    fun getTimeByHourAmount(hour: Int): String {
        val calendar = Calendar.getInstance()
        // Calendar.add carries into larger fields, so 23:30 plus 2 hours gives 01:30 on the next
        // day.
        calendar.add(Calendar.HOUR_OF_DAY, hour)
        return format(MINUTE_PATTERN, calendar.time)
    }

    /**
     * 今天加上day天那一天的开始，"yyyy-MM-dd 00:00"
     */
    fun getDayStartByAmount(day: Int): String {
        // Only the date is computed; the time of day is appended as fixed text.
        return "${getDateByAmount(day)} 00:00"
    }

    /**
     * 今天加上day天那一天的最后一分钟，"yyyy-MM-dd 23:59"
     */
    fun getDayEndByAmount(day: Int): String {
        return "${getDateByAmount(day)} 23:59"
    }

    private fun getDateByAmount(day: Int): String {
        val calendar = Calendar.getInstance()
        // Month and year ends carry over, so the last day of a month plus 1 gives the first of the
        // next month.
        calendar.add(Calendar.DAY_OF_MONTH, day)
        return format(DATE_PATTERN, calendar.time)
    }

    /**
     * year年前的当前时间，"yyyy-MM-dd HH:mm:ss"；0是现在
     */
    fun getYearBefore(year: Int): String {
        val calendar = Calendar.getInstance()
        // year is negated, so a negative argument gives a future time.
        calendar.add(Calendar.YEAR, -year)
        return format(SECOND_PATTERN, calendar.time)
    }

    /**
     * 当前时间加上month个月，"yyyy-MM-dd HH:mm:ss"；-6是六个月前
     */
    fun getMonth(month: Int): String {
        val calendar = Calendar.getInstance()
        // When the target month is shorter, the day is clamped, so day 31 minus one month lands on
        // that month's last day.
        calendar.add(Calendar.MONTH, month)
        return format(SECOND_PATTERN, calendar.time)
    }

    /**
     * 把以"yyyy-MM-dd HH:mm"开头的时间按pattern格式化，开头之后的内容（秒等）被忽略
     */
    fun getTimeFormatter(time: String, pattern: String): String {
        val date = SimpleDateFormat(MINUTE_PATTERN, Locale.getDefault()).parse(time)
        return format(pattern, date)
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"转成毫秒时间戳；null是0
     */
    fun parseTime(time: String?): Long {
        if (time == null) return 0L
        // Parsing is lenient by default, so out-of-range fields roll over; minute 61 becomes the
        // next hour plus one minute.
        return SimpleDateFormat(SECOND_PATTERN, Locale.getDefault()).parse(time).time
    }

    /**
     * 毫秒时间戳转成"yyyy-MM-dd HH:mm:ss"
     */
    fun formatTimestamp(time: Long): String {
        return format(SECOND_PATTERN, Date(time))
    }

    /**
     * 比较两个"yyyy-MM-dd HH:mm"时间：end早于start是-1，相同是0，end晚于start是1
     */
    fun compareTime(start: String, end: String): Int {
        val parser = SimpleDateFormat(MINUTE_PATTERN, Locale.getDefault())
        // Date.compareTo gives -1, 0 or 1 for end against start, and minutes are the finest unit
        // compared.
        return parser.parse(end).compareTo(parser.parse(start))
    }
}
