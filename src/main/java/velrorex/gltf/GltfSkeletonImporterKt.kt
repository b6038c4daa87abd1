@file:JvmName("GltfSkeletonImporterKt")

package velrorex.gltf

import velrorex.math.Quaternion
import velrorex.math.Vector3f
import kotlin.math.abs

/**
 * Snaps tiny single-precision noise (e.g. -1.6688512e-7) to exactly zero.
 */
private fun Float.t(): Float {
    return if (abs(this) < 1e-7f) 0.0f else this
}

internal fun FloatArray.toVec3(): Vector3f {
    return Vector3f(this[0].t(), this[1].t(), this[2].t())
}

internal fun FloatArray.toQuat(): Quaternion {
    return Quaternion(this[0].t(), this[1].t(), this[2].t(), this[3].t())
}
