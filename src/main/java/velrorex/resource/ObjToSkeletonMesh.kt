/*
 * Builds a triangle mesh instruction from parsed OBJ data, one entry per face, pairing three
 * position indices with their looked-up UV values.
 */
package velrorex.resource

import velrorex.datresource.SkeletonMeshInstructions.TriMeshEntry
import velrorex.datresource.SkeletonMeshInstructions.TriMeshInstruction

internal fun ObjData.toTriMeshInstruction(): TriMeshInstruction {
	val entries = ArrayList<TriMeshEntry>(faces.size)

	for (face in faces) {
		// Only the first three indices of each face are read, so any further corners are ignored.
		entries.add(
			TriMeshEntry(
				face.indices[0].p,
				face.indices[1].p,
				face.indices[2].p,
				uvs[face.indices[0].u],
				uvs[face.indices[1].u],
				uvs[face.indices[2].u]
			)
		)
	}

	return TriMeshInstruction(entries)
}
