/*
 * Builds one Retrofit client for HappyHourAPI when the object is first used: an OkHttp client with
 * 45-second connect and read timeouts, a Gson set up for the server's formats, and an RxJava 2
 * call adapter. Callers use API directly, and the Singles it returns run their requests on the io
 * scheduler.
 */
package com.pi.happyhourhere.network

import com.google.gson.GsonBuilder
import com.pi.happyhourhere.BuildConfig
import com.pi.gson.deserializers.BooleanAsIntAdapter
import com.pi.gson.deserializers.DateTimeSerializerDeserializer
import com.pi.gson.deserializers.OptionalTypeAdapter
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.joda.time.DateTime
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object NetworkInstance {
    /**
     * Pattern given to the DateTime adapter: a date, a space, then 24-hour time with seconds.
     */
    const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

    val API: HappyHourAPI

    init {
        val builder = OkHttpClient.Builder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)

        val client = builder.build()

        // serializeNulls writes null fields out instead of dropping them, and primitive booleans
        // go through BooleanAsIntAdapter.
        val gson = GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAsIntAdapter())
                .registerTypeAdapter(DateTime::class.java, DateTimeSerializerDeserializer(DATE_FORMAT))
                .registerTypeAdapterFactory(OptionalTypeAdapter.FACTORY)
                .create()

        val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("happyhour.server", BuildConfig.SERVER))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(client)
                .build()

        API = retrofit.create(HappyHourAPI::class.java)
    }

    private fun addLogger(builder: OkHttpClient.Builder) {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY

        builder.networkInterceptors().add(logging)
    }
}
