package velrorex.datresource

import velrorex.math.Quaternion
import velrorex.math.Vector2f
import velrorex.math.Vector3f

object SkeletonData {
    /** [parentIndex] is null for a root joint. */
    class Joint(val rotation: Quaternion, val translation: Vector3f, val parentIndex: Int?)

    class JointReference(val index: Int, val unkV0: Vector3f, val positionOffset: Vector3f)

    /** Each vector holds (min, max) on its axis. */
    class BoundingBox(val x: Vector2f, val y: Vector2f, val z: Vector2f)
}
