package velrorex.gltf

internal class GltfSkeletonMeshEntry(val extras: MeshExtras, val primitive: GltfMeshPrimitive)
