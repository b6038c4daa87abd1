package velrorex.gltf

import de.javagl.jgltf.model.GltfModel
import java.io.File

/**
 * Order sets priority: when both files exist, the dds one is returned.
 */
private val validExtensions = listOf("dds", "png")

/** The image file "<name>.<extension>" beside [gltfFile], for the first valid extension that exists. */
fun resolveTextureFile(gltfFile: File, name: String): File? {
    return validExtensions
        .map { File(gltfFile.absoluteFile.parentFile, "$name.$it") }
        .firstOrNull { it.exists() }
}

/** The image "<name>.<extension>" embedded in [model] (a GLB's), written to a temporary file. */
fun resolveEmbeddedTexture(model: GltfModel, name: String): File? {
    // Only images stored in a buffer view count; the name is compared without its last extension.
    val image = model.imageModels.firstOrNull { it.bufferViewModel != null && it.name?.substringBeforeLast(".") == name } ?: return null
    val file = File.createTempFile("texture", ".${File(image.name).extension}").apply { deleteOnExit() }
    // Copying through duplicate() leaves the shared buffer's position unchanged for later reads.
    file.writeBytes(ByteArray(image.imageData.remaining()).also { image.imageData.duplicate().get(it) })
    return file
}
