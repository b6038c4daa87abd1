/*
 * Decodes DXT1 and DXT3 block-compressed bytes into one packed ARGB int per pixel, sized from the
 * texture header. Each 4x4 block gives two 5:6:5 endpoint colors, two derived colors and a 32-bit
 * word of 2-bit palette indices. DXT3 blocks also start with 64 bits of 4-bit alpha. Channels are
 * added into a zero-filled buffer.
 */
package velrorex.resource

import velrorex.dat.ByteReader
import velrorex.dat.Texture
import velrorex.datresource.TextureData

internal object TextureDecompress {

	fun decompress(texture: Texture, textureBody: TextureData.CompressedTexture): IntArray {
		val reader = ByteReader(textureBody.data)

		return when (textureBody.code) {
			"DXT1" -> convertDXT1ToRGBA(reader, texture.header.width, texture.header.height)
			"DXT3" -> convertDXT3ToRGBA(reader, texture.header.width, texture.header.height)
			else -> error("Unknown code: ${textureBody.code}")
		}
	}

	// DXT1 (BC1) decompression
	// Decodes DXT1 compressed and saves to a 32-bit RGBA format
	private fun convertDXT1ToRGBA(byteReader: ByteReader, width: Int, height: Int): IntArray {
		// Each block writes a full 4x4 area, so width and height are expected to be multiples of
		// 4; the += writes rely on every slot starting at zero.
		val buffer = IntArray(width * height)

		var c0: Int
		var c1: Int
		val r = IntArray(4)
		val g = IntArray(4)
		val b = IntArray(4)
		val a = IntArray(4)

		// Loop over blocks
		for (y in 0 until height step 4) {
			for (x in 0 until width step 4) {
				c0 = byteReader.next16()
				c1 = byteReader.next16()

				// Decode the two 5/6/5 color values into 888
				r[0] = ((c0 shr 11) and 0x1f) * 255 / 31
				// Integer scaling stretches 6-bit green onto 0..255, e.g. 32 * 255 / 63 = 129; red
				// and blue divide by 31 the same way.
				g[0] = ((c0 shr 5) and 0x3f) * 255 / 63
				b[0] = (c0 and 0x1f) * 255 / 31
				a[0] = 255

				r[1] = ((c1 shr 11) and 0x1f) * 255 / 31
				g[1] = ((c1 shr 5) and 0x3f) * 255 / 63
				b[1] = (c1 and 0x1f) * 255 / 31
				a[1] = 255

				// Color0 > Color1 indicates C2/C3 are lerp
				// else 3 colors
				if (c0 > c1) {
					// Four-color mode places colors 2 and 3 at one and two thirds between the
					// endpoints, e.g. blue 255 and 0 give 170 and 85.
					b[2] = (2 * b[0] + b[1]) / 3
					b[3] = (b[0] + 2 * b[1]) / 3
					r[2] = (2 * r[0] + r[1]) / 3
					r[3] = (r[0] + 2 * r[1]) / 3
					g[2] = (2 * g[0] + g[1]) / 3
					g[3] = (g[0] + 2 * g[1]) / 3

					a[2] = 255;
					a[3] = 255;
				}
				else {
					// Three-color mode uses the midpoint for color 2 and makes color 3 black with
					// alpha 0.
					b[2] = (b[0] + b[1]) / 2
					b[3] = 0
					r[2] = (r[0] + r[1]) / 2
					r[3] = 0
					g[2] = (g[0] + g[1]) / 2
					g[3] = 0

					a[2] = 255
					a[3] = 0
				}

				// Assign row data to output buffer
				val packed = byteReader.next32()
				// Pixels are visited from bottom-right to top-left while bit positions fall from
				// 30 to 0, so the block's top-left pixel takes the lowest two bits.
				var count = 15
				for (i in y + 3 downTo y) {
					for (j in x + 3 downTo x) {
						val pos = 2 * count
						count--

						val interp = (packed shr pos) and 3

						// Masked channels land in bytes 0 to 3 as blue, green, red, alpha, so
						// adding acts like OR on the empty slot.
						buffer[(i * width + j)] += (b[interp] and 0xFF)

						buffer[i * width + j] += (g[interp] and 0xFF) shl 8

						buffer[i * width + j] += (r[interp] and 0xFF) shl 16

						buffer[i * width + j] += (a[interp] and 0xFF) shl 24
					}
				}
			}
		}

		return buffer
	}

	/**
	 * Uses the same block walk as DXT1, but always uses four-color interpolation and takes
	 * per-pixel alpha from the block's leading 64 bits.
	 */
	private fun convertDXT3ToRGBA(byteReader: ByteReader, width: Int, height: Int): IntArray {
		val buffer = IntArray(width * height)

		var c0: Int
		var c1: Int
		var a: Long
		val r = IntArray(4)
		val g = IntArray(4)
		val b = IntArray(4)

		// Alpha of the current pixel
		var alpha: Int

		// Loop over blocks
		for (y in 0 until height step 4) {
			for (x in 0 until width step 4) {

				// Get alpha values
				a = byteReader.next32().toUInt().toLong()
				// Widening through UInt stops sign extension; the second word becomes the upper 32
				// bits.
				a = a or (byteReader.next32().toUInt().toLong() shl 32)

				c0 = byteReader.next16()
				c1 = byteReader.next16()

				// Decode the two 5/6/5 color values into 888
				r[0] = ((c0 shr 11) and 0x1f) * 255 / 31
				g[0] = ((c0 shr 5) and 0x3f) * 255 / 63
				b[0] = (c0 and 0x1f) * 255 / 31

				r[1] = ((c1 shr 11) and 0x1f) * 255 / 31
				g[1] = ((c1 shr 5) and 0x3f) * 255 / 63
				b[1] = (c1 and 0x1f) * 255 / 31

				// Compute interpolated colors
				b[2] = (2 * b[0] + b[1]) / 3
				b[3] = (b[0] + 2 * b[1]) / 3
				r[2] = (2 * r[0] + r[1]) / 3
				r[3] = (r[0] + 2 * r[1]) / 3
				g[2] = (2 * g[0] + g[1]) / 3
				g[3] = (g[0] + 2 * g[1]) / 3

				val packed = byteReader.next32()
				var count = 15
				for (i in y + 3 downTo y) {
					for (j in x + 3 downTo x) {
						val interp = (packed shr (2 * count)) and 0x3
						// The 4-bit alpha follows the same pixel order as the color indices; 15
						// scales to 239, doubles to 478 and is capped at 255, while 4 gives 63
						// then 126.
						alpha = (((a ushr (4 * count)).toInt() and 0xf)) * 255 / 16
						alpha = minOf(255, 2 * alpha)
						count--

						buffer[(i * width + j)] += b[interp] and 0xFF
						buffer[i * width + j] += (g[interp] and 0xFF) shl 8
						buffer[i * width + j] += (r[interp] and 0xFF) shl 16
						buffer[i * width + j] += (alpha and 0xFF) shl 24
					}
				}
			}
		}

		return buffer
	}
}
