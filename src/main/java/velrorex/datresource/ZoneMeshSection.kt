/*
 * Decrypts a zone mesh section and parses it into a ZoneMesh. Config bits in the header choose the
 * mesh type and whether vertices carry blend targets. Then it reads a mesh count and bounding box,
 * jumps to the mesh data, and decodes each mesh with parseMesh. Every helper advances the same
 * ByteReader, so the order of reads must match the byte layout exactly. The undecrypted input is
 * what gets stored in the result.
 */
package velrorex.datresource

import velrorex.dat.ByteColor
import velrorex.dat.ByteReader
import velrorex.dat.SectionHeader
import velrorex.dat.ZoneMesh
import velrorex.math.Vector3f

object ZoneMeshSection {
    fun read(data: ByteArray): ZoneMesh {
        val decrypted = ZoneDecrypt.decryptZoneMesh(data)

        val byteReader = ByteReader(decrypted)
        val sectionHeader = SectionHeader.read(byteReader)

        byteReader.next32()
        val keyConfigData = byteReader.next32()
        byteReader.nextString(8)
        // Only the low byte matters. Bit 0 selects TriStrip and bit 1 enables blending, so 0x0103
        // gives configData 0x03: TriStrip with blending.
        val configData = keyConfigData and 0xff
        val meshTypeFlag = configData and 0x1
        val meshType = if (meshTypeFlag == 0) ZoneMeshData.MeshType.TriMesh else ZoneMeshData.MeshType.TriStrip
        val vertexBlendEnabled = (configData and 0x2) != 0
        val name = ZoneMeshName(byteReader.nextString(16))
        val defStart = byteReader.position
        // Section 0:
        val meshCount0 = byteReader.next32()
        readBoundingBox(byteReader)
        val section0Offset = byteReader.next32()
        // The mesh data offset is measured from the position just after the 16-character name.
        val section1DataStart = defStart + section0Offset
        // Section 1:
        val meshes = mutableListOf<ZoneMeshData.Mesh>()
        // With a zero first count nothing more is read and the mesh list stays empty.
        if (meshCount0 != 0) {
            val meshCount1 = byteReader.next32()
            // Bounding boxes are read only to move past them; their values are discarded.
            readBoundingBox(byteReader)
            byteReader.position = section1DataStart
            // Each mesh is followed by align0x04 before the next one is parsed.
            repeat(meshCount1) {
                val meshBuffer = parseMesh(byteReader, vertexBlendEnabled)
                meshes.add(meshBuffer)
                byteReader.align0x04()
            }
        }

        val flags = ZoneMeshData.Flags(meshType, vertexBlendEnabled)
        return ZoneMesh(sectionHeader.sectionId, name, flags, meshes, data)
    }

    private fun parseMesh(
        byteReader: ByteReader,
        vertexBlendEnabled: Boolean
    ): ZoneMeshData.Mesh {
        val textureName = byteReader.nextTextureName()
        val numVertices = byteReader.next16()
        val vertices = ArrayList<ZoneMeshData.Vertex>(numVertices)
        val flags = byteReader.next16()
        // Bit 15 turns on alpha blending, and a set bit 13 turns off back-face culling; 0xA000
        // gives blending with no culling.
        val alphaBlendEnabled = (flags and 0x8000) != 0
        val backFaceCulling = (flags and 0x2000) == 0

        repeat(numVertices) {
            // With vertex blending enabled, each vertex carries an extra blend-target position after p0.
            if (vertexBlendEnabled) {
                val p0 = byteReader.nextVector3f()
                val p1 = byteReader.nextVector3f() // Blend Target
                val normal = byteReader.nextVector3f()
                val byte0 = byteReader.next8()
                val byte1 = byteReader.next8()
                val byte2 = byteReader.next8()
                val byte3 = byteReader.next8()
                val texCoord = byteReader.nextVector2f()
                val vertex =
                    ZoneMeshData.Vertex(p0, p1, normal, ByteColor(byte2, byte1, byte0, byte3), texCoord)
                vertices.add(vertex)
            } else {
                val p0 = byteReader.nextVector3f()
                val p1 = Vector3f()
                val normal = byteReader.nextVector3f()
                val byte0 = byteReader.next8()
                val byte1 = byteReader.next8()
                val byte2 = byteReader.next8()
                val byte3 = byteReader.next8()
                val texCoord = byteReader.nextVector2f()
                val vertex =
                    ZoneMeshData.Vertex(p0, p1, normal, ByteColor(byte2, byte1, byte0, byte3), texCoord)
                vertices.add(vertex)
            }
        }

        val numIndicies = byteReader.next16()
        // A 16-bit value after the index count is skipped.
        byteReader.next16()
        val indices = buildList {
            repeat(numIndicies) {
                add(byteReader.next16())
            }
        }

        return ZoneMeshData.Mesh(textureName, vertices, indices, backFaceCulling, alphaBlendEnabled)
    }

    /**
     * The six floats are stored as min/max pairs per axis (x0, x1, y0, y1, z0, z1) and regrouped
     * into two corner points.
     */
    private fun readBoundingBox(byteReader: ByteReader): ZoneMeshData.BoundingBox {
        val x0 = byteReader.nextFloat()
        val x1 = byteReader.nextFloat()
        val y0 = byteReader.nextFloat()
        val y1 = byteReader.nextFloat()
        val z0 = byteReader.nextFloat()
        val z1 = byteReader.nextFloat()
        return ZoneMeshData.BoundingBox(
            p0 = Vector3f(x0, y0, z0),
            p1 = Vector3f(x1, y1, z1)
        )
    }
}

/**
 * A mesh name beginning with an underscore marks the mesh for alpha cutoff.
 */
fun ZoneMesh.alphaCutoff(): Boolean = name.value.startsWith("_")
