package velrorex.dat

import velrorex.datresource.JointReference
import velrorex.datresource.SkeletonMeshInstructions
import velrorex.datresource.SkeletonMeshSerializer
import velrorex.math.Vector3f

/**
 * Skeleton mesh DAT resource (0x2A). [vertices] hold the single-jointed vertices first, then the double-jointed ones;
 * the triangle instructions index that list. A vertex joint's [JointReference.index] (and, for the mirrored copy
 * drawn when [FlagHeader.mirrored], its [JointReference.mirroredIndex]) indexes [JointList.jointIndices].
 */
class SkeletonMesh internal constructor(
    override val datId: DatId,
    val flagHeader: FlagHeader,
    val jointList: JointList,
    internal val vertices: List<Vertex>,
    val instructions: List<SkeletonMeshInstructions>,
) : DatResource {
    override val sectionType = SectionType.S2A_SkeletonMesh

    /**
     * Counted from each vertex's joints; the serializer writes vertices in list order, so singles
     * must precede doubles.
     */
    val vertexCountSection get() = VertexCountSection(vertices.count { it.joints.size == 1 }, vertices.count { it.joints.size == 2 })

    override fun serialize(): ByteArray = SkeletonMeshSerializer.serialize(this)

    /**
     * Written as u16 values, mirrored as 1 or 0.
     */
    class FlagHeader(var occlusionType: Int, var mirrored: Boolean)

    /** Skeleton joint indices used by the mesh. */
    class JointList(var jointIndices: List<Int>)

    class VertexCountSection(val singleJointedVertices: Int, val doubleJointedVertices: Int)

    /** One or two joints; a single-jointed vertex has weight 1. */
    internal class Vertex(val joints: List<VertexJoint>)

    /** [position] and [normal] are relative to the referenced joint. */
    internal class VertexJoint(val reference: JointReference, val position: Vector3f, val normal: Vector3f, val weight: Float = 1f)
}
