/*
 * Holds one primitive's vertices, indices and optional material, and turns it into a jgltf
 * DefaultMeshPrimitiveModel. The accessors come from the GltfAllocator passed in. POSITION,
 * NORMAL, JOINTS_0, WEIGHTS_0 and the index accessor are always written. TEXCOORD_0 and COLOR_0
 * are written only when some vertex carries that data.
 */
package velrorex.gltf

import de.javagl.jgltf.model.impl.DefaultMeshPrimitiveModel

class GltfMeshPrimitive(
    val vertices: List<GltfVertex>,
    val indices: List<Int>,
    val material: GltfMeshMaterial? = null
)

fun GltfMeshPrimitive.toModel(
    mode: PrimitiveMode,
    allocator: GltfAllocator
): DefaultMeshPrimitiveModel {
    /**
     * mode.value supplies the glTF primitive mode number for the model.
     */
    return DefaultMeshPrimitiveModel(mode.value).also { primitive ->
        primitive.putAttribute(
            "POSITION", allocator.allocateVec3(this.vertices.map { it.position })
        )
        primitive.putAttribute(
            "NORMAL", allocator.allocateVec3(this.vertices.map { it.normal })
        )
        // An empty list means no vertex has a uv, so the attribute is left out.
        val uvData = this.vertices.mapNotNull { it.uv }
        if (uvData.isNotEmpty()) {
            primitive.putAttribute(
                "TEXCOORD_0", allocator.allocateUvs(uvData)
            )
        }

        val colorData = this.vertices.mapNotNull { it.color }
        if (colorData.isNotEmpty()) {
            primitive.putAttribute(
                "COLOR_0", allocator.allocateColors(colorData)
            )
        }

        primitive.putAttribute("JOINTS_0", allocator.allocateJointIndices(this.vertices))
        primitive.putAttribute("WEIGHTS_0", allocator.allocateWeights(this.vertices))

        primitive.indices = allocator.allocateIndices(this.indices)
    }
}
