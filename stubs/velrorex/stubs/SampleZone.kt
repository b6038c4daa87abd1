/*
 * Builds the sample zone, starting with a name table written directly as ROM/165/84.DAT. It then
 * fills the DATs for zone 1's area, sub-area 300 and bump maps with definitions, meshes, a texture
 * and a height map. Section bodies are laid out by hand in little-endian 0x1000-byte buffers, and
 * section() puts each one behind a 16-byte header. Definitions and meshes then go through
 * encrypted() with ZoneDecrypt's routines. zoneDefinition writes its objects from offset 0x20,
 * then fills the header words from 0x04 to 0x1C with counts and with offsets. Each offset is the
 * buffer position read just before its part is written.
 */
package velrorex.stubs

import java.nio.ByteBuffer
import java.nio.ByteOrder
import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.SectionHeader
import velrorex.dat.SectionType
import velrorex.dat.Texture
import velrorex.dat.UnimplementedResource
import velrorex.dat.ZoneId
import velrorex.dat.addChild
import velrorex.dat.padTo16
import velrorex.datresource.TextureData
import velrorex.datresource.TextureName
import velrorex.datresource.ZoneDecrypt
import velrorex.math.Matrix4f
import velrorex.math.Vector3f

val sampleZoneNames = listOf("none", "Phanauet Channel", "Carpenters' Landing", "Manaclipper")
val sampleZone = ZoneId(1)
const val sampleZoneSubArea = 300
const val sampleZoneTexture = "zone    sample01"

/** One object of a sample zone definition. */
class SampleZoneObject(val name: String, val position: Vector3f, val rotation: Vector3f, val scale: Vector3f, val subArea: Int = 0)

val sampleZoneObjects = listOf(
    SampleZoneObject("sample_box", Vector3f(1f, 2f, 3f), Vector3f(0f, 0.5f, 0f), Vector3f(2f, 2f, 2f)),
    SampleZoneObject("sample_strip", Vector3f(-4f, 0f, 0f), Vector3f(), Vector3f(1f, 1f, 1f)),
    SampleZoneObject("sample_box", Vector3f(0f, 0f, 8f), Vector3f(), Vector3f(1f, 1f, 1f), sampleZoneSubArea),
)

/**
 * Zone names in ROM/165/84.DAT; zone 1 (file-table indices by ZoneIdToResourceId's formulas: 100 + id for the area
 * and sub-area, 39831 + id for the bump maps) with a definition (objects, collision), meshes, a texture, a bump map and a sub-area.
 */
fun SampleInstall.addZoneSamples() {
    addFile("ROM/165/84.DAT", zoneNameTable(sampleZoneNames))

    val quad = listOf(Vector3f(0f, 0f, 0f), Vector3f(1f, 0f, 0f), Vector3f(1f, 0f, 1f), Vector3f(0f, 0f, 1f))
    with(dat(100 + sampleZone.id)) {
        addChild(UnimplementedResource(DatId("zone"), SectionType.S1C_ZoneDef, zoneDefinition("zone", sampleZoneObjects, true)))
        addChild(UnimplementedResource(DatId("box_"), SectionType.S2E_ZoneMesh, zoneMesh("box_", "sample_box", false, quad, listOf(0, 1, 2, 0, 2, 3), swapped = true)))
        addChild(UnimplementedResource(DatId("strp"), SectionType.S2E_ZoneMesh, zoneMesh("strp", "sample_strip", true, quad, listOf(0, 1, 2, 3, 3))))
        addChild(Texture(DatId("tex0"), TextureData.TextureHeader(TextureName(sampleZoneTexture), 2, 2, 1, 32, 0),
            TextureData.ColorTexture(null, ByteArray(16) { if (it % 4 == 1) 0 else -1 })))
    }
    with(dat(100 + sampleZoneSubArea)) {
        val subObjects = listOf(SampleZoneObject("sample_sub", Vector3f(0f, 0f, 8f), Vector3f(), Vector3f(1f, 1f, 1f)))
        addChild(UnimplementedResource(DatId("zone"), SectionType.S1C_ZoneDef, zoneDefinition("zone", subObjects, false)))
        addChild(UnimplementedResource(DatId("sub_"), SectionType.S2E_ZoneMesh, zoneMesh("sub_", "sample_sub", false, quad, listOf(0, 1, 2))))
    }
    dat(39831 + sampleZone.id).addChild(UnimplementedResource(DatId("bump"), SectionType.S5D_BumpMap, bumpMap("bump    " + sampleZoneTexture.drop(8))))
}

private fun buffer() = ByteBuffer.allocate(0x1000).order(ByteOrder.LITTLE_ENDIAN)

private fun ByteBuffer.bytes() = array().copyOf(position())

private fun ByteBuffer.put(v: Vector3f) = putFloat(v.x).putFloat(v.y).putFloat(v.z)

private fun ByteBuffer.putName(name: String) = put(name.padEnd(16).toByteArray(Charsets.ISO_8859_1))

private fun section(id: String, type: SectionType, body: ByteArray): ByteArray {
    val out = ByteArray(16 + body.size.padTo16())
    ByteReader(out).apply { SectionHeader(DatId(id), type, out.size).write(this); write(body) }
    return out
}

/** Sets the length (bytes 0-2) and version (byte 3), then encrypts: the game's cipher steps are their own inverse. */
private fun encrypted(id: String, type: SectionType, body: ByteArray, version: Int, crypt: (ByteArray) -> ByteArray): ByteArray {
    val padded = body.copyOf(body.size.padTo16())
    ByteBuffer.wrap(padded).order(ByteOrder.LITTLE_ENDIAN).putInt(0, padded.size or (version shl 24))
    return crypt(section(id, type, padded))
}

/** The layout [velrorex.dat.dattable.StringTableParser] reads, blocks of 0x40 bytes without a table of contents. */
fun zoneNameTable(names: List<String>): ByteArray {
    val b = ByteBuffer.allocate(0x40 + 0x40 * names.size).order(ByteOrder.LITTLE_ENDIAN)
    b.put("d_msg".toByteArray()).putInt(0x10, b.capacity()).putInt(0x14, 0x40).putInt(0x1C, 0x40).putInt(0x24, names.size)
    names.forEachIndexed { i, name ->
        b.position(0x40 + 0x40 * i)
        b.putInt(1).putInt(12).putInt(0).put(name.toByteArray())
    }
    return b.array().also { for (i in 0x40 until it.size) it[i] = (it[i].toInt() xor 0xFF).toByte() }
}

/**
 * The layout [velrorex.datresource.ZoneMeshSection] reads: one mesh of white vertices facing up. [swapped] sets bytes
 * 6-7 to FF FF, so that the cipher's block swap runs; encrypting swaps first, then runs the XOR stream.
 */
private fun zoneMesh(id: String, name: String, strip: Boolean, positions: List<Vector3f>, indices: List<Int>, swapped: Boolean = false): ByteArray {
    val b = buffer()
    b.putInt(0).put((if (strip) 1 else 0).toByte()).put(0x3C.toByte()).putShort(if (swapped) -1 else 0).putLong(0).putName(name)
    b.putInt(1).put(Vector3f()).put(Vector3f()).putInt(60).putInt(1).put(Vector3f()).put(Vector3f())
    b.putName(sampleZoneTexture).putShort(positions.size.toShort()).putShort(0)
    positions.forEach { b.put(it).put(Vector3f(0f, 1f, 0f)).putInt(-1).putFloat(it.x).putFloat(it.z) }
    b.putShort(indices.size.toShort()).putShort(0)
    indices.forEach { b.putShort(it.toShort()) }
    return encrypted(id, SectionType.S2E_ZoneMesh, b.bytes().let { it.copyOf((it.size + 3) / 4 * 4) }, 5) {
        ZoneDecrypt.xorZoneMesh(ZoneDecrypt.swapZoneMeshBlocks(it))
    }
}

/** The layout [velrorex.datresource.ZoneSectionInstance] reads; with [full], a culling table, a light link, a space tree and collision. */
private fun zoneDefinition(id: String, objects: List<SampleZoneObject>, full: Boolean): ByteArray {
    val b = buffer()
    b.position(0x20)
    objects.forEach {
        b.putName(it.name).put(it.position).put(it.rotation).put(it.scale).putFloat(100f).putFloat(200f).putFloat(300f)
        b.putFloat(0f).putInt(0).putInt(-1).putInt(0).putInt(0).putInt(it.subArea).putInt(-1).putLong(0)
    }
    b.putInt(4, objects.size or (0x5A shl 24))
    if (!full) return encrypted(id, SectionType.S1C_ZoneDef, b.bytes(), 0x1B, ZoneDecrypt::decryptZoneDefinition)

    b.putInt(0x14, b.position()).putInt(0x18, 1).putInt(2).putInt(0).putInt(1)
    b.putInt(0x0C, b.position()).putInt(0x1C, 1).put("lgt0".toByteArray())
    val list = b.position()
    b.putInt(0).putInt(1)
    val leaf = b.position()
    b.put(Vector3f(-5f, -5f, -5f)).put(Vector3f(5f, 5f, 5f)).put(ByteArray(24)).putInt(2).putInt(list)
    b.putInt(0x10, b.position()).put(Vector3f(-9f, -9f, -9f)).put(Vector3f(9f, 9f, 9f)).putInt(leaf).put(ByteArray(28))

    val vertices = b.position()
    listOf(Vector3f(0f, 0f, 0f), Vector3f(1f, 0f, 0f), Vector3f(1f, 0f, 1f), Vector3f(0f, 0f, 1f)).forEach { b.put(it) }
    val normals = b.position()
    b.put(Vector3f(0f, -1f, 0f))
    val triangles = b.position()
    // The second index's flag bit 3 makes the terrain Grass
    listOf(0, 0x8001, 2, 0, 0, 0x8002, 3, 0).forEach { b.putShort(it.toShort()) }
    val mesh = b.position()
    b.putInt(vertices).putInt(normals).putInt(triangles).putShort(2).putShort(0)
    val transform = b.position()
    val toWorld = Matrix4f().translateInPlace(Vector3f(0f, 0f, 5f))
    toWorld.m.forEach { b.putFloat(it) }
    toWorld.invert().m.forEach { b.putFloat(it) }
    b.putInt(-1).putInt(-1).putInt(0).putInt(0).putInt(0).putInt(0)
    val collisionObject = b.position()
    b.putInt(mesh).putInt(transform)
    val group = b.position()
    b.putInt(collisionObject).putInt(0)
    val grid = b.position()
    b.putInt(group)
    b.putInt(0x08, b.position()).putInt(1).putInt(1).putInt(64).putInt(64).putInt(4).putInt(4).putInt(grid)
    return encrypted(id, SectionType.S1C_ZoneDef, b.bytes(), 0x1B, ZoneDecrypt::decryptZoneDefinition)
}

/** The layout [velrorex.datresource.BumpMapSection] reads: a 2x2 height map. */
private fun bumpMap(name: String): ByteArray {
    val b = buffer().putInt(0).putShort(2).putShort(2).putLong(0).putName(name).put(byteArrayOf(0, 100, 50, 0))
    return section("bump", SectionType.S5D_BumpMap, b.bytes())
}
