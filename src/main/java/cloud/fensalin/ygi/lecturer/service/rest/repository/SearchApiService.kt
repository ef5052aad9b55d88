/*
 * Retrofit interface for the search service. create builds a client against Constants.SERVER_URL
 * that returns RxJava Singles and parses JSON with Gson.
 */
package cloud.fensalin.ygi.lecturer.service.rest.repository

import cloud.fensalin.ygi.lecturer.Constants
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The search REST service: the ids of the lecturer's lectures that match the query.
 */
interface SearchApiService {
    /**
     * The key becomes a path segment and the query becomes the q parameter; the reply is a JSON
     * array of ids.
     */
    @GET("search/{key}")
    fun searchLectures(@Path("key") key: String, @Query("q") query: String): Single<List<String>>

    companion object {
        fun create(): SearchApiService = Retrofit.Builder()
            .baseUrl(Constants.SERVER_URL)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(SearchApiService::class.java)
    }
}
