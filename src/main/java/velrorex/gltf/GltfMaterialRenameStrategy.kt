/*
 * Converts an optional glTF mesh material into a texture name; every implementation lives under
 * this sealed interface.
 */
package velrorex.gltf

import velrorex.datresource.TextureName

sealed interface GltfMaterialRenameStrategy {
    fun toTextureName(material: GltfMeshMaterial?): TextureName
}
