package com.pi.general

import org.joda.time.DateTime
import org.joda.time.Days

/**
 * Compares calendar dates in each value's own zone, ignoring time of day.
 */
fun DateTime.isSameDay(otherDate: DateTime): Boolean {
    // Compares local dates
    return this.toLocalDate() == otherDate.toLocalDate()
}

fun DateTime.isToday(): Boolean {
    return isSameDay(DateTime.now())
}

/**
 * Both ends are exclusive: a time equal to startDate or endDate is not between.
 */
fun DateTime.isBetween(startDate: DateTime, endDate: DateTime): Boolean {

    // By default, isAfter and isBefore are exclusive
    // That means the values of isAfter and isBefore will not be true when calling it on the values themselves
    return startDate.isBefore(this) && endDate.isAfter(this)
}

fun DateTime.getDaysLeftUntil(endDate: DateTime): Int {
    // Whole calendar days: 23:00 to 01:00 next day gives 1.
    return Days.daysBetween(this.toLocalDate(), endDate.toLocalDate()).days
}

fun DateTime.getMillisRemainingUntilPresent(): Long {
    return if (this.isBeforeNow) {
        0
    } else {
        this.millis - DateTime.now().millis
    }
}
