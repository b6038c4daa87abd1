package velrorex.resource

import java.io.File
import velrorex.Environment
import velrorex.dat.DatId
import velrorex.dat.Texture
import velrorex.datresource.TextureData
import velrorex.datresource.TextureName

/**
 * High level class for handling texture input and output
 */
object TextureIO {

	/**
	 * Serialize a [Texture] into an image file
	 */
	fun serialize(texture: Texture): TextureOutput {
		if (Environment.exportPng) {
			// With exportPng set, every body type is decoded to an image, so the raw DDS path is
			// skipped.
			return TextureToImage.toOutput(texture, ImageOutputConfig(2f))
		}

		return when (texture.body) {
			is TextureData.CompressedTexture -> {
				serializeCompressed(texture)
			}
			is TextureData.ColorTexture -> {
				TextureToImage.toOutput(texture)
			}
			is TextureData.PaletteTexture -> {
				TextureToImage.toOutput(texture)
			}
			else -> error("Unable to serialize ${texture.header.name} (unimplemented type)")
		}
	}

	/**
	 * Deserialize an image file into a new texture
	 */
	fun deserialize(file: File, datId: DatId, textureName: TextureName): Texture {
		// The extension match is case-sensitive; anything that is not "dds" goes to
		// ImageToTexture.
		return if (file.extension == "dds") {
			DdsToTexture.convert(file, datId, textureName)
		} else {
			ImageToTexture.convert(file, datId, textureName)
		}
	}

	private fun serializeCompressed(texture: Texture): TextureOutput {
		//	Store the raw compressed data in a DDS file.
		val data = TextureToDds.convert(texture)
		// The compressed blocks are copied unchanged, with no decoding.
		return TextureOutput(data, "dds", "image/vnd-ms.dds")
	}
}
