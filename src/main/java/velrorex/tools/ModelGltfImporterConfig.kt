/*
 * Holds the options for a glTF model import: the file name, and whether to bring in the skeleton
 * and the animations.
 */
package velrorex.tools

class ModelGltfImporterConfig(
  val modelFileName: String = "model.gltf",
  val importSkeleton: Boolean = false,
  val importAnimations: Boolean = false,
)
