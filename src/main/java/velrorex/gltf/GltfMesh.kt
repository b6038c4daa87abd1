/*
 * A named glTF mesh: its primitives, plus extras that default to an empty MeshExtras.
 */
package velrorex.gltf

class GltfMesh(val name: String, val primitives: List<GltfMeshPrimitive>, val extras: MeshExtras = MeshExtras())
