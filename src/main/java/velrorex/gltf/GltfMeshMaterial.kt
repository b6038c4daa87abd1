/*
 * Material reference for a primitive; both names are optional and default to null.
 */
package velrorex.gltf

class GltfMeshMaterial(val materialName: String? = null, val diffuseImageName: String? = null)
