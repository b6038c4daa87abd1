/*
 * Wraps a compressed texture's raw block data in a DDS container, reserving 128 bytes ahead of the
 * unchanged body for the header.
 */
package velrorex.resource

import velrorex.dat.ByteReader
import velrorex.dat.Texture
import velrorex.datresource.TextureData

object TextureToDds {
	fun convert(texture: Texture): ByteArray {
		val body = texture.body
		// Any other body type fails here with IllegalStateException.
		check(body is TextureData.CompressedTexture)

		//	Create the output buffer
		val size = 128 + body.data.size
		val out = ByteReader(ByteArray(size))

		//	Initialize the header and write it to the output buffer
		val header = DdsStructs.DdsHeader()

		header.dwSize = 124

		// These are the DDS caps, height, width and pixel-format flags.
		header.dwFlags = 0x1 or 0x2 or 0x4 or 0x1000

		header.dwHeight = texture.header.height

		header.dwWidth = texture.header.width

		// DXT1 stores half a byte per pixel and DXT3 one byte, so 256x256 gives 32768 or 65536.
		header.dwPitchOrLinearSize = if (body.code == "DXT1") {
			texture.header.height * texture.header.width / 2
		}
		else {
			texture.header.height * texture.header.width
		}

		header.ddspf.dwSize = 32

		header.ddspf.dwFlags = 0x4

		header.ddspf.dwFourCC = body.code

		header.dwCaps = 0x1000

		DdsStructs.writeHeader(header, out)

		out.write(body.data)

		return out.bytes
	}
}
