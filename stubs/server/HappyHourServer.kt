/*
 * Stand-in for the happy hours server (BuildConfig.SERVER, not reachable here). It runs on this
 * machine and answers GET happy_hours/ from happy_hours.json beside this file: the happy hours
 * whose text matches the search, that fall on a day of the date range and have not ended by the
 * start time, nearest to latitude/longitude first. A missing or bad parameter answers 400 with
 * {"message": "..."}.
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.util.Locale
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat

class HappyHourServer(dataFile: File = File("stubs/server/happy_hours.json")) : Dispatcher() {

    private val happyHours = JsonParser().parse(dataFile.readText()).asJsonArray.map { it.asJsonObject }
    private val server = MockWebServer().also { it.setDispatcher(this) }
    private val timeFormat = DateTimeFormat.forPattern("hh:mm a").withLocale(Locale.ENGLISH)

    /**
     * Starts on the loopback address and returns the base URL that the app's API paths resolve
     * against.
     */
    fun start(): String {
        server.start(InetAddress.getLoopbackAddress(), 0)
        return server.url("/api/v1/").toString()
    }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        if (request.method != "GET" || url.encodedPath() != "/api/v1/happy_hours/") {
            return answer(404, "Not found")
        }
        return try {
            val latitude = url.parameter("latitude") { it.toDouble().takeIf { lat -> lat in -90.0..90.0 } }
            val longitude = url.parameter("longitude") { it.toDouble().takeIf { lng -> lng in -180.0..180.0 } }
            val startTime = url.parameter("time_from") { LocalTime.parse(it) }
            val startDate = url.parameter("start_date") { LocalDate.parse(it) }
            val endDate = url.parameter("end_date") { LocalDate.parse(it).takeUnless { end -> end.isBefore(startDate) } }
            val search = url.queryParameter("search")?.lowercase(Locale.ROOT)

            val found = happyHours
                .filter { search == null || it.matches(search) }
                .filter { it.fallsBetween(startDate, endDate) && it.isOnAfter(startTime) }
                .sortedBy { it.distanceTo(latitude, longitude) }
            MockResponse().setBody(JsonObject().apply {
                addProperty("message", "${found.size} happy hours")
                add("data", JsonObject().apply { add("happy_hours", JsonArray().apply { found.forEach { add(it) } }) })
            }.toString())
        } catch (e: IllegalArgumentException) {
            answer(400, e.message)
        }
    }

    private fun answer(code: Int, message: String?) =
        MockResponse().setResponseCode(code).setBody(JsonObject().apply { addProperty("message", message) }.toString())

    private fun <T> HttpUrl.parameter(name: String, parse: (String) -> T?): T {
        val value = queryParameter(name) ?: throw IllegalArgumentException("Missing parameter: $name")
        return try {
            parse(value)
        } catch (e: IllegalArgumentException) {
            null
        } ?: throw IllegalArgumentException("Bad parameter: $name=$value")
    }

    private fun JsonObject.text(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""

    private fun JsonObject.matches(search: String) = listOf(text("name"), getAsJsonObject("business").text("name"),
        getAsJsonObject("business").text("address")).any { it.lowercase(Locale.ROOT).contains(search) }

    /** No days listed means every day. */
    private fun JsonObject.fallsBetween(startDate: LocalDate, endDate: LocalDate): Boolean {
        val days = get("repeating")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
        return days.isEmpty() || generateSequence(startDate) { it.plusDays(1) }
            .takeWhile { !it.isAfter(endDate) }.take(7)
            .any { it.dayOfWeek().getAsText(Locale.ENGLISH) in days }
    }

    /** A happy hour that ends after midnight is on until then. */
    private fun JsonObject.isOnAfter(startTime: LocalTime): Boolean {
        val from = timeFormat.parseLocalTime(text("time_from"))
        val until = timeFormat.parseLocalTime(text("time_until"))
        return until.isAfter(startTime) || !until.isAfter(from)
    }

    /** Great-circle distance in km. */
    private fun JsonObject.distanceTo(latitude: Double, longitude: Double): Double {
        val business = getAsJsonObject("business")
        val lat1 = Math.toRadians(latitude)
        val lat2 = Math.toRadians(business.get("latitude").asDouble)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(business.get("longitude").asDouble - longitude)
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2)
        return 2 * 6371.0 * Math.asin(Math.sqrt(a))
    }
}
