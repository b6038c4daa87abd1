/*
 * Reads a DDS header, picks the DXT block size from its FourCC, and copies the first mip level's
 * compressed blocks into a Texture.
 */
package velrorex.resource

import java.io.File
import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.Texture
import velrorex.datresource.TextureData
import velrorex.datresource.TextureName

/** A DXT1/DXT3 .dds file (first mip level) to a compressed texture; `unk` holds the data size. */
object DdsToTexture {
    fun convert(file: File, datId: DatId, textureName: TextureName): Texture {
        val br = ByteReader(file.readBytes())
        val dds = DdsStructs.readHeader(br)
        val code = dds.ddspf.dwFourCC
        val blockSize = when (code) {
            "DXT1" -> 8
            "DXT3" -> 16
            else -> error("Only DXT1 and DXT3 .dds files are supported, was: [$code]")
        }

        // Each 4x4 pixel block takes blockSize bytes, and the dimensions round up: a 10x6 DXT1
        // image gives 3 * 2 * 8 = 48 bytes. Any further mip levels are left unread.
        val data = br.copyAndAdvance(((dds.dwWidth + 3) / 4) * ((dds.dwHeight + 3) / 4) * blockSize)
        val header = TextureData.TextureHeader(textureName, dds.dwWidth, dds.dwHeight, 1, 32, 0)
        return Texture(datId, header, TextureData.CompressedTexture(code, data.size, data))
    }
}
