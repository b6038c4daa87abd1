/*
 * Holds a skeleton animation's frame count, key-frame duration and per-key key-frame data, and
 * builds its bytes by passing itself to SkeletonAnimationSerializer.
 */
package velrorex.dat

import velrorex.datresource.SkeletonAnimationData
import velrorex.datresource.SkeletonAnimationSerializer

class SkeletonAnimation(
  override val datId: DatId,
  val numFrames: Int,
  val keyFrameDuration: Float,
  val jointKeyFrames: Map<Int, SkeletonAnimationData.KeyFrames>
) : DatResource {
  override val sectionType = SectionType.S2B_SkeletonAnimation

  override fun serialize(): ByteArray {
    return SkeletonAnimationSerializer.serialize(this)
  }
}
