package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.Directory
import velrorex.dat.SectionHeader
import velrorex.dat.SkeletonAnimation
import velrorex.dat.SkeletonMesh
import velrorex.dat.getChildren
import velrorex.dat.getChildrenRecursive
import velrorex.datresource.SkeletonMeshInstructions.*
import velrorex.math.Vector3f

/*
 * Skeleton mesh (0x2A), after the 16-byte section header (offsets below are from there):
 * u16 occlusion type, u16 mirrored (1/0), then five (u32 offset in 16-bit words, u16 count) pairs for:
 * instructions (words), joint list (entries), vertex counts (2), vertex joint references (entries), vertices (words).
 * Joint list: u16 skeleton joint each. Vertex counts: u16 single-jointed, u16 double-jointed.
 * Joint references: u16 per joint of each vertex: index | mirroredIndex << 7 | mirrorAxis << 14.
 * Vertices: single: x y z nx ny nz; double: x0 x1 y0 y1 z0 z1 w0 w1 nx0 nx1 ny0 ny1 nz0 nz1 (floats).
 * Instructions: u16 opcode, then 0x8010 material: u16 display type, u16 specular enabled, f32 ambient, f32 specular power;
 * 0x8000 texture: 16-char name; 0x0054 tri mesh: u16 n, n * (3 u16 index, 3 uv); 0x5453 tri strip: u16 n,
 * (n + 2) u16 index, (n + 2) uv; 0x0043 untextured tri mesh: u16 n, 3n u16 index; 0xFFFF end.
 */
object SkeletonMeshSection {
    /**
     * Two u16 flags plus five 6-byte offset/count pairs: 34 bytes.
     */
    internal const val headerSize = 4 + 5 * 6

    fun read(data: ByteArray): SkeletonMesh {
        val br = ByteReader(data)
        val header = SectionHeader.read(br)
        // All block offsets count from here, just past the 16-byte section header.
        val start = br.position
        val occlusionType = br.next16()
        val mirrored = br.next16() == 1
        val offsets = IntArray(5)
        val counts = IntArray(5)
        for (i in 0 until 5) {
            // Stored in 16-bit words; e.g. 17 means 34 bytes past start.
            offsets[i] = start + br.next32() * 2
            counts[i] = br.next16()
        }

        br.position = offsets[1]
        val jointIndices = List(counts[1]) { br.next16() }

        // The stored count of this block (2) is not checked.
        br.position = offsets[2]
        val singles = br.next16()
        val doubles = br.next16()

        br.position = offsets[3]
        // One reference per joint: one for each single vertex, two for each double, in vertex
        // order.
        val references = List(singles + 2 * doubles) {
            val value = br.next16()
            // Example: 0x4183 gives index 3, mirroredIndex 3, mirror axis 1.
            JointReference(value and 0x7F, value shr 7 and 0x7F, value shr 14)
        }

        br.position = offsets[4]
        val vertices = ArrayList<SkeletonMesh.Vertex>()
        repeat(singles) {
            // The weight defaults to 1 for a single-jointed vertex.
            val joint = SkeletonMesh.VertexJoint(references[it], br.nextVector3f(), br.nextVector3f())
            vertices += SkeletonMesh.Vertex(listOf(joint))
        }
        repeat(doubles) {
            val f = FloatArray(14) { br.nextFloat() }
            // Double references follow all single ones, so double vertex k uses singles + 2k and
            // singles + 2k + 1.
            val joints = (0..1).map { j ->
                SkeletonMesh.VertexJoint(
                    references[singles + 2 * it + j],
                    Vector3f(f[j], f[2 + j], f[4 + j]),
                    Vector3f(f[8 + j], f[10 + j], f[12 + j]),
                    f[6 + j])
            }
            vertices += SkeletonMesh.Vertex(joints)
        }

        br.position = offsets[0]
        val instructions = ArrayList<SkeletonMeshInstructions>()
        while (true) {
            val instruction = when (val opCode = br.next16()) {
                0x8010 -> {
                    val displayType = br.next16()
                    val specularEnabled = br.next16() == 1
                    // The specular flag precedes the two floats in the data, so it must be read
                    // before the constructor's float arguments.
                    MaterialInstruction(displayType, br.nextFloat(), br.nextFloat(), specularEnabled)
                }
                0x8000 -> TextureInstruction(br.nextTextureName())
                0x0054 -> TriMeshInstruction(List(br.next16()) {
                    val (p0, p1, p2) = List(3) { br.next16() }
                    // Arguments are read left to right, so the three uvs come in file order after
                    // the indices.
                    TriMeshEntry(p0, p1, p2, br.nextVector2f(), br.nextVector2f(), br.nextVector2f())
                })
                0x5453 -> {
                    // The stored count is triangles; a strip holds two more indices than that.
                    val n = br.next16() + 2
                    val indices = List(n) { br.next16() }
                    TriStripInstruction(indices, List(n) { br.nextVector2f() })
                }
                0x0043 -> UntexturedTriMeshInstruction(List(br.next16() * 3) { br.next16() })
                0xFFFF -> EndInstruction
                else -> error("Unknown skeleton mesh instruction 0x${opCode.toString(16)} at ${br.position - 2}")
            }
            instructions += instruction
            // Reading runs until the end marker; any other opcode not listed throws.
            if (instruction == EndInstruction) break
        }

        return SkeletonMesh(header.sectionId, SkeletonMesh.FlagHeader(occlusionType, mirrored),
            SkeletonMesh.JointList(jointIndices), vertices, instructions)
    }
}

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
