/*
 * Reads a QR code from an image file. It loads the image, turns it grey, and then keeps trying
 * ZXing QR decoding on smaller and smaller copies until one attempt works. The outcome goes to
 * DecodeImageResult: status 1 with the decoded text, 0 when no size decodes, and 2 when the image
 * cannot be loaded. Everything runs synchronously on the caller's thread.
 */
package sdk.proxy.component

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.dratetor.router.internal.Debugger
import java.util.Hashtable

class DecodeImage {

    private val minSize = 150
    private val maxSize = 1500

    fun doDecodeImage(path: String, listener: DecodeImageResult) {
        val bitmap = convertGreyImg(path)
        Debugger.info("bitmap = $bitmap", TAG)
        if (bitmap != null) {
            // Tries start at the longer side, capped at 1500, and drop by 10 while above 150; for
            // example, a 1000x600 image tries 1000, 990, down to 160, which is 85 attempts.
            var size: Int = initImageSize(bitmap)
            while (size > minSize) {
                // On the first try reSize hands back the original bitmap, because it already fits
                // within its own longer side.
                val result = decodeImage(reSize(size, bitmap))
                if (result != null) {
                    listener.result(path, 1, result.toString())
                    return
                }
                size -= 10
            }
            listener.result(path, 0, "")
        } else {
            listener.result(path, 2, "")
        }
    }

    /**
     * A 3000x2000 image starts at 1500, and an 800x1200 image starts at 1200; if either side is
     * over 1500, the start is 1500.
     */
    private fun initImageSize(bitmap: Bitmap): Int {
        return if (bitmap.width <= maxSize && bitmap.height <= maxSize) {
            if (bitmap.height > bitmap.width) bitmap.height else bitmap.width
        } else {
            maxSize
        }
    }

    /**
     * Any failure, including decodeFile returning null (which trips the !!), returns null, and the
     * caller reports that as status 2.
     */
    private fun convertGreyImg(imgPath: String): Bitmap? {
        var bmp: Bitmap? = null
        try {
            bmp = BitmapFactory.decodeFile(imgPath)
            val width = bmp!!.width
            val height = bmp.height
            val pixels = IntArray(width * height)
            bmp.getPixels(pixels, 0, width, 0, 0, width, height)
            var y = 0
            while (y < height) {
                for (x in 0 until width) {
                    var grey = pixels[width * y + x]
                    val red = grey and 0x00FF0000 shr 16
                    val green = grey and 0x0000FF00 shr 8
                    val blue = grey and 0x000000FF
                    // Weighted luminance; for example, pure red 255 gives 76.
                    grey = (red.toFloat() * 0.3 + green.toFloat() * 0.59 + blue.toFloat() * 0.11).toInt()
                    // Copies the grey level into the red, green and blue channels and sets alpha
                    // fully opaque.
                    grey = (grey and 0x000000FF shl 16) or (grey and 0x000000FF shl 8) or (grey and 0x000000FF) or -0x1000000
                    pixels[width * y + x] = grey
                }
                y++
            }
            // The grey pixels are stored as RGB_565, which holds 5 or 6 bits per channel.
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            bmp.setPixels(pixels, 0, width, 0, 0, width, height)
        } catch (e: Exception) {
            return null
        }

        return bmp
    }

    /**
     * Scales so that the longer side equals maxSize and the aspect ratio is kept; for example,
     * 2000x1000 at 1500 gives scale 0.75, which is 1500x750. The parameter hides the field of the
     * same name.
     */
    private fun reSize(maxSize: Int, bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val matrix = Matrix()
        if (width <= maxSize && height <= maxSize) {
            return bitmap
        } else {
            val scale = (if (width > height) {
                maxSize.toFloat().div(width.toFloat())
            } else {
                maxSize.toFloat().div( height.toFloat())
            })
            matrix.postScale(scale, scale)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * Any decode exception is caught and turned into null, so the caller moves on to the next
     * smaller size; the hints ask for UTF-8 text.
     */
    private fun decodeImage(bm: Bitmap): com.google.zxing.Result? {
        var result: com.google.zxing.Result? = null
        try {
            val hints = Hashtable<DecodeHintType, Any>()
            hints[DecodeHintType.CHARACTER_SET] = "utf-8"
            val pixels = IntArray(bm.width * bm.height)
            bm.getPixels(pixels, 0, bm.width, 0, 0, bm.width, bm.height)
            val reader = QRCodeReader()
            val source = RGBLuminanceSource(bm.width, bm.height, pixels)
            val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
            result = reader.decode(binaryBitmap, hints)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }


    /**
     * The status is 1 for decoded, 0 for not found at any size, and 2 for an unreadable image.
     */
    interface DecodeImageResult{
        fun result(filePath: String,status:Int,qrmsg : String)
    }

    companion object {

        private const val TAG = "DecodeImage"

        fun getTAG(): String{
            return TAG
        }
    }
}
