/*
 * Declares the app's backend calls for Retrofit: each suspend method maps to one PHP script
 * relative to the base URL, and JSON replies are parsed into the response classes. Public calls
 * send query parameters or a JSON body, while admin calls also send a token in the X-Admin-Token
 * header. File uploads are multipart, mixing text fields with file parts, and deletions are POSTs
 * with a JSON body rather than DELETE requests. A non-2xx reply is thrown as an HttpException,
 * which ApiErrors.readable turns into a message.
 */
package com.talvizo.data.remote

import com.talvizo.data.content.AdminLoginRequest
import com.talvizo.data.content.AdminLoginResponse
import com.talvizo.data.content.AnnouncementsResponse
import com.talvizo.data.content.DeleteContentRequest
import com.talvizo.data.content.DocumentsResponse
import com.talvizo.data.content.LivresResponse
import com.talvizo.data.content.MoveLivreRequest
import com.talvizo.data.content.NotificationsResponse
import com.talvizo.data.content.SendNotificationRequest
import com.talvizo.data.content.SimpleContentResponse
import com.talvizo.data.content.SlidesResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {

    @GET("products.php")
    suspend fun getProducts(): ProductsResponse

    @POST("login.php")
    suspend fun login(@Body request: LoginRequest): AuthResponse

    @POST("register.php")
    suspend fun register(@Body request: RegisterRequest): AuthResponse

    @POST("request_password_reset.php")
    suspend fun requestPasswordReset(@Body request: RequestPasswordResetRequest): PasswordResetResponse

    @POST("verify_reset_code.php")
    suspend fun verifyResetCode(@Body request: VerifyResetCodeRequest): PasswordResetResponse

    @POST("reset_password.php")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): PasswordResetResponse

    @GET("slides.php")
    suspend fun getSlides(): SlidesResponse

    @GET("get_announcements.php")
    suspend fun getAnnouncements(): AnnouncementsResponse

    @GET("check_update.php")
    suspend fun checkUpdate(): UpdateResponse

    @POST("orders.php")
    suspend fun submitOrder(@Body request: OrderRequest): CreateOrderResponse

    @POST("inscription.php")
    suspend fun submitInscription(@Body request: InscriptionRequest): CreateInscriptionResponse

    /**
     * type goes out as the type query parameter, and a single DocumentsResponse shape is used for
     * every value.
     */
    @GET("documents.php")
    suspend fun getDocuments(@Query("type") type: String): DocumentsResponse

    @GET("get_livres.php")
    suspend fun getLivres(): LivresResponse

    @GET("stats.php")
    suspend fun getStats(@Query("id_neolife") idNeolife: String): StatsResponse

    /**
     * Both list calls send the member's id_neolife and a limit as query parameters; nothing on the
     * client trims the returned list to that limit.
     */
    @GET("get_inscriptions.php")
    suspend fun getInscriptions(@Query("id_neolife") idNeolife: String, @Query("limit") limit: Int): InscriptionsListResponse

    @GET("get_orders.php")
    suspend fun getOrders(@Query("id_neolife") idNeolife: String, @Query("limit") limit: Int): OrdersListResponse

    @GET("notifications.php")
    suspend fun getNotifications(@Query("since") since: Int, @Query("since_date") sinceDate: Long): NotificationsResponse

    /**
     * Event tracking shares SimpleContentResponse with the admin write calls.
     */
    @POST("track.php")
    suspend fun trackEvent(@Body request: TrackRequest): SimpleContentResponse

    // ── Admin ──────────────────────────────────────────────
    @POST("admin_login.php")
    suspend fun adminLogin(@Body request: AdminLoginRequest): AdminLoginResponse

    /**
     * Every admin call after adminLogin takes the token as its first argument and sends it as
     * X-Admin-Token; the interface keeps no state, so callers must hold the token and pass it on
     * each call.
     */
    @GET("admin_stats.php")
    suspend fun getAdminStats(@Header("X-Admin-Token") token: String): AdminStatsResponse

    @GET("admin_users.php")
    suspend fun getAdminUsers(@Header("X-Admin-Token") token: String): AdminUsersResponse

    @GET("admin_user_events.php")
    suspend fun getAdminUserEvents(
        @Header("X-Admin-Token") token: String,
        @Query("user_id") userId: String
    ): AdminUserEventsResponse

    /**
     * Each named RequestBody part becomes a text form field such as titre or ordre, so numbers
     * travel as text, while fichier is an unnamed MultipartBody.Part that carries its own field
     * name and file name from where it is built.
     */
    @Multipart
    @POST("admin_upload_slide.php")
    suspend fun adminUploadSlide(
        @Header("X-Admin-Token") token: String,
        @Part("titre") titre: RequestBody,
        @Part("ordre") ordre: RequestBody,
        @Part fichier: MultipartBody.Part
    ): SimpleContentResponse

    @Multipart
    @POST("admin_upload_document.php")
    suspend fun adminUploadDocument(
        @Header("X-Admin-Token") token: String,
        @Part("type") type: RequestBody,
        @Part("pays") pays: RequestBody,
        @Part fichier: MultipartBody.Part
    ): SimpleContentResponse

    /**
     * id and image default to null, and Retrofit leaves out a part whose value is null, so a call
     * may send only the text fields.
     */
    @Multipart
    @POST("admin_upload_announcement.php")
    suspend fun adminUploadAnnouncement(
        @Header("X-Admin-Token") token: String,
        @Part("id") id: RequestBody? = null,
        @Part("titre") titre: RequestBody,
        @Part("description") description: RequestBody,
        @Part("button_text") buttonText: RequestBody,
        @Part("button_action") buttonAction: RequestBody,
        @Part image: MultipartBody.Part? = null
    ): SimpleContentResponse

    /**
     * Notification sending and version publishing send JSON bodies rather than multipart,
     * alongside the token.
     */
    @POST("admin_send_notification.php")
    suspend fun adminSendNotification(
        @Header("X-Admin-Token") token: String,
        @Body request: SendNotificationRequest
    ): SimpleContentResponse

    @POST("admin_add_version.php")
    suspend fun adminPublishVersion(
        @Header("X-Admin-Token") token: String,
        @Body request: PublishVersionRequest
    ): SimpleContentResponse

    /**
     * couverture is optional like the announcement image, while the book file part is always
     * required.
     */
    @Multipart
    @POST("admin_upload_livre.php")
    suspend fun adminUploadLivre(
        @Header("X-Admin-Token") token: String,
        @Part("titre") titre: RequestBody,
        @Part("description") description: RequestBody,
        @Part fichier: MultipartBody.Part,
        @Part couverture: MultipartBody.Part? = null
    ): SimpleContentResponse

    // ── Suppression de contenu ─────────────────────────────
    @POST("admin_delete_slide.php")
    suspend fun adminDeleteSlide(
        @Header("X-Admin-Token") token: String,
        @Body request: DeleteContentRequest
    ): SimpleContentResponse

    /**
     * Each delete script, the slide one included, takes the same DeleteContentRequest body over
     * POST.
     */
    @POST("admin_delete_document.php")
    suspend fun adminDeleteDocument(
        @Header("X-Admin-Token") token: String,
        @Body request: DeleteContentRequest
    ): SimpleContentResponse

    @POST("admin_delete_announcement.php")
    suspend fun adminDeleteAnnouncement(
        @Header("X-Admin-Token") token: String,
        @Body request: DeleteContentRequest
    ): SimpleContentResponse

    @POST("admin_delete_livre.php")
    suspend fun adminDeleteLivre(
        @Header("X-Admin-Token") token: String,
        @Body request: DeleteContentRequest
    ): SimpleContentResponse

    /**
     * Reordering a book uses its own MoveLivreRequest body.
     */
    @POST("admin_move_livre.php")
    suspend fun adminMoveLivre(
        @Header("X-Admin-Token") token: String,
        @Body request: MoveLivreRequest
    ): SimpleContentResponse
}
