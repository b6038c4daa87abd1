package velrorex.gltf

class GltfMeshPrimitive(
    val vertices: List<GltfVertex>,
    val indices: List<Int>,
    val material: GltfMeshMaterial? = null
)
