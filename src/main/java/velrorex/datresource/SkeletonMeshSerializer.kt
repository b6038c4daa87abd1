/*
 * Turns a SkeletonMesh back into section bytes in two passes. The first pass sizes the five blocks
 * and assigns their offsets. The second writes the header, the offset table and the blocks
 * strictly in sequence. sizeOf and the fixed vertex strides must match what write emits byte for
 * byte, or the offsets point at the wrong data.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.SectionHeader
import velrorex.dat.SectionType
import velrorex.dat.SkeletonMesh
import velrorex.dat.padTo16
import velrorex.datresource.SkeletonMeshInstructions.*

/** Writes the layout that [SkeletonMeshSection] reads. */
object SkeletonMeshSerializer {
    fun serialize(mesh: SkeletonMesh): ByteArray {
        // The counts come from the number of joints per vertex, but references and vertices are
        // written in list order. The reader treats the first singleJointedVertices as
        // single-jointed, so those must come first in the list.
        val counts = mesh.vertexCountSection
        val references = mesh.vertices.flatMap { vertex -> vertex.joints.map { it.reference } }
        val jointListSize = mesh.jointList.jointIndices.size * 2
        // 6 floats per single-jointed vertex, 14 per double-jointed vertex.
        val verticesSize = counts.singleJointedVertices * 24 + counts.doubleJointedVertices * 56
        val instructionsSize = mesh.instructions.sumOf { sizeOf(it) }

        // Indexed like the header's table: 0 instructions, 1 joint list, 2 vertex counts, 3
        // references, 4 vertices.
        val sizes = listOf(instructionsSize, jointListSize, 4, references.size * 2, verticesSize)
        val offsets = IntArray(5)
        var offset = SkeletonMeshSection.headerSize
        // Places the joint list first and the instructions last, after the 34-byte fixed part.
        // Example: 3 joints plus 2 single and 1 double vertex give offsets 34, 40, 44, 52 and
        // instructions at 156. Every size is even, so halving the offsets is exact.
        for (i in listOf(1, 2, 3, 4, 0)) {
            offsets[i] = offset
            offset += sizes[i]
        }
        // Instructions and vertices are counted in 16-bit words, the joint list and references in
        // entries, and the vertex-count block as its two values.
        val counted = listOf(instructionsSize / 2, mesh.jointList.jointIndices.size, 2, references.size, verticesSize / 2)

        val totalSize = (16 + offset).padTo16()
        val br = ByteReader(ByteArray(totalSize))
        SectionHeader(mesh.datId, SectionType.S2A_SkeletonMesh, totalSize).write(br)
        br.write16(mesh.flagHeader.occlusionType)
        br.write16(if (mesh.flagHeader.mirrored) 1 else 0)
        for (i in 0 until 5) {
            // Stored in 16-bit words from the end of the section header; the reader multiplies by
            // 2.
            br.write32(offsets[i] / 2)
            br.write16(counted[i])
        }

        // There are no seeks: the cursor now sits at offset 34, so the blocks must be written in
        // the order the loop placed them.
        mesh.jointList.jointIndices.forEach { br.write16(it) }
        br.write16(counts.singleJointedVertices)
        br.write16(counts.doubleJointedVertices)
        // The reader unpacks index and mirroredIndex as 7 bits each and mirrorAxis from bit 14.
        references.forEach { br.write16(it.index or (it.mirroredIndex shl 7) or (it.mirrorAxis shl 14)) }

        for (vertex in mesh.vertices) {
            val joints = vertex.joints
            if (joints.size == 1) {
                br.write(joints[0].position)
                br.write(joints[0].normal)
            } else {
                // Interleaved per component, joint 0 then joint 1, with the weights after z.
                joints.forEach { br.writeFloat(it.position.x) }
                joints.forEach { br.writeFloat(it.position.y) }
                joints.forEach { br.writeFloat(it.position.z) }
                joints.forEach { br.writeFloat(it.weight) }
                joints.forEach { br.writeFloat(it.normal.x) }
                joints.forEach { br.writeFloat(it.normal.y) }
                joints.forEach { br.writeFloat(it.normal.z) }
            }
        }

        mesh.instructions.forEach { write(it, br) }
        return br.bytes
    }

    // Sizes include the 2-byte opcode and 8 bytes per uv; for example, a strip of 4 triangles is 2
    // + 2 + 6 * 10 = 64 bytes.
    private fun sizeOf(instruction: SkeletonMeshInstructions): Int = when (instruction) {
        is MaterialInstruction -> 14
        is TextureInstruction -> 18
        is TriMeshInstruction -> 4 + instruction.numTriangles * 30
        is TriStripInstruction -> 4 + instruction.indices.size * 10
        is UntexturedTriMeshInstruction -> 4 + instruction.indices.size * 2
        EndInstruction -> 2
    }

    private fun write(instruction: SkeletonMeshInstructions, br: ByteReader) {
        when (instruction) {
            is MaterialInstruction -> {
                br.write16(0x8010)
                br.write16(instruction.displayType)
                br.write16(if (instruction.specularHighlightEnabled) 1 else 0)
                br.writeFloat(instruction.ambientMultiplier)
                br.writeFloat(instruction.specularHighlightPower)
            }
            is TextureInstruction -> {
                br.write16(0x8000)
                br.write(instruction.textureName)
            }
            is TriMeshInstruction -> {
                br.write16(0x0054)
                br.write16(instruction.numTriangles)
                for (entry in instruction.entries) {
                    listOf(entry.p0, entry.p1, entry.p2).forEach { br.write16(it) }
                    listOf(entry.uv0, entry.uv1, entry.uv2).forEach { br.write(it) }
                }
            }
            is TriStripInstruction -> {
                br.write16(0x5453)
                // Two fewer than the indices; the reader adds 2 back.
                br.write16(instruction.numTriangles)
                instruction.indices.forEach { br.write16(it) }
                instruction.uvs.forEach { br.write(it) }
            }
            is UntexturedTriMeshInstruction -> {
                br.write16(0x0043)
                br.write16(instruction.numTriangles)
                instruction.indices.forEach { br.write16(it) }
            }
            EndInstruction -> br.write16(0xFFFF)
        }
    }
}
