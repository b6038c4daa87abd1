package velrorex.gltf

import velrorex.dat.Skeleton
import velrorex.dat.SkeletonMesh
import velrorex.datresource.SkeletonMeshInstructions
import velrorex.math.Matrix4f
import velrorex.math.Vector2f
import velrorex.math.Vector3f

/**
 * Turns a skeleton mesh's triangles into a primitive in bind pose (model space): each vertex joint's position
 * is taken with its weight as w, `sum(jointMatrix * (x, y, z, weight))`. The [mirrored] copy uses each
 * joint reference's mirrored joint, negates the mirror axis (1 = x, 2 = y, 3 = z) and reverses the winding.
 * Joint indices are the skin's ([jointToNodeIndex]) or else the skeleton's.
 */
class GltfConverterInstance(
    val skeleton: Skeleton,
    val skeletonMesh: SkeletonMesh,
    val mirrored: Boolean,
    val jointToNodeIndex: Map<Int, Int>?
) {
    private val jointMatrices = skeleton.jointMatrices()
    private val vertices = mutableListOf<GltfVertex>()
    private val indices = mutableListOf<Int>()
    /**
     * Keyed by vertex index and uv, so one position with different uvs becomes separate glTF
     * vertices.
     */
    private val vertexIndices = hashMapOf<Pair<Int, Vector2f?>, Int>()

    fun convert(instruction: SkeletonMeshInstructions.TriMeshInstruction): GltfMeshPrimitive {
        instruction.entries.forEach { addTriangle(listOf(it.p0 to it.uv0, it.p1 to it.uv1, it.p2 to it.uv2)) }
        return GltfMeshPrimitive(vertices, indices)
    }

    fun convert(instruction: SkeletonMeshInstructions.UntexturedTriMeshInstruction): GltfMeshPrimitive {
        instruction.indices.chunked(3).forEach { triangle -> addTriangle(triangle.map { it to null }) }
        return GltfMeshPrimitive(vertices, indices)
    }

    private fun addTriangle(corners: List<Pair<Int, Vector2f?>>) {
        // Mirroring flips handedness, so the corner order is reversed to keep the winding
        // consistent.
        val ordered = if (mirrored) corners.reversed() else corners
        for (corner in ordered) {
            indices += vertexIndices.getOrPut(corner) { vertices += toVertex(corner.first, corner.second); vertices.lastIndex }
        }
    }

    private fun toVertex(index: Int, uv: Vector2f?): GltfVertex {
        var position = Vector3f()
        var normal = Vector3f()
        val joints = skeletonMesh.vertices[index].joints.map { vertexJoint ->
            val reference = vertexJoint.reference
            val joint = skeletonMesh.jointList.jointIndices[if (mirrored) reference.mirroredIndex else reference.index]
            val matrix = jointMatrices[joint]
            // With w = weight, the joint translation is scaled by the weight; summing gives the
            // blended position, e.g. weights 0.25 and 0.75.
            position += matrix.transform(mirror(vertexJoint.position, reference.mirrorAxis), vertexJoint.weight)
            // A w of 0 leaves out translation; the result is then scaled by the weight.
            normal += matrix.transform(mirror(vertexJoint.normal, reference.mirrorAxis), 0f) * vertexJoint.weight
            // getValue throws if the joint is not in the skin, e.g. when it was filtered out.
            GltfJoint(jointToNodeIndex?.getValue(joint) ?: joint, vertexJoint.weight)
        }
        // A single-joint vertex repeats its joint with weight 0 in the second slot. joints[0]
        // throws for a vertex with no joints.
        val j1 = joints.getOrElse(1) { GltfJoint(joints[0].index, 0f) }
        return GltfVertex(position, normal.normalizeInPlace(), joints[0], j1, uv)
    }

    private fun mirror(v: Vector3f, axis: Int): Vector3f = if (!mirrored) v else when (axis) {
        1 -> Vector3f(-v.x, v.y, v.z)
        2 -> Vector3f(v.x, -v.y, v.z)
        3 -> Vector3f(v.x, v.y, -v.z)
        else -> v
    }
}

/** Each joint's bind pose in model space: parent * translation * rotation. */
internal fun Skeleton.jointMatrices(): List<Matrix4f> {
    val matrices = ArrayList<Matrix4f>()
    joints.forEach { joint ->
        val parent = joint.parentIndex?.let { matrices[it].m.copyOf() }
        matrices += Matrix4f(parent ?: Matrix4f().m).translateInPlace(joint.translation).rotateInPlace(joint.rotation)
    }
    return matrices
}
