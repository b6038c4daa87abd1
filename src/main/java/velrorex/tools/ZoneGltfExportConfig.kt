/*
 * Holds the options ZoneGltfExporter reads for one zone's glTF export.
 */
package velrorex.tools

class ZoneGltfExportConfig(
    val fileName: String,
    val flipY: Boolean,
    val bumpMaps: Boolean,
    val subAreas: Boolean,
    val collision: Boolean,
    val bumpStrength: Float
)
