/*
 * Accumulates float, int and short arrays as accessors in a jgltf BufferStructureBuilder; build
 * later attaches the resulting buffer, views and accessors to a model. Each allocate call creates
 * one accessor and then one buffer view holding it, so that create-then-view order must be kept.
 * Vertex attributes get array-buffer views, indices get element-array views, and animation or
 * matrix data get views with no target.
 */
package velrorex.gltf

import de.javagl.jgltf.model.AccessorModel
import de.javagl.jgltf.model.impl.DefaultGltfModel
import de.javagl.jgltf.model.structure.BufferStructureBuilder
import velrorex.dat.ByteColor
import velrorex.math.Quaternion
import velrorex.math.Vector2f
import velrorex.math.Vector3f

/** Puts accessor data into the single binary buffer of the exported glTF (one buffer view per accessor). */
class GltfAllocator {
    private val builder = BufferStructureBuilder()
    /**
     * This counter names both accessors and views. It is incremented when the accessor is named,
     * so accessor a0 is paired with view v1.
     */
    private var count = 0

    fun allocateVec3(values: List<Vector3f>) =
        floats(values.flatMap { listOf(it.x, it.y, it.z) }, "VEC3", true)

    fun allocateUvs(values: List<Vector2f>) =
        floats(values.flatMap { listOf(it.x, it.y) }, "VEC2", true)

    /**
     * Byte channels are scaled to 0..1, so 255 becomes 1.0.
     */
    fun allocateColors(values: List<ByteColor>) =
        floats(values.flatMap { listOf(it.r, it.g, it.b, it.a) }.map { it / 255f }, "VEC4", true)

    fun allocateIndices(values: List<Int>): AccessorModel {
        val accessor = builder.createAccessorModel("a${count++}", values.toIntArray(), "SCALAR")
        builder.createArrayElementBufferViewModel("v$count")
        return accessor
    }

    fun allocateJointIndices(vertices: List<GltfVertex>): AccessorModel {
        // Only two joints are kept per vertex; the last two components are zero, stored as shorts.
        val data = vertices.flatMap { listOf(it.j0.index, it.j1.index, 0, 0) }.map { it.toShort() }
        val accessor = builder.createAccessorModel("a${count++}", data.toShortArray(), "VEC4")
        builder.createArrayBufferViewModel("v$count")
        return accessor
    }

    /**
     * Weights follow the joint layout: two weights, then two zeros.
     */
    fun allocateWeights(vertices: List<GltfVertex>) =
        floats(vertices.flatMap { listOf(it.j0.weight, it.j1.weight, 0f, 0f) }, "VEC4", true)

    fun allocateFloats(values: List<Float>) = floats(values, "SCALAR", false)

    fun allocateQuaternions(values: List<Quaternion>) =
        floats(values.flatMap { listOf(it.x, it.y, it.z, it.w) }, "VEC4", false)

    fun allocateMat4(values: List<FloatArray>) = floats(values.flatMap { it.toList() }, "MAT4", false)

    /** Adds the buffer (written to [uri]), its views and accessors to [root]. */
    fun build(root: DefaultGltfModel, uri: String) {
        // This must run after all allocations, because the buffer takes the views created so far.
        builder.createBufferModel("buffer", uri)
        val structure = builder.build()
        root.addAccessorModels(structure.accessorModels)
        root.addBufferViewModels(structure.bufferViewModels)
        root.addBufferModels(structure.bufferModels)
    }

    private fun floats(values: List<Float>, type: String, vertexAttribute: Boolean): AccessorModel {
        val accessor = builder.createAccessorModel("a${count++}", values.toFloatArray(), type)
        // Non-vertex data gets a buffer view with a null target.
        if (vertexAttribute) builder.createArrayBufferViewModel("v$count") else builder.createBufferViewModel("v$count", null)
        return accessor
    }
}
