/*
 * Builds glTF primitives from one skeleton mesh draw instruction, with an overload each for
 * textured and untextured triangle meshes. Each call yields one unmirrored primitive, plus a
 * mirrored copy when the mesh's flag header says so, and the joint to node map is passed through
 * as given.
 */
package velrorex.gltf

import velrorex.dat.Skeleton
import velrorex.dat.SkeletonMesh
import velrorex.datresource.SkeletonMeshInstructions

object GltfConverter {

	fun toGltfPrimitives(
		skeleton: Skeleton,
		skeletonMesh: SkeletonMesh,
		instruction: SkeletonMeshInstructions.TriMeshInstruction,
		jointToNodeIndex: Map<Int, Int>? = null
	): List<GltfMeshPrimitive> {
		val output = mutableListOf<GltfMeshPrimitive>()
		output.add(GltfConverterInstance(skeleton, skeletonMesh, false, jointToNodeIndex).convert(instruction))
		// A mirrored mesh gives two primitives from the same instruction, unmirrored at index 0
		// and mirrored at index 1.
		if (skeletonMesh.flagHeader.mirrored) {
			output.add(GltfConverterInstance(skeleton, skeletonMesh, true, jointToNodeIndex).convert(instruction))
		}
		return output
	}

	fun toGltfPrimitives(
		skeleton: Skeleton,
		skeletonMesh: SkeletonMesh,
		instruction: SkeletonMeshInstructions.UntexturedTriMeshInstruction,
		jointToNodeIndex: Map<Int, Int>? = null
	): List<GltfMeshPrimitive> {
		val output = mutableListOf<GltfMeshPrimitive>()
		output.add(GltfConverterInstance(skeleton, skeletonMesh, false, jointToNodeIndex).convert(instruction))
		if (skeletonMesh.flagHeader.mirrored) {
			output.add(GltfConverterInstance(skeleton, skeletonMesh, true, jointToNodeIndex).convert(instruction))
		}
		return output
	}
}
