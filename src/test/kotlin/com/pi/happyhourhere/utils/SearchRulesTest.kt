/*
 * Checks the rules that derive the search dates and time from HappyHourPrefs, and how errors are
 * turned into messages for the user. The date getters fall back to today and never return an end
 * date before the start. getErrorMessage is called on a real settings screen, so the expected
 * strings come from the app's resources.
 */
package com.pi.happyhourhere.utils

import com.pi.happyhourhere.AppTest
import com.pi.happyhourhere.HappyHourPrefs
import com.pi.happyhourhere.R
import com.pi.happyhourhere.settings.SettingsActivity
import java.net.ConnectException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class SearchRulesTest : AppTest() {

    /**
     * These expectations hold only while the clock the app reads is at Monday, December 14, 2026,
     * 16:00.
     */
    private val today = LocalDate(2026, 12, 14)

    @Test
    fun searchDatesDefaultToTodayAndTheEndIsNeverBeforeTheStart() {
        assertEquals(today, getSearchStartDate())
        assertEquals(today, getSearchEndDate())
        assertEquals(LocalTime(16, 0), getSearchStartTime())

        HappyHourPrefs.startSearchDate.set(LocalDate(2026, 12, 18))
        assertEquals(LocalDate(2026, 12, 18), getSearchEndDate())
        HappyHourPrefs.endSearchDate.set(LocalDate(2026, 12, 16))
        // An end before the start is replaced by the start: 16 is before 18, so the result is 18.
        assertEquals(LocalDate(2026, 12, 18), getSearchEndDate())
        HappyHourPrefs.endSearchDate.set(LocalDate(2026, 12, 20))
        assertEquals(LocalDate(2026, 12, 20), getSearchEndDate())

        // a past start is kept, and the end falls back to today
        HappyHourPrefs.startSearchDate.set(LocalDate(2026, 12, 1))
        HappyHourPrefs.endSearchDate.delete()
        assertEquals(LocalDate(2026, 12, 1), getSearchStartDate())
        assertEquals(today, getSearchEndDate())
    }

    @Test
    fun errorMessagesComeFromTheServersBodyOrTellAConnectionFailure() {
        val screen = start(SettingsActivity::class.java).get()
        // Builds a Retrofit HttpException for a 400 response with the given JSON body.
        fun refusal(body: String) = HttpException(Response.error<Any>(400, ResponseBody.create(MediaType.parse("application/json"), body)))

        assertEquals("Bad parameter: latitude", screen.getErrorMessage(refusal("{\"message\": \"Bad parameter: latitude\"}")))
        // A body that is not JSON, or JSON with no message, gives the generic server text.
        assertEquals(screen.getString(R.string.error_server_generic), screen.getErrorMessage(refusal("<html>")))
        assertEquals(screen.getString(R.string.error_server_generic), screen.getErrorMessage(refusal("{}")))
        // ConnectException gets the connection message; other exceptions get the generic one.
        assertEquals(screen.getString(R.string.error_connection), screen.getErrorMessage(ConnectException()))
        assertEquals(screen.getString(R.string.error_server_generic), screen.getErrorMessage(IllegalStateException()))
    }
}
