package velrorex.gltf

import java.io.File

private val validExtensions = listOf("dds", "png")

/** The image file "<name>.<extension>" beside [gltfFile], for the first valid extension that exists. */
fun resolveTextureFile(gltfFile: File, name: String): File? {
    return validExtensions
        .map { File(gltfFile.absoluteFile.parentFile, "$name.$it") }
        .firstOrNull { it.exists() }
}
