package com.talvizo.data.remote

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** The app's Retrofit service for every non-admin call, built on first use from ApiConfig. */
object ApiClient {
    val service: ApiService by lazy { create { readTimeout(60, TimeUnit.SECONDS) } }

    /**
     * A Retrofit service on ApiConfig's base URL, with a 30 s connect timeout and the other
     * timeouts that [timeouts] sets. AdminRepository builds its own with longer ones.
     */
    internal fun create(timeouts: OkHttpClient.Builder.() -> Unit): ApiService {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .apply(timeouts)
            .addInterceptor { chain ->
                val req = chain.request().newBuilder()
                    .header("Accept", "application/json").apply {
                        // A blank key leaves the X-Api-Key header off instead of sending it
                        // empty.
                        if (ApiConfig.apiKey.isNotBlank()) {
                            header("X-Api-Key", ApiConfig.apiKey)
                        }
                    }.build()
                chain.proceed(req)
            }
            .apply {
                if (ApiConfig.isDebug) {
                    // BASIC logs only request and response lines, not headers or bodies, so
                    // tokens and uploaded files stay out of the log.
                    addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
                }
            }
            .build()

        return Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
