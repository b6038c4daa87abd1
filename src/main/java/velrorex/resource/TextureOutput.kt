/*
 * Holds serialized texture bytes with their file extension and MIME type.
 */
package velrorex.resource

class TextureOutput(
	val data: ByteArray,
	val extension: String,
	val mimeType: String
)
