/*
 * Parses a texture section from bytes. It reads the section header, a type byte, a 16-character
 * name and then a 40-byte bitmap info block; five fields in the middle of that block are skipped.
 * The type byte, together with the bit count or the important-color count, decides how the pixel
 * body is read. The body can be raw 32-bit colors, a 1024-byte palette plus one index byte per
 * pixel, a 16-bit palette expanded to 4 bytes per entry, or a compressed block tagged with a
 * reversed four-character code. Unknown types keep the remaining bytes raw. The file also adds
 * Directory extensions that list texture children.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.Directory
import velrorex.dat.SectionHeader
import velrorex.dat.Texture
import velrorex.dat.getChildren
import velrorex.dat.getChildrenRecursive

object TextureSection {
    fun read(data: ByteArray): Texture = read(ByteReader(data))

    fun read(br: ByteReader): Texture = with(br) { SectionHeader.read(this).let { sectionHeader ->
        val type = next8()
        val name = nextTextureName()
        val bitmapInfoSize = next32()

        // The info block is 0x28 (40) bytes, which matches the reads below: 4 for this size, 4+4
        // for width and height, 2+2 for planes and bit count, 5×4 skipped and 4 for important
        // colors.
        check(bitmapInfoSize == 0x28)

        val width = next32()
        val height = next32()
        val bitPlanes = next16()
        val bitCount = next16()

        next32()
        next32()
        next32()
        next32()
        next32()

        val importantColors = next32()

        val header = TextureData.TextureHeader(name, width, height, bitPlanes, bitCount, importantColors)
        val body = when (type) {
            0x81, 0x91 -> if (bitCount == 32) parseColors(width, height, null) else parsePalette(width, height, null)
            // For type 0x01, 32 important colors means a 4-byte-per-entry palette; any other value
            // reads 256 16-bit 5-5-5-1 entries.
            0x01 -> if (importantColors == 32) parsePalette(width, height, null) else parsePalette5551(width, height, null)
            0xB1 -> next32().let { unk -> when (bitCount) {
                32 -> parseColors(width, height, unk)
                else -> parsePalette(width, height, unk)
            } }
            0xA1 -> nextString(4).reversed().let { fourcc ->
                val unk = next32()
                next32()
                TextureData.CompressedTexture(fourcc, unk, remaining())
            }
            else -> TextureData.UnimplementedTexture(type, remaining())
        }

        // The type byte is kept on the body so that TextureSerializer can write it back out.
        Texture(sectionHeader.sectionId, header, body.also { it.type = type })
    } }


    /**
     * Takes 4 bytes per pixel; for example, a 16x16 texture reads 1024 bytes.
     */
    private fun ByteReader.parseColors(width: Int, height: Int, unk: Int?) = TextureData.ColorTexture(unk, subArray(width * height * 4))

    private fun ByteReader.parsePalette(width: Int, height: Int, unk: Int?): TextureData.PaletteTexture {
        val palette = copyAndAdvance(0x400)
        val indices = copyAndAdvance(width * height)

        return TextureData.PaletteTexture(unk, palette, indices)
    }

    // Expands 256 16-bit (5-5-5-1) palette entries into 4 bytes each
    private fun ByteReader.parsePalette5551(width: Int, height: Int, unk: Int?): TextureData.PaletteTexture {
        val palette = ByteArray(0x400)

        repeat(0x100) { colorIdx ->
            val color = next16()
            // Each 5-bit channel times 8 maps 0..31 to 0..248; the 1-bit alpha becomes 0 or 255.
            palette[colorIdx * 4 + 0] = (((color shr 0x00) and 0x1F) * 8).toByte()
            palette[colorIdx * 4 + 1] = (((color shr 0x05) and 0x1F) * 8).toByte()
            palette[colorIdx * 4 + 2] = (((color shr 0x0A) and 0x1F) * 8).toByte()
            palette[colorIdx * 4 + 3] = (((color shr 0x0F) and 0x01) * 0xFF).toByte()
        }

        val indices = copyAndAdvance(width * height)

        return TextureData.PaletteTexture(unk, palette, indices, packed5551 = true)
    }
}

val Directory.textures get() = getChildren(Texture::class)
val Directory.texturesRecursive get() = getChildrenRecursive(Texture::class)
