/*
 * Builds texture sections by hand for several body kinds and checks that each reads and writes
 * back byte for byte. It also decodes single DXT blocks to check their colours and alpha.
 */
package velrorex.datresource

import java.awt.image.BufferedImage
import kotlin.random.Random
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.Texture
import velrorex.dat.padTo16
import velrorex.resource.TextureToImage

class TextureDataTest {
    private fun section(type: Int, bitCount: Int, importantColors: Int, body: ByteArray): ByteArray {
        // The header takes 73 bytes before the body, rounded up to 16; for example, a 64-byte body
        // gives 137, padded to 144.
        val size = (73 + body.size).padTo16()
        return ByteReader(ByteArray(size)).apply {
            // The section size, counted in 16-byte units, is shifted left by 7 and or-ed into the
            // same word.
            write("tex0"); write32(0x20 or (size / 16 shl 7)); position = 16
            // Bitmap info fields follow: header length 0x28, 4 by 4 pixels, one plane, then the
            // bit count.
            write8(type); write("texture name 16c"); write32(0x28); write32(4); write32(4); write16(1); write16(bitCount)
            // Skips 20 bytes to reach the important-colours count, and the body follows it.
            position += 20; write32(importantColors); write(body)
        }.bytes
    }

    @Test
    fun eachBodyReadThenWrittenGivesTheSameBytes() {
        // A fixed seed keeps the random bodies the same on every run.
        val random = Random(3)
        val cases = listOf(
            section(0x81, 32, 0, random.nextBytes(64)),
            section(0x91, 8, 0, random.nextBytes(0x410)),
            section(0x01, 8, 32, random.nextBytes(0x410)),
            section(0x01, 8, 0, random.nextBytes(0x210)),
            section(0xB1, 32, 0, random.nextBytes(68)),
            section(0xB1, 8, 0, random.nextBytes(0x414)),
            section(0xA1, 32, 0, "1TXD".toByteArray() + random.nextBytes(4) + byteArrayOf(1, 0, 0, 0) + random.nextBytes(8)),
            section(0x55, 8, 0, random.nextBytes(30)),
        )
        // The failure message shows the type byte at offset 16 in hex, so a failing case can be
        // identified.
        cases.forEach { bytes -> assertArrayEquals(bytes, TextureSection.read(bytes).serialize(), "type ${bytes[16].toUByte().toString(16)}") }
    }

    private fun decode(code: String, data: ByteArray): BufferedImage {
        val body = TextureData.CompressedTexture(code, 0, data)
        return TextureToImage.toImage(Texture(DatId("dxt0"), TextureData.TextureHeader(TextureName.blank, 4, 4, 1, 32, 0), body), body)
    }

    @Test
    fun dxtBlocksDecode() {
        // Two 565 colours are followed by 0xE4 in each row, which selects colours 0, 1, 2, 3 from
        // the low bits up, so pixel x in a row uses colour x.
        fun colors(c0: Int, c1: Int) = ByteReader(ByteArray(8)).apply { write16(c0); write16(c1); write32(0xE4E4E4E4.toInt()) }.bytes
        val dxt1 = decode("DXT1", colors(0xF800, 0x001F))
        // Red is greater than blue, so the block is in four-colour mode; the two blends are 2/3
        // red with 1/3 blue (0xAA0055) and the reverse.
        assertEquals(listOf(0xFFFF0000, 0xFF0000FF, 0xFFAA0055, 0xFF5500AA).map { it.toInt() }, (0..3).map { dxt1.getRGB(it, 2) })

        val threeColors = decode("DXT1", colors(0x001F, 0xF800))
        // With the colours swapped, c0 <= c1, so colour 2 is the even mix 0x7F007F and colour 3 is
        // transparent black, 0.
        assertEquals(listOf(0xFF7F007F.toInt(), 0), (2..3).map { threeColors.getRGB(it, 0) })

        val alpha = ByteReader(ByteArray(8)).apply { write32(0x55550000); write32(0xFFFFAAAA.toInt()) }.bytes
        val dxt3 = decode("DXT3", alpha + colors(0xF800, 0x001F))
        // The first 8 bytes give alpha and the colour block follows. Row 0 is fully transparent,
        // and row 3 is opaque red.
        assertEquals(listOf(0x00FF0000, 0x9EFF0000.toInt(), 0xFFFF0000.toInt()), listOf(0, 1, 3).map { dxt3.getRGB(0, it) })
    }
}
