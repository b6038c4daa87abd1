/*
 * Serializes a SkeletonAnimation through a fresh per-call instance; helpers treat one-element
 * float arrays as constant tracks.
 */
package velrorex.datresource

import kotlin.math.abs
import velrorex.dat.SkeletonAnimation

object SkeletonAnimationSerializer {

    fun serialize(animation: SkeletonAnimation): ByteArray {
        val serializer = SkeletonAnimationSerializerInstance(animation)
        return serializer.convert()
    }

}

internal val FloatArray.isConstant get() = size == 1

/**
 * A constant track needs no data bytes; 30 frames need 120.
 */
internal fun FloatArray.allocatedSize() = if (size == 1) 0 else size * Float.SIZE_BYTES

internal fun FloatArray.canReject(value: Float) = isConstant && abs(this[0] - value) < 0.0001f
