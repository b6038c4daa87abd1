package velrorex.tools

/**
 * Exporter options; by default animations and the Y flip are on, and joint filtering is off.
 */
class ModelGltfExporterConfig(
    val includeAnimations: Boolean = true,
    val modelFileName: String = "model.gltf",
    val flipY: Boolean = true,
    val referenceSlots: Boolean = false,
    val filterJoints: Boolean = false
)
