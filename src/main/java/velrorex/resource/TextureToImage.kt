/*
 * Turns a decoded texture into PNG bytes. The main toOutput picks one of three toImage overloads
 * by the kind of body, optionally scales alpha, and then encodes the result with ImageIO. Color
 * and palette bodies are read from the bottom row upward. Compressed bodies are decoded by
 * TextureDecompress and copied in the order it returns them. Alpha scaling edits the palette for
 * indexed images and filters each pixel for all others.
 */
package velrorex.resource

import java.awt.image.BufferedImage
import java.awt.image.IndexColorModel
import java.awt.image.RescaleOp
import java.io.ByteArrayOutputStream

import javax.imageio.ImageIO

import kotlin.math.roundToInt

import velrorex.dat.ByteReader
import velrorex.dat.Texture
import velrorex.datresource.TextureData

object TextureToImage {
    fun toOutput(texture: Texture, config: ImageOutputConfig = ImageOutputConfig()): TextureOutput {
        val image = when (val body = texture.body) {
            is TextureData.ColorTexture -> toImage(texture, body)
            is TextureData.CompressedTexture -> toImage(texture, body)
            is TextureData.PaletteTexture -> toImage(texture, body)
            is TextureData.UnimplementedTexture -> error("Can't output unknown texture type")
        }

        // A null multiplier passes the image through untouched.
        val outputImage = if (config.alphaMultiplier != null) {
            scaleAlpha(image, config.alphaMultiplier)
        } else {
            image
        }

        return toOutput(outputImage)
    }

    fun toImage(texture: Texture, body: TextureData.CompressedTexture): BufferedImage {
        val pixels = TextureDecompress.decompress(texture, body)
        val image = BufferedImage(texture.header.width, texture.header.height, BufferedImage.TYPE_INT_ARGB)
        // The pixels array is read with a scan size equal to the width, so it must hold at least
        // width × height ARGB ints. Unlike the other overloads, it is laid top row first with no
        // flip.
        image.setRGB(0, 0, image.width, image.height, pixels, 0, image.width)
        image.flush()
        return image
    }

    fun toImage(texture: Texture, body: TextureData.ColorTexture): BufferedImage {
        val image = BufferedImage(texture.header.width, texture.header.height, BufferedImage.TYPE_INT_ARGB)
        val colorReader = ByteReader(body.colors)

        // Images are stored flipped on y-axis
        for (y in texture.header.height -1 downTo 0) {
            for (x in 0 until texture.header.width) {
                // Each pixel uses one 32-bit value from the reader, stored as the ARGB int.
                image.setRGB(x, y, colorReader.next32())
            }
        }

        image.flush()
        return image
    }

    fun toImage(texture: Texture, body: TextureData.PaletteTexture): BufferedImage {
        // Create palette
        val r = ByteArray(256)
        val g = ByteArray(256)
        val b = ByteArray(256)
        val a = ByteArray(256)

        val paletteReader = ByteReader(body.palette)

        // Exactly 256 entries are always read, so body.palette must be long enough for 256
        // nextBGRA calls.
        for (i in 0 until 256) {
            val color = paletteReader.nextBGRA()
            r[i] = color.r.toByte()
            g[i] = color.g.toByte()
            b[i] = color.b.toByte()
            a[i] = color.a.toByte()
        }

        val colorModel = IndexColorModel(8, 256, r, g, b, a)
        val image = BufferedImage(texture.header.width, texture.header.height, BufferedImage.TYPE_BYTE_INDEXED, colorModel)
        val indexReader = ByteReader(body.indices)

        // Images are stored flipped on y-axis
        for (y in texture.header.height -1 downTo 0) {
            for (x in 0 until texture.header.width) {
                // Each pixel takes one byte, used as an index into the 256-entry palette.
                image.raster.setSample(x, y, 0, indexReader.next8())
            }
        }

        image.flush()
        return image
    }

    internal fun toOutput(image: BufferedImage): TextureOutput {
        val outputStream = ByteArrayOutputStream()
        ImageIO.write(image, "png", outputStream)
        val bs = outputStream.toByteArray()
        return TextureOutput(bs, "png", "image/png")
    }

    private fun scaleAlpha(image: BufferedImage, multiplier: Float): BufferedImage {
        // An indexed image has its palette alphas rewritten, because a RescaleOp on the index
        // raster would change the indices rather than the alpha.
        return if (image.type == BufferedImage.TYPE_BYTE_INDEXED) {
            scalePaletteAlpha(image, multiplier)
        } else {
            scaleImageAlpha(image, multiplier)
        }
    }

    private fun scaleImageAlpha(image: BufferedImage, multiplier: Float): BufferedImage {
        // Handle image with RGBA format
        val scaleFactors = floatArrayOf(1.0f, 1.0f, 1.0f, multiplier)
        val offsetFactors = floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f)
        val op = RescaleOp(scaleFactors, offsetFactors, null)
        return op.filter(image, null)
    }

    private fun scalePaletteAlpha(image: BufferedImage, multiplier: Float): BufferedImage {
        // Handle image with RGBA palette

        val model = image.colorModel as? IndexColorModel ?: error("Expected index color model")
        // A model that reports 3 components has no alpha to scale, so the image is returned as is.
        if (model.numComponents != 4) {
            return image
        }

        // Load up model data
        val r = ByteArray(model.mapSize)
        model.getReds(r)

        val g = ByteArray(model.mapSize)
        model.getGreens(g)

        val b = ByteArray(model.mapSize)
        model.getBlues(b)

        val a = ByteArray(model.mapSize)
        model.getAlphas(a)

        // Update alphas
        for (i in 0 until model.mapSize) {
            // Masking with 0xFF turns the signed byte into 0..255. For example, a stored -1 (255)
            // times 1.5 is 382.5, which rounds to 383 and is capped at 255.
            a[i] = ((a[i].toInt() and 0xFF) * multiplier).roundToInt().coerceAtMost(255).toByte()
        }

        // Load into new image
        val colorModel = IndexColorModel(8, 256, r, g, b, a)
        // The new image reuses the input's raster, so the pixel indices carry over and only the
        // palette differs.
        return BufferedImage(colorModel, image.raster, image.isAlphaPremultiplied, null)
    }
}
