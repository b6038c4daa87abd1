/*
 * Writes a Skeleton back into a skeleton section laid out as SkeletonSection.read parses it, with
 * the joint table first, then the references, then the raw bounding-box bytes.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.SectionHeader
import velrorex.dat.SectionType
import velrorex.dat.Skeleton
import velrorex.dat.padTo16

class SkeletonSerializerInstance(val skeleton: Skeleton) {
    fun convert(): ByteArray {
        val jointsSize = (1 + 1 + 16 + 12) * skeleton.joints.size
        val referenceSize = (2 + 12 + 12) * skeleton.jointReferences.size
        // For example, 2 joints and 1 reference with no raw bytes give 24 + 60 + 26 = 110 bytes
        // before padding.
        val size = 24 + jointsSize + referenceSize + skeleton.boundingBoxesRaw.size
        val sizePadded = size.padTo16()

        val bb = ByteReader(ByteArray(sizePadded))
        SectionHeader(skeleton.datId, SectionType.S29_Skeleton, sizePadded).write(bb)
        bb.write16(0)
        // Joints

        bb.write16(skeleton.joints.size)
        0.until(skeleton.joints.size).forEach { i ->
            val joint = skeleton.joints[i]
            // A joint is a leaf when no joint names it as parent; the reader skips this byte.
            val leafNode = skeleton.joints.none { it.parentIndex == i }
            // A root writes its own index, which the reader turns back into null.
            bb.write8(joint.parentIndex ?: i)
            bb.write8(if (leafNode) 1 else 0)
            bb.write(joint.rotation)
            bb.write(joint.translation)
        }
        // Joint References

        bb.write16(skeleton.jointReferences.size)
        bb.write16(0xFFFF)
        skeleton.jointReferences.forEach { reference ->
            bb.write16(reference.index)
            bb.write(reference.unkV0)
            bb.write(reference.positionOffset)
        }
        // The parsed boundingBoxes list is not used; the raw bytes are copied as they are.
        bb.write(skeleton.boundingBoxesRaw)
        return bb.bytes
    }
}
