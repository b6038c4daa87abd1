package velrorex.gltf

sealed interface GltfMaterialRenameStrategy {
    fun toTextureName(material: GltfMeshMaterial?): String
}
