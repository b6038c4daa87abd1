package velrorex.datresource

import velrorex.dat.DatId
import velrorex.dat.Directory
import velrorex.dat.Skeleton
import velrorex.dat.getChild
import velrorex.dat.getChildrenRecursive
import velrorex.math.Quaternion

fun Directory.getSkeleton(datId: DatId): Skeleton = getChild(velrorex.dat.Skeleton::class, datId)
fun Directory.getOnlySkeleton(): Skeleton = getChildrenRecursive(velrorex.dat.Skeleton::class).single()
fun Skeleton.flipY() {
    joints[0].rotation.copyFrom(Quaternion(0f, 0f, 1f, 0f))
}

/**
 * This takes a list of joints referenced by the mesh and returns
 * a set of all skeleton joints required by the mesh
 */
fun Skeleton.getReferencedJoints(meshJoints: Set<Int>): Set<Int> {
    val allJoints = meshJoints
            .fold(HashSet<Int>(), { resultSet, joint ->
                var activeJoint: Int? = joint
                while(activeJoint != null && !resultSet.contains(activeJoint)) {
                    resultSet.add(activeJoint)
                    activeJoint = this.joints[activeJoint].parentIndex
                }
                resultSet
            })
    return allJoints
}
