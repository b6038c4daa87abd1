package velrorex.gltf

import velrorex.dat.SkeletonMesh

/**
 * Builds a fresh converter for each call, because an instance caches its config's mirror map.
 */
object GltfToSkeletonMeshConverter {
    fun convert(config: GltfToSkeletonMeshConfig): SkeletonMesh {
        return GltfToSkeletonMesh(config).convert()
    }
}
