/*
 * Defines the data types for a zone definition: terrain types decoded from flag bits, collision
 * meshes wrapped with transforms and gathered into groups held in a two-dimensional collision map,
 * placed zone objects, and a space-partitioning tree. Most types carry a fileOffset.
 */
package velrorex.datresource

import velrorex.dat.ByteColor
import velrorex.dat.DatId
import velrorex.math.Matrix4f
import velrorex.math.Vector3f
import velrorex.misc.AxisAlignedBoundingBox
import velrorex.misc.Triangle

object ZoneDefinitionData {

    data class TriFlags(val type: Int) {
        /**
         * True when bit 0x40 of type is set; infix `and` binds tighter than `!=`, so type 0x41
         * gives true and 0x01 gives false.
         */
        val hitWall = type and 0x40 != 0
    }

    /**
     * Only Sand and Snow have hasFootMark set, and every debugMeshColor uses alpha 64.
     */
    enum class TerrainType(val index: Int, val hasFootMark: Boolean,
                           val debugMeshColor: ByteColor) {

        Object(0, false, ByteColor(0, 0, 0, 64)),
        Path(1, false, ByteColor(64, 128, 64, 64)),
        Grass(2, false, ByteColor(0, 128, 0, 64)),
        Sand(3, true, ByteColor(96, 96, 0, 64)),
        Snow(4, true, ByteColor(112, 112, 112, 64)),
        Stone(5, false, ByteColor(48, 48, 48, 64)),
        Metal(6, false, ByteColor(128, 48, 32, 64)),
        Wood(7, false, ByteColor(128, 96, 48, 64)),
        ShallowWater(8, false, ByteColor(48, 96, 128, 64)),
        DeepWater(9, false, ByteColor(0, 0, 128, 64)),
        Unk0xA(10, false, ByteColor(128, 0, 128, 64));

        companion object {
            fun fromFlags(f0: Int, f1: Int, f2: Int, f3: Int): TerrainType {
                // Bit 3 of each flag lands at one bit of the index: f0 gives bit 0, f1 bit 1, f2
                // bit 2 and f3 bit 3, so the result is 0..15; for example f0=8, f1=0, f2=8, f3=0
                // gives 1+0+4+0 = 5, which is Stone.
                val index = ((f0 and 8) ushr 3) + ((f1 and 8) ushr 2) + ((f2 and 8) ushr 1) + (f3 and 8)
                // Only indices 0..10 have entries, so any index from 11 to 15 throws
                // IllegalStateException.
                return TerrainType.values().find { it.index == index }
                    ?: throw IllegalStateException("Unknown terrain-type: $index")
            }
        }
    }

    data class CollisionTransformInfo(
        val fileOffset: Int,
        val toWorldSpace: Matrix4f,
        val toCollisionSpace: Matrix4f,
        val cullingTableIndex: Int?,
        val lightIndices: List<Int>,
        val environmentId: DatId?,
        val miscFlags: Int,
        val subAreaLinkId: Int?,
        val mapId: Int
    )

    /**
     * Equality and hashCode use only fileOffset, so two meshes at the same offset count as equal
     * in sets and maps even if their triangle lists differ.
     */
    class CollisionMesh(val fileOffset: Int, val tris: ArrayList<Triangle>) {
        override fun equals(other: Any?) =
            other is CollisionMesh && fileOffset == other.fileOffset

        override fun hashCode() = fileOffset.hashCode()
    }

    data class CollisionObject(
        val fileOffset: Int,
        val collisionMesh: CollisionMesh,
        val transformInfo: CollisionTransformInfo
    )

    data class CollisionObjectGroup(val fileOffset: Int, val collisionObjects: ArrayList<CollisionObject>)

    class CollisionMap(
        val numBlocksWide: Int,
        val numBlocksLong: Int,
        val blockWidth: Int,
        val blockLength: Int,
        val subBlocksX: Int,
        val subBlocksZ: Int,
        val collisionEntries: Array<Array<CollisionObjectGroup>>
    )

    data class ZoneObject(
        val index: Int,
        val id: ZoneMeshName,
        val fileOffset: Int,
        val position: Vector3f,
        val rotation: Vector3f,
        val scale: Vector3f,
        val highDefThreshold: Float,
        val midDefThreshold: Float,
        val lowDefThreshold: Float,
        val pointLightIndex: List<Int>,
        val skipDuringDecalRendering: Boolean,
        val cullingTableIndex: Int?,
        val effectLink: DatId?,
        val environmentLink: DatId?,
        val subAreaLink: Int?
    )

    /**
     * containedObjects is a set of ints, so duplicate entries collapse, and leafNode is stored
     * apart from children rather than derived from it.
     */
    class SpacePartitioningNode(
        val leafNode: Boolean,
        val containedObjects: Set<Int>,
        val boundingBox: AxisAlignedBoundingBox,
        val children: List<SpacePartitioningNode>
    )
}
