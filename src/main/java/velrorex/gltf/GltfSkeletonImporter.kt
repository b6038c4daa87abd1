/*
 * Builds a skeleton's joint list from the first skin in a glTF model. Each joint node's extras
 * give its index. While the joints are visited, each joint's children record that joint's index as
 * their parent. The joints are then emitted in ascending index order, so a joint's position in the
 * list equals its index. Rotation and translation are read from each node, with tiny float noise
 * snapped to zero.
 */
package velrorex.gltf

import de.javagl.jgltf.model.GltfModel
import de.javagl.jgltf.model.NodeModel
import kotlin.math.abs
import velrorex.datresource.SkeletonData
import velrorex.math.Quaternion
import velrorex.math.Vector3f
import kotlin.math.PI
import kotlin.math.sin

object GltfSkeletonImporter {

    fun getJoints(model: GltfModel): List<SkeletonData.Joint> {
        val joints = mutableListOf<SkeletonData.Joint>()
        val skin = model.skinModels.firstOrNull() ?: error("Didn't find a skeleton!")

        val parentIds = mutableMapOf<Int, Int>()
        val jointsById = mutableMapOf<Int, NodeModel>()

        skin.joints.forEach { joint ->
            val extras = JointExtras.deserialize(joint)
            // A duplicate index stops the import rather than overwriting the earlier joint.
            if (jointsById.containsKey(extras.index)) {
                error("Multiple joints have index=${extras.index}")
            }
            jointsById[extras.index] = joint
            joint.children.forEach { child ->
                parentIds[JointExtras.deserialize(child).index] = extras.index
            }
        }

        val jointIds = jointsById.keys.sorted()
        // For non-negative indices, the sorted keys end at size-1 only when they run 0..size-1
        // without gaps. For example, {0,1,3} ends at 3 with size 3 and fails. An empty skin makes
        // last() throw.
        if (jointIds.last() != jointIds.size - 1) {
            error("Joints must have sequential IDs (no gaps).")
        }

        jointIds.forEach { jointId ->
            val node = jointsById[jointId]!!

            // Make the root joint -90 degrees around the Y (up/down) axis.
            val rotation = if (jointId == 0) {
                // Equal magnitudes sin(π/4) in y and w give a 45° half-angle, which is a 90° turn
                // about Y. The negated w fixes its direction. The node's own rotation is ignored
                // here.
                Quaternion(0.0f, sin(PI.toFloat() / 4), 0.0f, -sin(PI.toFloat() / 4))
            } else {
                // A node without rotation or translation falls back to the default Quaternion or
                // Vector3f.
                node.rotation?.toQuat() ?: Quaternion()
            }

            // Joints with no recorded parent, such as the root, get a null parent.
            joints.add(
                SkeletonData.Joint(
                    rotation,
                    node.translation?.toVec3() ?: Vector3f(),
                    parentIds[jointId]
                )
            )
        }

        return joints
    }
}

/**
 * Snaps tiny single-precision noise (e.g. -1.6688512e-7) to exactly zero.
 */
private fun Float.snapToZero(): Float {
    // For example, 5e-8 becomes 0, while 2e-7 is kept.
    return if (abs(this) < 1e-7f) 0.0f else this
}

internal fun FloatArray.toVec3(): Vector3f {
    // Reads only the first three elements; a shorter array throws.
    return Vector3f(this[0].snapToZero(), this[1].snapToZero(), this[2].snapToZero())
}

internal fun FloatArray.toQuat(): Quaternion {
    return Quaternion(this[0].snapToZero(), this[1].snapToZero(), this[2].snapToZero(), this[3].snapToZero())
}
