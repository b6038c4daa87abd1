@file:JvmName("SkeletonMeshSectionKt")

package velrorex.datresource

import velrorex.dat.Directory
import velrorex.dat.SkeletonAnimation
import velrorex.dat.SkeletonMesh
import velrorex.dat.getChildren
import velrorex.dat.getChildrenRecursive

fun Directory.getSkeletonMeshes(): List<SkeletonMesh> = getChildren(SkeletonMesh::class)
fun Directory.getSkeletonMeshesRecursive(): List<SkeletonMesh> = getChildrenRecursive(SkeletonMesh::class)
/** The first directory of the tree (this one included) that holds skeleton meshes, or this one if none does. */
fun Directory.getSkeletonMeshDirectory(): Directory =
    (listOf(this) + getChildrenRecursive(Directory::class)).firstOrNull { it.getSkeletonMeshes().isNotEmpty() } ?: this
fun Directory.getSkeletonAnimationsRecursive(): List<SkeletonAnimation> = getChildrenRecursive(SkeletonAnimation::class)

/** The animations of the tree, those sharing an id merged into one (their joints together). */
fun Directory.getCombinedSkeletonAnimations(): List<SkeletonAnimation> =
    getSkeletonAnimationsRecursive().groupBy { it.datId }.map { (datId, parts) ->
        SkeletonAnimation(datId, parts.maxOf { it.numFrames }, parts[0].keyFrameDuration,
            parts.fold(emptyMap()) { joints, part -> joints + part.jointKeyFrames })
    }

/** The skeleton joints that [mesh] uses. */
fun getReferencedJoints(mesh: SkeletonMesh): List<Int> = mesh.jointList.jointIndices
