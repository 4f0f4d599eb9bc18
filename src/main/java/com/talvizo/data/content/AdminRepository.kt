/*
 * Wraps the admin calls of the remote API in suspend functions that never throw, because every
 * exception is caught and turned into a return value. Calls that change data return null on
 * success and a message otherwise: either the server's error text or "Erreur réseau : " followed
 * by the exception message. Read calls return their payload, or null on any failure. Text fields
 * are sent as text/plain parts, file parts can be wrapped to report upload percentage, and every
 * instance shares one lazily built ApiService with long timeouts.
 */
package com.talvizo.data.content

import com.talvizo.data.remote.AdminStats
import com.talvizo.data.remote.AdminUser
import com.talvizo.data.remote.AdminUserEventsResponse
import com.talvizo.data.remote.ApiClient
import com.talvizo.data.remote.ApiService
import com.talvizo.data.remote.PublishVersionRequest
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

class AdminRepository {

    /**
     * Media type for every plain text field sent alongside a file in a multipart request.
     */
    private val plainText = "text/plain".toMediaType()

    /** Connexion admin → retourne le token ou null en cas d'échec */
    suspend fun login(email: String, password: String): String? {
        return try {
            val r = api().adminLogin(AdminLoginRequest(email, password))
            // Any exception also yields null, so a caller cannot tell a refused login from an
            // unreachable server.
            if (r.success) r.token else null
        } catch (e: Exception) { null }
    }

    /** Suivi de la progression d'un envoi, en pourcentage */
    interface UploadProgressListener { fun onProgress(percent: Int) }

    suspend fun uploadSlide(
        token: String,
        titre: String,
        ordre: Int,
        file: MultipartBody.Part,
        progressListener: UploadProgressListener? = null,
    ): String? {        return try {
            val t = titre.toRequestBody(plainText)
            val o = ordre.toString().toRequestBody(plainText)
            val r = api().adminUploadSlide(token, t, o, file.withProgress(progressListener))
            // Null means success; a failed response without its own error text falls back to the
            // generic server message, and the other write methods below follow the same rule.
            if (r.success) null else r.error ?: "Erreur serveur"
        } catch (e: Exception) { "Erreur réseau : ${e.message ?: "inconnue"}" }
    }

    suspend fun deleteSlide(token: String, id: Int): String? {
        return try {
            val r = api().adminDeleteSlide(token, DeleteContentRequest(id))
            if (r.success) null else r.error ?: "Erreur serveur"
        } catch (e: Exception) { "Erreur réseau : ${e.message ?: "inconnue"}" }
    }

    suspend fun uploadDocument(token: String, type: String, pays: String?, file: MultipartBody.Part, progressListener: UploadProgressListener? = null): String? {
        return try {
            val t  = type.toRequestBody(plainText)
            // A null country is sent as an empty text part, so this field is always present in the
            // request.
            val pa = (pays ?: "").toRequestBody(plainText)
            val r  = api().adminUploadDocument(token, t, pa, file.withProgress(progressListener))
            if (r.success) null else r.error ?: "Erreur serveur"
        } catch (e: Exception) { "Erreur réseau : ${e.message ?: "inconnue"}" }
    }

    suspend fun deleteDocument(token: String, id: Int): String? {
        return try {
            val r = api().adminDeleteDocument(token, DeleteContentRequest(id))
            if (r.success) null else r.error ?: "Erreur serveur"
        } catch (e: Exception) { "Erreur réseau : ${e.message ?: "inconnue"}" }
    }

    suspend fun sendNotification(token: String, titre: String, message: String): String? {
        return try {
            val r = api().adminSendNotification(token, SendNotificationRequest(titre, message))
            if (r.success) null else r.error ?: "Erreur serveur"
        } catch (e: Exception) { "Erreur réseau : ${e.message ?: "inconnue"}" }
    }

    suspend fun publishVersion(token: String, versionCode: Int, versionName: String, minVersionCode: Int, apkUrl: String): String? {
        return try {
            val r = api().adminPublishVersion(token, PublishVersionRequest(versionCode, versionName, minVersionCode, apkUrl))
            if (r.success) null else r.error ?: "Erreur serveur"
        } catch (e: Exception) { "Erreur réseau : ${e.message ?: "inconnue"}" }
    }

    suspend fun uploadLivre(token: String, titre: String, description: String, pdfPart: MultipartBody.Part, coverPart: MultipartBody.Part? = null, progressListener: UploadProgressListener? = null): String? {
        return try {
            val t = titre.toRequestBody(plainText)
            val d = description.toRequestBody(plainText)
            // Only the PDF part is wrapped, so the reported percentage covers the PDF bytes alone;
            // the optional cover part is passed through unchanged.
            val r = api().adminUploadLivre(token, t, d, pdfPart.withProgress(progressListener), coverPart)
            if (r.success) null else r.error ?: "Erreur serveur"
        } catch (e: Exception) { "Erreur réseau : ${e.message ?: "inconnue"}" }
    }

    suspend fun deleteLivre(token: String, id: Int): String? {
        return try {
            val r = api().adminDeleteLivre(token, DeleteContentRequest(id))
            if (r.success) null else r.error ?: "Erreur serveur"
        } catch (e: Exception) { "Erreur réseau : ${e.message ?: "inconnue"}" }
    }

    suspend fun moveLivre(token: String, id: Int, direction: String): String? {
        return try {
            val r = api().adminMoveLivre(token, MoveLivreRequest(id, direction))
            if (r.success) null else r.error ?: "Erreur serveur"
        } catch (e: Exception) { "Erreur réseau : ${e.message ?: "inconnue"}" }
    }

    suspend fun uploadAnnouncement(
        token: String,
        id: Int = 0,
        titre: String,
        description: String,
        buttonText: String,
        buttonAction: String,
        imagePart: MultipartBody.Part? = null,
    ): String? {
        return try {
            // Only a positive id is sent as a text part: id = 7 sends "7", while the default 0 or
            // any negative value passes null in its place.
            val bId = if (id > 0) id.toString().toRequestBody(plainText) else null
            val t = titre.toRequestBody(plainText)
            val d = description.toRequestBody(plainText)
            val bt = buttonText.toRequestBody(plainText)
            val ba = buttonAction.toRequestBody(plainText)
            val r = api().adminUploadAnnouncement(token, bId, t, d, bt, ba, imagePart)
            if (r.success) null else r.error ?: "Erreur serveur"
        } catch (e: Exception) { "Erreur réseau : ${e.message ?: "inconnue"}" }
    }

    suspend fun deleteAnnouncement(token: String, id: Int): String? {
        return try {
            val r = api().adminDeleteAnnouncement(token, DeleteContentRequest(id))
            if (r.success) null else r.error ?: "Erreur serveur"
        } catch (e: Exception) { "Erreur réseau : ${e.message ?: "inconnue"}" }
    }

    suspend fun getStats(token: String): AdminStats? {
        return try {
            val r = api().getAdminStats(token)
            // A successful response whose stats field is null also gives null, the same result as
            // a failure.
            if (r.success) r.stats else null
        } catch (e: Exception) { null }
    }

    suspend fun getUsers(token: String): List<AdminUser>? {
        return try {
            val r = api().getAdminUsers(token)
            if (r.success) r.users else null
        } catch (e: Exception) { null }
    }

    suspend fun getUserEvents(token: String, userId: String): AdminUserEventsResponse? {
        return try {
            val r = api().getAdminUserEvents(token, userId)
            // Hands back the whole response rather than one field of it, but only when the server
            // reports success.
            if (r.success) r else null
        } catch (e: Exception) { null }
    }

    /**
     * Every request goes through the single companion instance, so all repositories share its
     * client configuration.
     */
    private fun api(): ApiService = apiService

    /** The same part, its body reporting to [listener] the percentage written so far. */
    private fun MultipartBody.Part.withProgress(listener: UploadProgressListener?): MultipartBody.Part {
        // Without a listener the original part is returned untouched, and no counting wrapper is
        // built.
        listener ?: return this
        val inner = body
        // Rebuilds the part with the same headers around a body that delegates its content type
        // and length to the original body.
        return MultipartBody.Part.create(headers, object : RequestBody() {
            override fun contentType() = inner.contentType()
            override fun contentLength() = inner.contentLength()
            override fun writeTo(sink: BufferedSink) {
                // OkHttp reports -1 when the length is unknown; total is then not positive and no
                // progress is sent at all.
                val total = contentLength()
                var sent = 0L
                val counting = object : ForwardingSink(sink) {
                    override fun write(source: Buffer, byteCount: Long) {
                        super.write(source, byteCount)
                        sent += byteCount
                        // The percentage is multiplied before dividing, in Long, so large files
                        // cannot overflow; integer division floors it, e.g. 333 of 1000 bytes
                        // gives 33, and 1000 of 1000 gives 100.
                        if (total > 0) listener.onProgress((sent * 100 / total).toInt())
                    }
                }.buffer()
                inner.writeTo(counting)
                // Without this flush, bytes still held in the wrapper's buffer would never reach
                // the request sink, and the final progress values, including 100, would not be
                // reported.
                counting.flush()
            }
        })
    }

    companion object {
        /**
         * Built on the first api() call and then reused by every AdminRepository instance.
         */
        private val apiService: ApiService by lazy {
            ApiClient.create {
                // The block widens the client's limits: writes may take up to five minutes for
                // large uploads, and reads may wait up to three minutes.
                writeTimeout(5,   TimeUnit.MINUTES)
                readTimeout(3,    TimeUnit.MINUTES)
            }
        }
    }
}
