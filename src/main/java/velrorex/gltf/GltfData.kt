/*
 * Holds the results of reading one glTF file, together with its parsed model and chosen material
 * rename strategy.
 */
package velrorex.gltf

import de.javagl.jgltf.model.GltfModel
import java.io.File
import velrorex.math.Matrix4f

class GltfData(
    val file: File,
    val model: GltfModel,
    val meshes: List<GltfMesh>,
    val skeletonIndexLookup: List<Int>,
    val inverseBindingMatrices: List<Matrix4f>,
    val materialRenameStrategy: GltfMaterialRenameStrategy
) {

}
