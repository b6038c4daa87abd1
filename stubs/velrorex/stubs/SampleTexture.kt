package velrorex.stubs

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.Texture
import velrorex.dat.addChild
import velrorex.datresource.TextureData
import velrorex.datresource.TextureName
import velrorex.resource.TextureToDds

/** Sample texture data for the stand-in game install (see SampleInstall.kt): in the base sample's ROM/4/127.DAT, 4x4 textures and files for Replace/Add Texture. */
fun SampleInstall.addTextureSamples() {
    val root = editorDat()
    fun header(name: String, bitCount: Int) = TextureData.TextureHeader(TextureName(name), 4, 4, 1, bitCount, 0)

    val palette = ByteArray(0x400) { i -> if (i % 4 == 3) 0x80.toByte() else (i / 4 * (i % 4 + 1)).toByte() }
    root.addChild(Texture(DatId("tpal"), header("sample palette  ", 8), TextureData.PaletteTexture(null, palette, ByteArray(16) { (it * 16).toByte() })))

    // One 4x4 block each: end colours red and blue, every row using the colour indices 0, 1, 2, 3; DXT3 alpha rises by row
    val colorBlock = ByteReader(ByteArray(8)).apply { write16(0xF800); write16(0x001F); write32(0xE4E4E4E4.toInt()) }.bytes
    val alpha = ByteReader(ByteArray(8)).apply { write32(0x55550000); write32(0xFFFFAAAA.toInt()) }.bytes
    val dxt1 = Texture(DatId("tdx1"), header("sample dxt1     ", 32), TextureData.CompressedTexture("DXT1", 8, colorBlock))
    val dxt3 = Texture(DatId("tdx3"), header("sample dxt3     ", 32), TextureData.CompressedTexture("DXT3", 16, alpha + colorBlock))
    root.addChild(dxt1)
    root.addChild(dxt3)
    addFile("samples/sample_dxt1.dds", TextureToDds.convert(dxt1))
    addFile("samples/sample_dxt3.dds", TextureToDds.convert(dxt3))

    val image = BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB)
    for (y in 0 until 4) for (x in 0 until 4) image.setRGB(x, y, (0x40 * y + 0x3F shl 24) or (x * 0x40 shl 16) or 0x80FF)
    addFile("samples/sample.png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
}
