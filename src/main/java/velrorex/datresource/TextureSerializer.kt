/*
 * Writes a texture back into section bytes in the same layout TextureSection reads. The five
 * skipped info fields are written as zero, and the body serializes itself last.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.SectionHeader
import velrorex.dat.SectionType
import velrorex.dat.Texture
import velrorex.dat.padTo16

object TextureSerializer {
    fun serialize(texture: Texture): ByteArray {
        // 73 bytes of header, type, name and info precede the body, and the total goes through
        // padTo16. The new array is zero-filled, so any padding stays zero.
        val size = (73 + texture.body.size).padTo16()

        return ByteReader(ByteArray(size)).also { out ->
            SectionHeader(texture.datId, SectionType.S20_Texture, size).write(out)
            out.write8(texture.body.type)
            out.write(texture.header.name)
            out.write32(0x28)
            out.write32(texture.header.width)
            out.write32(texture.header.height)
            out.write16(texture.header.bitPlanes)
            out.write16(texture.header.bitCount)
            out.write32(0)
            out.write32(0)
            out.write32(0)
            out.write32(0)
            out.write32(0)
            out.write32(texture.header.importantColors)

            texture.body.serialize(texture, out)
        }.bytes
    }
}
