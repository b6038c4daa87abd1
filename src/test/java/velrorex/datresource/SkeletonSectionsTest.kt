/*
 * Round-trips skeleton sections: a mesh with one- and two-joint vertices and every instruction
 * type, an animation with one moving and one resting joint, and a key frame value. Derived counts
 * are checked along the way.
 */
package velrorex.datresource

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import velrorex.dat.DatId
import velrorex.dat.KeyFrameValue
import velrorex.dat.SkeletonAnimation
import velrorex.dat.SkeletonMesh
import velrorex.datresource.SkeletonMeshInstructions.*
import velrorex.math.Quaternion
import velrorex.math.Vector2f
import velrorex.math.Vector3f

class SkeletonSectionsTest {

    @Test
    fun skeletonMeshReadThenWriteGivesSameBytes() {
        // Joint i references i and i + 1, and the default weight of 1 fits a vertex bound to a
        // single joint.
        fun joint(i: Int, w: Float = 1f) = SkeletonMesh.VertexJoint(JointReference(i, i + 1, 1), Vector3f(i + 0.5f, 2f, 3f), Vector3f(0f, 1f, 0f), w)
        // Two single-joint vertices and one vertex split 0.25 / 0.75 give the counts of 2 and 1
        // checked below.
        val vertices = listOf(
            SkeletonMesh.Vertex(listOf(joint(0))),
            SkeletonMesh.Vertex(listOf(joint(1))),
            SkeletonMesh.Vertex(listOf(joint(0, 0.25f), joint(1, 0.75f))),
        )
        val uv = Vector2f(0.5f, 1f)
        val instructions = listOf(
            MaterialInstruction(3, 1.5f, 40f, true),
            TextureInstruction(TextureName("mesh texture    ")),
            TriMeshInstruction(listOf(TriMeshEntry(0, 1, 2, uv, uv, uv))),
            TriStripInstruction(listOf(0, 1, 2, 0), List(4) { uv }),
            UntexturedTriMeshInstruction(listOf(2, 1, 0)),
            EndInstruction,
        )
        val bytes = SkeletonMesh(DatId("mesh"), SkeletonMesh.FlagHeader(2, true), SkeletonMesh.JointList(listOf(5, 7, 9)),
            vertices, instructions).serialize()

        val read = SkeletonMeshSection.read(bytes)
        assertEquals(2, read.vertexCountSection.singleJointedVertices)
        assertEquals(1, read.vertexCountSection.doubleJointedVertices)
        // The second joint of the third vertex is joint(1), so its reference is (1, 2, 1).
        assertEquals(JointReference(1, 2, 1), read.vertices[2].joints[1].reference)
        assertEquals(0.75f, read.vertices[2].joints[1].weight)
        // A strip of 4 indices gives 4 - 2 = 2 triangles.
        assertEquals(2, (read.instructions[3] as TriStripInstruction).numTriangles)
        assertArrayEquals(bytes, read.serialize())
    }

    @Test
    fun animationReadThenWriteGivesSameFrames() {
        val moving = SkeletonAnimationData.KeyFrames(List(3) {
            SkeletonAnimationData.KeyFrame(Quaternion(0f, it * 0.1f, 0f, 1f), Vector3f(1f, 2f, 3f), Vector3f(1f, 1f, 1f + it))
        })
        // Every frame is a default key frame, which makes this joint count as at rest.
        val resting = SkeletonAnimationData.KeyFrames(List(3) { SkeletonAnimationData.KeyFrame() })
        val bytes = SkeletonAnimation(DatId("idl0"), 3, 0.5f, mapOf(2 to moving, 4 to resting)).serialize()

        val read = SkeletonAnimationSection.read(bytes)
        assertEquals(setOf(2), read.jointKeyFrames.keys) // a joint at rest is left out
        assertEquals(0.5f, read.keyFrameDuration)
        val frames = read.jointKeyFrames.getValue(2).keyFrames
        assertEquals(moving.keyFrames.map { Triple(it.rotation, it.translation, it.scale) },
            frames.map { Triple(it.rotation, it.translation, it.scale) })
        // The bytes still match with joint 4 missing from the read result, so serialize leaves out
        // resting joints as well.
        assertArrayEquals(bytes, read.serialize())
    }

    @Test
    fun keyFrameValueRoundTrip() {
        val value = KeyFrameValue(DatId("kf01"), listOf(KeyFrameEntry(0f, 2f), KeyFrameEntry(0.5f, 4f), KeyFrameEntry(1f, 1f)))
        // Compares whole values, so every entry's two floats must survive.
        assertEquals(value, KeyFrameValueSection.read(value.serialize()))
    }
}
