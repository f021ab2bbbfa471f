package com.syvinor.shake.internal

import com.google.gson.GsonBuilder
import com.syvinor.shake.BuildConfig
import com.syvinor.shake.internal.helpers.NullableAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApiClient {

    private val shakeBaseUrl = BuildConfig.SHAKE_API_URL

    /**
     * The logging level is NONE, so the HttpLogger receives no request or response output.
     */
    private val loggingInterceptor = HttpLoggingInterceptor(HttpLogger())
        .apply { level = HttpLoggingInterceptor.Level.NONE }

    /**
     * Only fields marked with the Expose annotation are serialized or read; an unannotated field
     * is silently skipped.
     */
    private val gson = GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .registerTypeAdapterFactory(NullableAdapterFactory())
        .setPrettyPrinting()
        .create()

    private val gsonConverterFactory = GsonConverterFactory.create(gson)

    /**
     * Interceptors run in the order they are added: API key, then headers, then request.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(ApiKeyInterceptor())
        .addInterceptor(HeadersInterceptor())
        .addInterceptor(RequestInterceptor())
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(shakeBaseUrl)
        .addConverterFactory(gsonConverterFactory)
        .client(okHttpClient)
        .build()

    /**
     * JvmStatic lets Java callers reach the service without going through INSTANCE.
     */
    @JvmStatic
    val shakeApi = retrofit.create(ShakeApiService::class.java)
}
