/*
 * Declares Retrofit suspend endpoints for pet lookups, a ringtone listing and two POST calls whose
 * results come wrapped in BaseResponse. Every path is relative, so the base URL given when the
 * client is built decides which host each call reaches.
 */
package app.net.api

import com.common.model.calendar.ColResResponse
import com.common.model.calendar.ConfigItem
import com.galrivex.bbemmm.calendar.FeedbackRequest
import com.common.model.calendar.PetClassResponse
import com.common.model.calendar.pet.PetQueryResponse
import com.core.net.response.BaseResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiService {

    /**
     * The app key is sent as a query parameter, so each caller must pass it on every call.
     */
    @GET("pet/byclass")
    suspend fun listPetsByClass(
        @Query("appkey") apiKey: String,
        @Query("type") type: Int,
        @Query("page") page: Int,
        @Query("pagesize") pageSize: Int,
    ): PetClassResponse

    @GET("pet/query")
    suspend fun searchPetsByName(
        @Query("appkey") apiKey: String,
        @Query("name") name: String,
    ): PetQueryResponse

    @GET("p/q_colres")
    suspend fun listRingtones(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ColResResponse

    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun fetchConfig(): BaseResponse<List<ConfigItem>>

    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun submitFeedback(@Body request: FeedbackRequest): BaseResponse<String>
}
