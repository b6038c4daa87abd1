package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.SectionHeader
import velrorex.dat.ZoneDefinition
import velrorex.math.Matrix4f
import velrorex.misc.AxisAlignedBoundingBox
import velrorex.misc.Triangle

/**
 * Reads a zone definition (MZB); offsets are relative to the end of the section header.
 * Header: u32 length|version, u32 object count|key, u32 collision, u32 light links, u32 space tree,
 * u32 culling tables, u32 culling table count, u32 light link count.
 * Object (0x64, from 0x20): name, position, rotation, scale, 3 LoD thresholds, f32, u32 flags (bit 0: skip decals),
 * i32 culling table, effect id, environment id, u32 sub-area, 4 u8 point lights (0xFF none), 8 zero bytes.
 * Culling table: u32 count, u32 object indices. Space tree node: min, max, 6 u32 children, u32 count, u32 object list.
 * Collision: u32 blocks wide, long, block width, length, sub-blocks x, z, u32 grid of group offsets (x-major).
 * Group: u32 object offsets up to 0. Object: u32 mesh, u32 transform. Mesh: u32 vertices, normals, triangles, u16 count,
 * u16 0; triangle: 4 u16 (3 vertices, normal) of index (low 12 bits) and flag nibble. Transform: to world, to collision
 * space, i32 culling table, 4 u8 lights, environment id, u32 flags, u32 sub-area, u32 map.
 */
class ZoneSectionInstance(private val data: ByteArray) {
    /**
     * Parsing works on the decrypted bytes, but the raw [data] is what [ZoneDefinition] receives.
     */
    private val reader = ByteReader(ZoneDecrypt.decryptZoneDefinition(data))
    /**
     * Groups, objects and meshes are cached by file offset, so parts shared between grid cells are
     * read once and shared as one instance. The linked map keeps groups in first-read order for
     * the result.
     */
    private val groups = LinkedHashMap<Int, ZoneDefinitionData.CollisionObjectGroup>()
    private val collisionObjects = HashMap<Int, ZoneDefinitionData.CollisionObject>()
    private val meshes = HashMap<Int, ZoneDefinitionData.CollisionMesh>()

    fun read(): ZoneDefinition {
        val header = SectionHeader.read(reader)
        // Skips the length|version word.
        reader.next32()
        // Only the low 24 bits are the object count; the top byte is the key.
        val objectCount = reader.next32() and 0xFFFFFF
        val collisionOffset = reader.next32()
        val lightLinkOffset = reader.next32()
        val spaceTreeOffset = reader.next32()
        val cullingOffset = reader.next32()
        val cullingCount = reader.next32()
        val lightLinkCount = reader.next32()

        // Objects are fixed 0x64-byte records from 0x20, e.g. object 2 starts at 0x20 + 0xC8 =
        // 0xE8.
        val objects = (0 until objectCount).map { readObject(it, 0x20 + 0x64 * it) }
        seek(cullingOffset)
        val cullingTables = (0 until cullingCount).map { readIndices(reader.next32()) }
        seek(lightLinkOffset)
        val lightLinks = (0 until lightLinkCount).map { reader.nextDatId() }
        val spaceTree = if (spaceTreeOffset == 0) null else readNode(spaceTreeOffset)
        val collisionMap = if (collisionOffset == 0) null else readCollisionMap(collisionOffset)

        return ZoneDefinition(header.sectionId, objects, groups.values.toList(), collisionMap, cullingTables,
            spaceTree, lightLinks, data)
    }

    /**
     * The section header takes 16 bytes, so offset 0x20 is position 0x30.
     */
    private fun seek(offset: Int) = reader.setPosition(16 + offset)

    private fun readIndices(count: Int): Set<Int> = (0 until count).map { reader.next32() }.toSet()

    /**
     * 0xFF slots are dropped, so the list holds 0 to 4 lights.
     */
    private fun readLights() = (0 until 4).map { reader.next8() }.filter { it != 0xFF }

    /**
     * A negative culling table index means none.
     */
    private fun Int.toNullIfNegative() = takeIf { it >= 0 }

    private fun Int.toNullIfZero() = takeIf { it != 0 }

    private fun readObject(index: Int, offset: Int): ZoneDefinitionData.ZoneObject {
        seek(offset)
        val name = ZoneMeshName(reader.nextString(16))
        val position = reader.nextVector3f()
        val rotation = reader.nextVector3f()
        val scale = reader.nextVector3f()
        val highDef = reader.nextFloat()
        val midDef = reader.nextFloat()
        val lowDef = reader.nextFloat()
        // Skips the f32 after the LoD thresholds.
        reader.nextFloat()
        val flags = reader.next32()
        val cullingTable = reader.next32().toNullIfNegative()
        val effectLink = reader.nextDatId().toNullIfZero()
        val environmentLink = reader.nextDatId().toNullIfZero()
        val subAreaLink = reader.next32().toNullIfZero()
        return ZoneDefinitionData.ZoneObject(index, name, offset, position, rotation, scale, highDef, midDef, lowDef,
            readLights(), flags and 1 != 0, cullingTable, effectLink, environmentLink, subAreaLink)
    }

    private fun readNode(offset: Int): ZoneDefinitionData.SpacePartitioningNode {
        seek(offset)
        val box = AxisAlignedBoundingBox(reader.nextVector3f(), reader.nextVector3f())
        // Zero offsets are empty slots; a node with none left is a leaf.
        val childOffsets = (0 until 6).map { reader.next32() }.filter { it != 0 }
        val count = reader.next32()
        // The object list is read before the children, since each readNode call seeks on its own.
        seek(reader.next32())
        val contained = readIndices(count)
        return ZoneDefinitionData.SpacePartitioningNode(childOffsets.isEmpty(), contained, box, childOffsets.map { readNode(it) })
    }

    private fun readCollisionMap(offset: Int): ZoneDefinitionData.CollisionMap {
        seek(offset)
        val wide = reader.next32()
        val long = reader.next32()
        val blockWidth = reader.next32()
        val blockLength = reader.next32()
        val subBlocksX = reader.next32()
        val subBlocksZ = reader.next32()
        val gridOffset = reader.next32()
        // The grid is x-major: cell (x, z) sits at gridOffset + 4 * (x * long + z), e.g. with long
        // = 8, cell (1, 2) is at +40. The seek is repeated per cell because readGroup moves the
        // reader.
        val entries = Array(wide) { x -> Array(long) { z -> seek(gridOffset + 4 * (x * long + z)); readGroup(reader.next32()) } }
        return ZoneDefinitionData.CollisionMap(wide, long, blockWidth, blockLength, subBlocksX, subBlocksZ, entries)
    }

    /**
     * Offset 0 is an empty cell: it gets a fresh empty group that is neither cached nor listed in
     * [groups].
     */
    private fun readGroup(offset: Int) = if (offset == 0) ZoneDefinitionData.CollisionObjectGroup(0, ArrayList()) else groups.getOrPut(offset) {
        seek(offset)
        // The offset list ends at the first zero.
        val objectOffsets = generateSequence { reader.next32().toNullIfZero() }.toList()
        ZoneDefinitionData.CollisionObjectGroup(offset, ArrayList(objectOffsets.map { readCollisionObject(it) }))
    }

    private fun readCollisionObject(offset: Int) = collisionObjects.getOrPut(offset) {
        seek(offset)
        val meshOffset = reader.next32()
        val transformOffset = reader.next32()
        ZoneDefinitionData.CollisionObject(offset, readMesh(meshOffset), readTransform(transformOffset))
    }

    private fun readMesh(offset: Int) = meshes.getOrPut(offset) {
        seek(offset)
        val vertexOffset = reader.next32()
        val normalOffset = reader.next32()
        val triangleOffset = reader.next32()
        // Only the u16 count is read; the u16 0 after it is not.
        val count = reader.next16()
        val tris = (0 until count).map { i ->
            seek(triangleOffset + 8 * i)
            val values = (0 until 4).map { reader.next16() }
            // The low 12 bits are the index (at most 4095), e.g. 0x3005 gives index 5 and flag 3.
            val (v0, v1, v2, n) = values.map { it and 0xFFF }
            val (f0, f1, f2, f3) = values.map { it shr 12 }
            // TriFlags packs the four nibbles as f0 in bits 0-3 up to f3 in bits 12-15.
            Triangle(vector(vertexOffset, v0), vector(vertexOffset, v1), vector(vertexOffset, v2), vector(normalOffset, n),
                ZoneDefinitionData.TriFlags(f0 or (f1 shl 4) or (f2 shl 8) or (f3 shl 12)),
                ZoneDefinitionData.TerrainType.fromFlags(f0, f1, f2, f3))
        }
        ZoneDefinitionData.CollisionMesh(offset, ArrayList(tris))
    }

    /**
     * Vectors are three f32, 12 bytes apart.
     */
    private fun vector(offset: Int, index: Int) = seek(offset + 12 * index).let { reader.nextVector3f() }

    private fun readMatrix() = Matrix4f(FloatArray(16) { reader.nextFloat() })

    private fun readTransform(offset: Int): ZoneDefinitionData.CollisionTransformInfo {
        seek(offset)
        val toWorld = readMatrix()
        val toCollision = readMatrix()
        val cullingTable = reader.next32().toNullIfNegative()
        val lights = readLights()
        val environment = reader.nextDatId().toNullIfZero()
        val flags = reader.next32()
        val subArea = reader.next32().toNullIfZero()
        // The final u32 is the map.
        return ZoneDefinitionData.CollisionTransformInfo(offset, toWorld, toCollision, cullingTable, lights, environment,
            flags, subArea, reader.next32())
    }
}
