/*
 * Holds a skeleton section's parsed joints, joint references and bounding boxes plus the raw
 * bounding-box bytes, as a DatResource that SkeletonSerializer turns back into bytes.
 */
package velrorex.dat

import velrorex.datresource.SkeletonData
import velrorex.datresource.SkeletonSerializer

/**
 * Skeleton DAT resource (0x29). Contains joints, joint references and bounding boxes.
 */
class Skeleton(
    override val datId: DatId,
    val joints: List<SkeletonData.Joint>,
    val jointReferences: List<SkeletonData.JointReference>,
    val boundingBoxes: List<SkeletonData.BoundingBox>,
    val boundingBoxesRaw: ByteArray,
) : DatResource {
    override val sectionType = SectionType.S29_Skeleton

    override fun serialize(): ByteArray {
        return SkeletonSerializer.serialize(this)
    }
}
