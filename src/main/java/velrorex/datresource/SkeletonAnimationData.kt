/*
 * Per-joint key-frame lists; a KeyFrame defaults to a scale of one on each axis.
 */
package velrorex.datresource

import velrorex.math.Quaternion
import velrorex.math.Vector3f

object SkeletonAnimationData {
    class KeyFrames(val keyFrames: List<KeyFrame>)

    class KeyFrame(
        var rotation: Quaternion = Quaternion(),
        val translation: Vector3f = Vector3f(),
        val scale: Vector3f = Vector3f(1f, 1f, 1f),
    )
}
