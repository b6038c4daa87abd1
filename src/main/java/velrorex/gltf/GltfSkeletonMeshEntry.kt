/*
 * Pairs a single mesh primitive with a set of mesh extras.
 */
package velrorex.gltf

class GltfSkeletonMeshEntry(val extras: MeshExtras, val primitive: GltfMeshPrimitive)
