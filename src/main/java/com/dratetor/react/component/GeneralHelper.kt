/*
 * Copies an image file into the device's shared gallery under DCIM/appTitle and reports the
 * outcome through MoveFileListener. From Android 10 it inserts a MediaStore entry with a relative
 * path and streams the bytes into it. Before that it writes straight into the public DCIM folder
 * and asks the media scanner to index the copy. The source file is left in place.
 */
package com.dratetor.react.component

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.dratetor.router.internal.Debugger
import java.io.File
import java.io.FileOutputStream

object GeneralHelper {

    interface MoveFileListener {
        fun success()
        fun error()
    }

    /** Copies the image at path into the gallery, under DCIM/appTitle. */
    @JvmStatic
    fun moveFileToDCIM(context: Context, path: String, appTitle: String, listener: MoveFileListener) {
        try {
            val file = File(path)
            // A missing path or a directory gets error() without touching the gallery.
            if (!file.isFile) {
                listener.error()
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
                    put(MediaStore.Images.Media.MIME_TYPE, mimeType(file.name))
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + appTitle)
                }
                val resolver = context.contentResolver
                // A null from insert becomes an exception, so the catch below reports error().
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: throw IllegalStateException("gallery refused $path")
                resolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                @Suppress("DEPRECATION")
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), appTitle)
                dir.mkdirs()
                // A file of the same name already in that folder is overwritten.
                val target = File(dir, file.name)
                file.inputStream().use { input -> FileOutputStream(target).use { input.copyTo(it) } }
                // Before Android 10 the gallery learns of the file only from a scan.
                MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), null, null)
            }
            listener.success()
        } catch (e: Exception) {
            Debugger.info("moveFileToDCIM $path failed: $e")
            listener.error()
        }
    }

    /**
     * Picks the MIME type from the extension alone, ignoring case: "shot.PNG" gives image/png,
     * while "a.webp" or a name without extension falls to image/jpeg.
     */
    private fun mimeType(name: String): String =
        if (name.endsWith(".png", true)) "image/png" else "image/jpeg"
}
