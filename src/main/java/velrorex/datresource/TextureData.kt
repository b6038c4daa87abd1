package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.Texture

/** The texture header and the bodies [TextureSection] reads; each body writes what the reader reads, byte for byte. */
object TextureData {

    /**
     * Describes the texture as the file header holds it.
     */
    class TextureHeader(
        val name: TextureName,
        val width: Int,
        val height: Int,
        val bitPlanes: Int,
        val bitCount: Int,
        val importantColors: Int
    )

    sealed interface TextureBody {
        /** The section's type byte; the reader sets it, as 0x81 and 0x91 (and some 0x01) read into the same body. */
        var type: Int
        /** Bytes after the header. */
        val size: Int
        fun serialize(texture: Texture, out: ByteReader)
    }

    class ColorTexture(val unk: Int?, val colors: ByteArray) : TextureBody {
        override var type = 0x81
        /**
         * The leading word is present only when [unk] is non-null, and then adds 4 bytes.
         */
        override val size get() = (if (unk == null) 0 else 4) + colors.size

        override fun serialize(texture: Texture, out: ByteReader) {
            unk?.let { out.write32(it) }
            out.write(colors)
        }
    }

    /** [palette] is 256 BGRA entries; [packed5551] palettes were read from (and are written as) 256 16-bit entries. */
    class PaletteTexture(val unk: Int?, val palette: ByteArray, val indices: ByteArray, val packed5551: Boolean = false) : TextureBody {
        override var type = 0x81
        /**
         * A packed palette always takes 0x200 bytes (256 entries of 2 bytes), whatever [palette]'s
         * size.
         */
        override val size get() = (if (unk == null) 0 else 4) + (if (packed5551) 0x200 else palette.size) + indices.size

        override fun serialize(texture: Texture, out: ByteReader) {
            unk?.let { out.write32(it) }
            if (packed5551) {
                repeat(0x100) { i ->
                    val c = { n: Int -> (palette[i * 4 + n].toInt() and 0xFF) / 8 }
                    // Alpha becomes one bit: any nonzero alpha writes 1.
                    val alpha = if (palette[i * 4 + 3].toInt() != 0) 1 else 0
                    // Channel 0 goes in bits 0-4, channel 1 in bits 5-9, channel 2 in bits 10-14
                    // and alpha in bit 15; an all-0xFF entry gives 0xFFFF.
                    out.write16(c(0) or (c(1) shl 0x05) or (c(2) shl 0x0A) or (alpha shl 0x0F))
                }
            } else {
                out.write(palette)
            }
            out.write(indices)
        }
    }

    /** [data] runs to the section's end. The field the reader skips after [unk] is written as the count of 4x4 blocks. */
    class CompressedTexture(val code: String, val unk: Int, val data: ByteArray) : TextureBody {
        override var type = 0xA1
        /**
         * The 12 counts 4 bytes of [code], [unk] and the block count, so [code] must be four
         * characters.
         */
        override val size get() = 12 + data.size

        override fun serialize(texture: Texture, out: ByteReader) {
            out.write(code.reversed())
            out.write32(unk)
            // Blocks round up: a 10x6 texture gives 3 * 2 = 6.
            out.write32(((texture.header.width + 3) / 4) * ((texture.header.height + 3) / 4))
            out.write(data)
        }
    }

    /**
     * Keeps the body's bytes as read; the reader supplies [type].
     */
    class UnimplementedTexture(override var type: Int, val data: ByteArray) : TextureBody {
        override val size get() = data.size

        override fun serialize(texture: Texture, out: ByteReader) = out.write(data)
    }
}
