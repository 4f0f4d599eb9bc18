/*
 * Keeps cached PDFs and their JSON sidecar metadata together in one directory. A PDF's name comes
 * from DocumentKeys.stableId, and its sidecar records the document fields written after a
 * download. isValidMeta compares that sidecar with the current Document to decide whether the file
 * can be reused. cleanupLegacyVersions removes hash-named files for the same type and country, and
 * pruneCache evicts the oldest PDFs past a size limit.
 */
package com.talvizo.data.content

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.File

/**
 * Stockage disque du cache PDF : une version par (type, pays), métadonnées pour détecter les mises à jour.
 */
object DocumentCacheStore {

    private val gson = Gson()

    /**
     * The name depends only on type and country, so a newer version of the same price list lands
     * on the same path and replaces the old file.
     */
    fun fileFor(dir: File, document: Document): File {
        val stableId = DocumentKeys.stableId(document.type, document.pays)
        return File(dir, "$stableId.pdf")
    }

    fun metaFileFor(pdfFile: File): File =
        File(pdfFile.parent, "${pdfFile.nameWithoutExtension}.meta.json")

    fun writeMeta(pdfFile: File, document: Document) {
        metaFileFor(pdfFile).writeText(
            gson.toJson(
                Meta(
                    id = document.id,
                    url = document.url,
                    fichier = document.fichier,
                    creeLe = document.creeLe,
                    type = document.type,
                    pays = document.pays,
                )
            )
        )
    }

    /**
     * Only url, fichier and creeLe decide freshness. A missing or unreadable file, malformed JSON
     * or empty content all give false, which makes the caller download again.
     */
    fun isValidMeta(metaFile: File, doc: Document): Boolean {
        return try {
            val meta = gson.fromJson(metaFile.readText(), Meta::class.java) ?: return false
            meta.url == doc.url &&
                meta.fichier == doc.fichier &&
                meta.creeLe == doc.creeLe
        } catch (_: Exception) {
            false
        }
    }

    /** Supprime les anciennes versions (nom en hash) pour le même périmètre (type, pays). */
    fun cleanupLegacyVersions(dir: File, document: Document) {
        // Selects only files whose base name is exactly 64 characters of digits or a to f.
        dir.listFiles { f ->
            f.isFile && f.nameWithoutExtension.length == 64 &&
                f.nameWithoutExtension.all { it.isDigit() || it in 'a'..'f' }
        }?.forEach { oldFile ->
            val meta = metaFileFor(oldFile)
            if (!meta.exists()) return@forEach
            try {
                val parsed = gson.fromJson(meta.readText(), Meta::class.java) ?: return@forEach
                val samePerimeter = parsed.type == document.type && parsed.pays == document.pays
                val sameDocument = parsed.fichier == document.fichier && parsed.url == document.url
                // Deletes only when type and pays match but fichier or url differ, so an old file
                // holding the current document is kept.
                if (samePerimeter && !sameDocument) {
                    oldFile.delete()
                    meta.delete()
                }
            } catch (_: Exception) {
                // ignore
            }
        }
    }

    fun pruneCache(dir: File, maxBytes: Long) {
        val files = dir.listFiles { f -> f.name.endsWith(".pdf") } ?: return
        var total = files.sumOf { it.length() }
        if (total <= maxBytes) return
        // Evicts the oldest-modified first, and return exits pruneCache itself because forEach is
        // inline. With 100, 60 and 40 MB files, oldest first, and a 150 MB limit, only the 100 MB
        // file is deleted.
        files.sortedBy { it.lastModified() }.forEach { f ->
            if (total <= maxBytes) return
            val sz = f.length()
            if (f.delete()) {
                total -= sz
                metaFileFor(f).delete()
            }
        }
    }

    data class Meta(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("url") val url: String = "",
        @SerializedName("fichier") val fichier: String = "",
        @SerializedName("cree_le") val creeLe: String = "",
        @SerializedName("type") val type: String = "",
        @SerializedName("pays") val pays: String? = null,
    )
}
