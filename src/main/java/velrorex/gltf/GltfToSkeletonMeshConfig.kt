package velrorex.gltf

import velrorex.dat.DatId

/**
 * Inputs for one conversion: the output id, the primitives, the shared glTF data and the occlusion
 * type.
 */
class GltfToSkeletonMeshConfig(
    val datId: DatId,
    val gltfMeshPrimitives: List<GltfSkeletonMeshEntry>,
    val gltfData: GltfData,
    val occludeType: Int
)
