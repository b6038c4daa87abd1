package velrorex.gltf

import de.javagl.jgltf.model.impl.DefaultMeshModel
import de.javagl.jgltf.model.impl.DefaultMeshPrimitiveModel
import velrorex.dat.ZoneMesh
import velrorex.datresource.ZoneMeshData
import velrorex.datresource.alphaCutoff
import velrorex.math.Vector3f

/**
 * Converts a [ZoneMesh] (which is exported as a mesh model)
 */
internal class GltfZoneMeshExporter(
    val context: GltfExporter,
    val zoneMesh: ZoneMesh,
    val deduplicator: ZoneMaterialDeduplicator
) {

    private val allocator: GltfAllocator = context.allocator

    /**
     * Converts this mesh data collection to a mesh model.
     *
     * A Final Fantasy 11 [ZoneMesh] instance acts more as a buffer for possibly
     * multiple meshes and does not correspond 1:1 to the [MeshModel] class.
     *
     * The metadata is shared across all meshes and contains general meta information
     * such as the alpha type. A Final Fantasy 11 mesh, in comparison to a glTF [MeshPrimitiveModel],
     * holds the following data:
     *
     * - vertices: positions / normals / uvs (short or float) / color (moved to material model?)
     * - indices: ushort
     * - texture name
     * - back face culling (moved to material model)
     * - alpha blending (moved to material model)
     * - text color
     */
    fun convert(): DefaultMeshModel {
        val meshModel = DefaultMeshModel()
        meshModel.name = zoneMesh.name.value

        for (mesh in zoneMesh.meshes) {
            val model = toPrimitive(mesh) ?: continue
            meshModel.addMeshPrimitiveModel(model)
        }

        return meshModel
    }

    /**
     * Converts a final fantasy 11 mesh to its glTF exported model variant.
     *
     * @param data the mesh to convert.
     * @return the primitive mesh model, or null if the mesh has no indices.
     */
    private fun toPrimitive(data: ZoneMeshData.Mesh): DefaultMeshPrimitiveModel? {
        val meshType = this.zoneMesh.flags.meshType
        // Strips are unrolled into a plain triangle list so every primitive uses TRIANGLES mode.
        val indices = when (meshType) {
            ZoneMeshData.MeshType.TriMesh -> data.indices
            ZoneMeshData.MeshType.TriStrip -> this.toTriMeshIndices(data)
        }
        // A mesh with no indices, or whose triangles were all culled, yields no primitive; convert
        // skips it.
        if (indices.isEmpty()) return null

        val model = DefaultMeshPrimitiveModel(PrimitiveMode.TRIANGLES.value)
        model.indices = this.allocator.allocateIndices(indices)
        val vertices = data.vertices
        model.putAttribute("POSITION", this.allocator.allocateVec3(vertices.map { it.p0 }))
        model.putAttribute("NORMAL", this.allocator.allocateVec3(vertices.map { it.normal }))
        model.putAttribute("TEXCOORD_0", this.allocator.allocateUvs(vertices.map { it.texCoord }))
        model.putAttribute("COLOR_0", this.allocator.allocateColors(vertices.map { it.color.multiplyInPlace(2f) }))
        // Primitives with equal culling, alpha cutoff, blending and texture share one material
        // from the deduplicator.
        model.materialModel = this.deduplicator.getOrCreate(
            ZoneMaterialKey(
                data.backFaceCullEnabled,
                this.zoneMesh.alphaCutoff(),
                data.alphaBlendEnabled,
                data.textureName,
                null // TODO: include color?
            )
        )

        return model
    }

    /**
     * Converts the indices of the specified [data] from a triangle strip to a triangle mesh.
     */
    private fun toTriMeshIndices(data: ZoneMeshData.Mesh): List<Int> {
        val indices: MutableList<Int> = mutableListOf()
        val buffer: ArrayDeque<Int> = ArrayDeque()

        var count = 0
        for (index in data.indices) {
            buffer.add(index)

            if (buffer.size >= 3) {
                if (!this.shouldCull(data.vertices, buffer)) {
                    // Strip triangles alternate winding, so even ones swap their first two indices
                    // to match the odd ones. For strip 0,1,2,3 this emits 1,0,2 then 1,2,3. The
                    // count also advances for culled triangles to keep the parity tied to strip
                    // position.
                    val list = if (count % 2 == 0) listOf(buffer[1], buffer[0], buffer[2]) else buffer
                    indices.addAll(list)
                }
                count++
                buffer.removeFirst()
            }
        }
        return indices
    }

    /**
     * Checks whether the triangle defined by the specified [indices] should be culled.
     */
    private fun shouldCull(vertices: List<ZoneMeshData.Vertex>, indices: List<Int>): Boolean {
        val a = vertices[indices[0]]
        val b = vertices[indices[1]]
        val c = vertices[indices[2]]

        // Triangles with two corners closer than 1e-5 have no area; positions are compared rather
        // than indices, so distinct indices at the same spot are culled too.
        if (Vector3f.distance(a.p0, b.p0) < 1e-5f) { return true }
        if (Vector3f.distance(a.p0, c.p0) < 1e-5f) { return true }
        if (Vector3f.distance(b.p0, c.p0) < 1e-5f) { return true }

        return false
    }

}
