/*
 * Turns text into a QR code bitmap: ZXing encodes it as UTF-8 into a bit matrix, and each module
 * becomes a black or white pixel of an RGB_565 bitmap. Empty text or any encoding error gives
 * null.
 */
package cz.teltevio.app.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter

object QrCodeGenerator {

    fun generateQrBitmap(content: String, width: Int, height: Int): Bitmap? {
        if (content.isEmpty()) return null

        try {
            val writer = MultiFormatWriter()
            val matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
            
            // The bitmap is sized from the matrix, not from the requested width and height.
            val qrWidth = matrix.width
            val qrHeight = matrix.height
            val pixels = IntArray(qrWidth * qrHeight)
            
            for (y in 0 until qrHeight) {
                // Row-major index: with width 200, pixel (3, 2) is 2 * 200 + 3 = 403.
                val offset = y * qrWidth
                for (x in 0 until qrWidth) {
                    pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            
            return Bitmap.createBitmap(pixels, qrWidth, qrHeight, Bitmap.Config.RGB_565)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
