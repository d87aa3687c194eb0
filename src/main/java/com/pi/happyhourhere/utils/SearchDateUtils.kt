/*
 * Resolves the search window from stored preferences, falling back to today or the current time
 * when a value is unset.
 */
package com.pi.happyhourhere.utils

import com.pi.happyhourhere.HappyHourPrefs
import org.joda.time.LocalDate
import org.joda.time.LocalTime

fun getSearchStartDate(): LocalDate = if (HappyHourPrefs.startSearchDate.isSet) {
    HappyHourPrefs.startSearchDate.get()
} else {
    LocalDate.now()
}

fun getSearchEndDate(): LocalDate {
    val startSearchDate = getSearchStartDate()

    // A stored end before the start is ignored; e.g. with no valid end, a start of tomorrow yields
    // tomorrow and a past start yields today.
    return if (HappyHourPrefs.endSearchDate.isSet && !HappyHourPrefs.endSearchDate.get().isBefore(startSearchDate)) {
        HappyHourPrefs.endSearchDate.get()
    } else if (startSearchDate.isAfter(LocalDate.now())) {
        startSearchDate
    } else {
        LocalDate.now()
    }
}

fun getSearchStartTime(): LocalTime = if (HappyHourPrefs.startSearchTime.isSet) {
    HappyHourPrefs.startSearchTime.get()
} else {
    LocalTime()
}
