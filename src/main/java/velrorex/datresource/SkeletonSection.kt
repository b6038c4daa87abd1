/*
 * Parses a skeleton section into a Skeleton with parent-linked joints, joint references and
 * bounding boxes, keeping the trailing bytes raw so SkeletonSerializerInstance can write them back
 * unchanged. The helpers below find skeletons in a Directory and collect the ancestor joints a
 * mesh needs.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.Directory
import velrorex.dat.SectionHeader
import velrorex.dat.Skeleton
import velrorex.dat.getChild
import velrorex.dat.getChildrenRecursive
import velrorex.math.Quaternion
import velrorex.math.Vector2f
import velrorex.math.Vector3f

object SkeletonSection {
    fun read(data: ByteArray): Skeleton {
        return read(ByteReader(data))
    }

    private fun read(byteReader: ByteReader): Skeleton {
        val (datId, _, sectionSize) = SectionHeader.read(byteReader)
        val sectionStart = byteReader.position

        byteReader.position = sectionStart + 2
        val jointCount = byteReader.next8()
        val joints = ArrayList<SkeletonData.Joint>()
        val jointReferences = ArrayList<SkeletonData.JointReference>()
        val boundingBoxes = ArrayList<SkeletonData.BoundingBox>()

        // Each joint record is 30 bytes: a parent byte, one skipped byte, four rotation floats and
        // three translation floats. A parent equal to the joint's own index marks a root, so joint
        // 0 with parent byte 0 gets null.
        byteReader.position = sectionStart + 4
        (0 until jointCount).forEach { i ->
            val parentJoint = byteReader.next8()
            val parentMaybe = when(parentJoint == i) {
                true -> null
                false -> parentJoint
            }
            byteReader.position += 1
            val joint = SkeletonData.Joint(
                Quaternion(byteReader.nextFloat(), byteReader.nextFloat(), byteReader.nextFloat(), byteReader.nextFloat()),
                Vector3f(byteReader.nextFloat(), byteReader.nextFloat(), byteReader.nextFloat()),
                parentMaybe)
            joints.add(joint)
        }

        val referenceCount = byteReader.next16()
        // This 16-bit field is skipped; the serializer writes 0xFFFF here.
        byteReader.next16()
        (0 until referenceCount).forEach {
            // Each reference is 26 bytes: a 16-bit joint index and two vectors.
            val underlyingJoint = byteReader.next16()
            val unkV0 = byteReader.nextVector3f()
            val offset = byteReader.nextVector3f()
            jointReferences.add(SkeletonData.JointReference(underlyingJoint, unkV0, offset))
        }
        // The bytes after the references are kept raw because the serializer writes these, not the
        // parsed boxes.
        val bbRaw = byteReader.remaining()

        // Each box is six floats, max before min for y, then x, then z. Reading stops at the
        // filler value, and a box cut short by it is dropped.
        while(byteReader.position < sectionSize) {
            val yMax = getNextFloat(byteReader) ?: break
            val yMin = getNextFloat(byteReader) ?: break
            val xMax = getNextFloat(byteReader) ?: break
            val xMin = getNextFloat(byteReader) ?: break
            val zMax = getNextFloat(byteReader) ?: break
            val zMin = getNextFloat(byteReader) ?: break
            boundingBoxes.add(SkeletonData.BoundingBox(Vector2f(xMin, xMax), Vector2f(yMin, yMax), Vector2f(zMin, zMax)))
        }

        return Skeleton(datId, joints, jointReferences, boundingBoxes, bbRaw)
    }

    // Returns null when the 0xCDCDCDCD filler value is read
    private fun getNextFloat(byteReader: ByteReader): Float? {
        val value = byteReader.nextFloat()
        if(value == Float.fromBits(-842150451)) {
            return null
        }
        return value
    }
}

fun Directory.getSkeleton(datId: DatId): Skeleton = getChild(Skeleton::class, datId)
/**
 * single() throws unless exactly one skeleton is found anywhere under the directory.
 */
fun Directory.getOnlySkeleton(): Skeleton = getChildrenRecursive(Skeleton::class).single()
fun Skeleton.flipY() {
    // Overwrites the first joint's rotation in place with a fixed quaternion.
    joints[0].rotation.copyFrom(Quaternion(0f, 0f, 1f, 0f))
}

/**
 * This takes a list of joints referenced by the mesh and returns
 * a set of all skeleton joints required by the mesh
 */
fun Skeleton.getReferencedJoints(meshJoints: Set<Int>): Set<Int> {
    // Walks each mesh joint up its parent chain, stopping at a root or at a joint already
    // collected. With parents 3 to 1 to 0 and joint 2's parent being 1, mesh {3, 2} gives {3, 1,
    // 0, 2}.
    return meshJoints
            .fold(HashSet<Int>(), { resultSet, joint ->
                var activeJoint: Int? = joint
                while(activeJoint != null && !resultSet.contains(activeJoint)) {
                    resultSet.add(activeJoint)
                    activeJoint = this.joints[activeJoint].parentIndex
                }
                resultSet
            })
}
