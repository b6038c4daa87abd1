package velrorex.resource

import java.io.File
import javax.imageio.ImageIO
import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.Texture
import velrorex.datresource.TextureData
import velrorex.datresource.TextureName

/** An image file (PNG) to a 32-bit color texture (type 0x81): ARGB pixels, bottom row first, as [TextureToImage] reads them. */
object ImageToTexture {
    fun convert(file: File, datId: DatId, textureName: TextureName): Texture {
        // ImageIO.read returns null when no reader handles the file, hence the error.
        val image = ImageIO.read(file) ?: error("Can't read image: ${file.name}")
        // 4 bytes per pixel: a 64x32 image takes 8192 bytes.
        val colors = ByteReader(ByteArray(image.width * image.height * 4))
        for (y in image.height - 1 downTo 0) {
            for (x in 0 until image.width) {
                // getRGB gives ARGB in the default sRGB model, whatever the image's own type.
                colors.write32(image.getRGB(x, y))
            }
        }

        val header = TextureData.TextureHeader(textureName, image.width, image.height, 1, 32, 0)
        return Texture(datId, header, TextureData.ColorTexture(null, colors.bytes))
    }
}
