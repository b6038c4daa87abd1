@file:JvmName("SkeletonAnimationSerializerKt")

package velrorex.datresource

import kotlin.math.abs

internal val FloatArray.isConstant get() = size == 1

internal fun FloatArray.allocatedSize() = if (size == 1) 0 else size * Float.SIZE_BYTES

internal fun FloatArray.canReject(value: Float) = isConstant && abs(this[0] - value) < 0.0001f
