package velrorex.file

import java.io.File

// glTF and GLB are read by jgltf-model as they are; no other format is converted.
object FileConversionHelper {
    fun convertOnImport(file: File, options: FileConversionOptions): File {
        // The extension is compared case-insensitively; any other extension throws.
        return when (file.extension.lowercase()) {
            "gltf", "glb" -> file
            else -> error("Unsupported file format: ${file.name} (expected .gltf or .glb)")
        }
    }
}
