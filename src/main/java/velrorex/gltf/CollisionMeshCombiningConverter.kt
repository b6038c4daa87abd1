/*
 * Gathers the collision objects of all groups, keeps one per file offset, and transforms each
 * object's triangles by its to-world matrix. The result is one non-indexed-style triangle
 * primitive with position, normal and terrain colour attributes, plus a double-sided blended
 * material registered on the exporter's root.
 */
package velrorex.gltf

import de.javagl.jgltf.model.impl.DefaultMeshModel
import de.javagl.jgltf.model.impl.DefaultMeshPrimitiveModel
import de.javagl.jgltf.model.v2.MaterialModelV2
import velrorex.dat.ZoneDefinition
import velrorex.tools.ZoneGltfExportConfig

/** Combines every collision triangle of a zone definition, placed in world space, into one mesh coloured by terrain. */
class CollisionMeshCombiningConverter(
    val context: GltfExporter,
    val zoneDefinition: ZoneDefinition,
    val config: ZoneGltfExportConfig
) {
    fun toMeshModel(): DefaultMeshModel? {
        val triangles = zoneDefinition.collisionGroups.flatMap { it.collisionObjects }.distinctBy { it.fileOffset }
            .flatMap { obj ->
                val toWorld = obj.transformInfo.toWorldSpace
                obj.collisionMesh.tris.map { it.transform(obj, toWorld, toWorld.toNormalMatrix()) }
            }
        // Returns null when the zone has no collision triangles, so no mesh is added.
        if (triangles.isEmpty()) return null

        val primitive = DefaultMeshPrimitiveModel(PrimitiveMode.TRIANGLES.value)
        // Every triangle gets its own three vertices, so no vertex is shared; for example,
        // triangle 2 uses indices 6, 7 and 8.
        primitive.indices = context.allocator.allocateIndices(triangles.indices.flatMap { listOf(3 * it, 3 * it + 1, 3 * it + 2) })
        primitive.putAttribute("POSITION", context.allocator.allocateVec3(triangles.flatMap { it.vertices.toList() }))
        // The normal and the colour are repeated for all three corners, so each attribute has as
        // many entries as POSITION.
        primitive.putAttribute("NORMAL", context.allocator.allocateVec3(triangles.flatMap { t -> List(3) { t.normal } }))
        primitive.putAttribute("COLOR_0", context.allocator.allocateColors(triangles.flatMap { t -> List(3) { t.type.debugMeshColor } }))
        // Each call adds a new material to the exporter's root.
        primitive.materialModel = MaterialModelV2().apply {
            name = "collision"
            alphaMode = MaterialModelV2.AlphaMode.BLEND
            isDoubleSided = true
            context.root.addMaterialModel(this)
        }

        val model = DefaultMeshModel()
        model.name = "collision"
        model.addMeshPrimitiveModel(primitive)
        return model
    }
}
