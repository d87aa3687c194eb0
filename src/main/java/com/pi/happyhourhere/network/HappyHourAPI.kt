/*
 * Declares the Retrofit endpoint for fetching happy hours near a coordinate; NetworkInstance
 * builds the implementation, and each call yields an RxJava Single.
 */
package com.pi.happyhourhere.network

import com.pi.happyhourhere.network.models.response.HappyHoursResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface HappyHourAPI {
    /**
     * Each argument becomes a query parameter; search defaults to null, and Retrofit leaves null
     * query values out of the URL.
     */
    @GET("happy_hours/")
    fun getHappyHours(
            @Query("latitude") latitude: Double,
            @Query("longitude") longitude: Double,
            @Query("time_from") startTime: String,
            @Query("start_date") startDate: String,
            @Query("end_date") endDate: String,
            @Query("search") search: String? = null): Single<HappyHoursResponse>
}
