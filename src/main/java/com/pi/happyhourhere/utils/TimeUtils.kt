/*
 * Parses 12-hour strings like 07:30 PM into a LocalTime; the English locale fixes the AM/PM
 * marker, and input that does not match throws.
 */
package com.pi.happyhourhere.utils

import java.util.Locale
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

object TimeUtils {

    fun parseTime(time: String): LocalTime {

        val format: DateTimeFormatter =
            DateTimeFormat.forPattern("hh:mm a").withLocale(Locale.ENGLISH)

        return format.parseLocalTime(time)
    }
}
