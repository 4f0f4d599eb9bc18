package com.talvizo.data.remote

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The app's Retrofit service for every non-admin call. Built on first use from ApiConfig, with the
 * same X-Api-Key rule as AdminRepository's client: a blank key leaves the header off.
 */
object ApiClient {
    val service: ApiService by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val req = chain.request().newBuilder()
                    .header("Accept", "application/json").apply {
                        if (ApiConfig.apiKey.isNotBlank()) {
                            header("X-Api-Key", ApiConfig.apiKey)
                        }
                    }.build()
                chain.proceed(req)
            }
            .apply {
                if (ApiConfig.isDebug) {
                    addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
                }
            }
            .build()

        Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
