/*
 * Tests the DAT core one piece at a time: section headers, hex ids, directory trees, file tables,
 * equipment model lookup, and the backup of overwritten ROM files. Tests that need files build a
 * sample install in a named directory that is wiped first, so each starts from the same base
 * samples.
 */
package velrorex.dat

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import velrorex.Environment
import velrorex.datresource.SoundEffectPointer
import velrorex.datresource.addSubDirectory
import velrorex.stubs.SampleInstall
import velrorex.stubs.addBaseSamples
import java.io.File

class DatCoreTest {
    /**
     * Deletes the directory before building, so files left from an earlier run cannot change the
     * results.
     */
    private fun install(name: String) = SampleInstall(File(name).apply { deleteRecursively() })
        .apply { addBaseSamples() }

    @Test
    fun `section header round trip`() {
        val out = ByteReader(ByteArray(0x30))
        SectionHeader(DatId("abcd"), SectionType.S2B_SkeletonAnimation, 0x30).write(out)
        // A written section header takes exactly 16 bytes.
        assertEquals(0x10, out.position)
        assertEquals(SectionHeader(DatId("abcd"), SectionType.S2B_SkeletonAnimation, 0x30), SectionHeader.read(ByteReader(out.bytes)))
        // A type byte with no known value must read back as Unknown rather than fail.
        out.bytes[4] = 0x7E
        assertEquals(SectionType.Unknown, SectionHeader.read(ByteReader(out.bytes)).sectionType)
    }

    @Test
    fun `ids count up in hex`() {
        // Adding 3 to the last digit 9 gives c, and the call with no count then gives d, so the
        // digit counts in hex.
        assertEquals(DatId("ab0d"), DatId("ab09").incrementLastDigit(3).incrementLastDigit())
    }

    @Test
    fun `a directory tree parses and serializes to the same bytes`() {
        val root = Directory(DatId("root"))
        root.addSubDirectory(DatId("sub0")).addChild(UnimplementedResource(DatId("se01"), SectionType.S3D_SoundEffectPointer, SoundEffectPointer.make("se01", 7)))
        root.addSubDirectory(DatId("sub1"))
        val bytes = root.serialize()
        val parsed = DatTree.parse(bytes)
        assertArrayEquals(bytes, parsed.serialize())
        // The parsed root lists both subdirectories and then an end section, so the end marker
        // appears as a child.
        assertEquals(listOf(SectionType.S01_Directory, SectionType.S01_Directory, SectionType.S00_End), parsed.children.map { it.sectionType })
    }

    @Test
    fun `file tables map indices to ROM paths of each version and back`() {
        install("tables").apply { dat(70000); write() }
        val npcIndex = NpcTable.getNpcModelIndex(0x1F)
        // For an NPC model index, the directory is the index shifted right by 7 and the file is
        // its low 7 bits, in ROM folder 1.
        assertEquals(RomPath(1, npcIndex shr 7, npcIndex and 0x7F), FileTables.get(npcIndex))
        // Worked example: 70000 - 0x10000 = 4464, and 4464 shr 7 = 34; 70000 and 0x7F = 112; this
        // index sits in ROM folder 2.
        assertEquals(RomPath(2, (70000 - 0x10000) shr 7, 70000 and 0x7F), FileTables.getRequired(70000))
        assertEquals(70000, FileTables.reverseLookUp(FileTables.getRequired(70000)))
        // The next NPC index is unmapped and gives null, while a reverse lookup of an unknown path
        // throws instead.
        assertNull(FileTables.get(npcIndex + 1))
        assertThrows<IllegalStateException> { FileTables.reverseLookUp(RomPath(3, 1, 1)) }
    }

    @Test
    fun `equipment models resolve both ways`() {
        install("equipment").write()
        val path = EquipmentModelTable.getItemModelPath(RaceGenderConfig.Galka, ItemModelSlot.Sub, 0x100)
        // Mapping the path back must give the same race, slot and model id. An NPC model's path is
        // not equipment and gives null.
        assertEquals(LookupResult(RaceGenderConfig.Galka, ItemModelSlot.Sub, 0x100), EquipmentModelTable.pathToModelId(path))
        assertNull(EquipmentModelTable.pathToModelId(FileTables.getRequired(NpcTable.getNpcModelIndex(0x1F))))
    }

    @Test
    fun `the original is backed up once and restored`() {
        install("backup").write()
        // Imports target the install itself, so the writes below act on its ROM file and its
        // backup.
        Environment.importDestinationDir = Environment.ffxiDir
        val file = DatFile.romFile(RomPath.fromString("ROM/4/127.DAT"))
        val original = file.readBytes()
        // The file is written twice. If the second write also made a backup, restoring would give
        // back byteArrayOf(1) instead of the original.
        file.writeBytes(byteArrayOf(1))
        file.writeBytes(byteArrayOf(2))
        assertArrayEquals(byteArrayOf(2), file.readBytes())
        file.restoreFromBackup()
        assertArrayEquals(original, file.readBytes())
    }
}
