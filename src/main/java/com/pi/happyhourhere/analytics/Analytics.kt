/*
 * Fixed screen-name strings used for analytics reports.
 */
package com.pi.happyhourhere.analytics

object Analytics {
    const val HAPPY_HOUR_LIST = "Happy Hour List"
    const val SETTINGS = "Settings"
    const val HAPPY_HOUR_DETAILS = "Happy Hour Details"
}
