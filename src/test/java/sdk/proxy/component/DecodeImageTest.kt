/*
 * Checks DecodeImage on files written to a temporary folder: a drawn QR code gives status 1 and
 * its text, a blank image gives 0 and a file that is not an image gives 2, both with empty text.
 */
package sdk.proxy.component

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DecodeImageTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun decode(path: String): Pair<Int, String> {
        var answer: Pair<Int, String>? = null
        // The result must arrive before doDecodeImage returns, or answer is still null and the !!
        // throws; the callback also checks that the path is passed back.
        DecodeImage().doDecodeImage(path, object : DecodeImage.DecodeImageResult {
            override fun result(filePath: String, status: Int, qrmsg: String) {
                assertEquals(path, filePath)
                answer = status to qrmsg
            }
        })
        return answer!!
    }

    private fun png(name: String, draw: (Bitmap) -> Unit): String {
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        draw(bitmap)
        val file = folder.newFile(name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    @Test
    fun qrCodeGivesItsTextAndOtherImagesTheirStatus() {
        val matrix = QRCodeWriter().encode("https://game.example/invite?code=42", BarcodeFormat.QR_CODE, 300, 300)
        val qr = png("qr.png") { bitmap ->
            for (x in 0 until 300) for (y in 0 until 300) {
                // Each set module of the 300 by 300 matrix becomes one black pixel on the white
                // bitmap.
                if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK)
            }
        }
        assertEquals(1 to "https://game.example/invite?code=42", decode(qr))

        assertEquals(0 to "", decode(png("blank.png") {}))

        val text = File(folder.root, "note.txt").apply { writeText("not an image") }
        assertEquals(2 to "", decode(text.absolutePath))
    }
}
