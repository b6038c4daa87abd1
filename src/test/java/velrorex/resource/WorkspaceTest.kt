/*
 * Tests WorkspaceManager workspaces over ROM/4/127.DAT and an NPC DAT: creating them, reading
 * their resource tree, saving and publishing edits, reverting or removing resources, and deleting
 * a workspace. A final test restores item DATs from backup. A workspace copies a game DAT under
 * workspaces/ and exposes it as a parsed root. saveAndImport writes that root to the workspace and
 * to the game file, whose .bak still holds the original after later saves. The @BeforeEach method
 * installs the test data before every test.
 */
package velrorex.resource

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import velrorex.TestInstall
import velrorex.dat.DatFile
import velrorex.dat.DatId
import velrorex.dat.DatResource
import velrorex.dat.DatTree
import velrorex.dat.ItemModelSlot
import velrorex.dat.NpcTable
import velrorex.dat.RaceGenderConfig
import velrorex.dat.RomPath
import velrorex.dat.Texture
import velrorex.dat.delete
import velrorex.dat.getChild
import velrorex.dat.getChildrenRecursive
import velrorex.dat.readBytes
import velrorex.dat.replace
import velrorex.dat.writeBytes
import velrorex.datresource.TextureData
import velrorex.datresource.addSubDirectory
import velrorex.datresource.getSubDirectory
import velrorex.datresource.textures
import velrorex.tools.RestoreFromBackup
import java.io.File

class WorkspaceTest {
    private val path = RomPath.fromString("ROM/4/127.DAT")
    /**
     * A getter, so each use builds the DatFile anew from path.
     */
    private val datFile get() = DatFile.romFile(path)

    @BeforeEach
    fun install() {
        TestInstall.use()
    }

    @Test
    fun `creates workspaces from a ROM path and from an NPC id`() {
        // The path is given in lower case, yet romPath must come back as the canonical
        // ROM/4/127.DAT.
        val byPath = WorkspaceManager.fetchOrCreate(RomPath.fromString("rom/4/127.dat"))
        // The id 1f is parsed as hex, 0x1F, and mapped to its NPC model's ROM path.
        val byNpc = WorkspaceManager.fetchOrCreate(NpcTable.getNpcModelIndex("1f".toInt(0x10)))
        assertArrayEquals(datFile.readBytes(), File("workspaces/ROM/4/127.DAT").readBytes())
        assertEquals(path, byPath.romPath)
        assertEquals(0x1F, NpcTable.reverseLookUp(byNpc.romPath))
        assertArrayEquals(DatFile.romFile(byNpc.romPath).readBytes(), byNpc.workspaceFile.readBytes())
    }

    @Test
    fun `a workspace's tree shows the DAT's resources`() {
        val root = WorkspaceManager.fetchOrCreate(path).root
        val tree = root.getChildrenRecursive(DatResource::class).map { "${it.datId}:${it.sectionType}" }
        // Entries read datId:sectionType; the end marker's id ends in a NUL character.
        assertTrue(tree.containsAll(listOf("tex0:S20_Texture", "sub0:S01_Directory", "end\u0000:S00_End")))
        // sub0 holds a texture and its own end marker.
        assertEquals(listOf("tex0", "end\u0000"), root.getSubDirectory(DatId("sub0")).children.map { it.datId.id })
    }

    @Test
    fun `save and publish writes the edited tree to the workspace and the game folder`() {
        val original = datFile.readBytes()
        val workspace = WorkspaceManager.fetchOrCreate(path)
        workspace.root.addSubDirectory(DatId("new0"))
        // Two saves in a row: the .bak checked last must still hold the file as it was before the
        // first save.
        workspace.saveAndImport()
        workspace.root.delete(workspace.root.getSubDirectory(DatId("sub0")))
        workspace.saveAndImport()
        val edited = workspace.root.serialize()
        // The workspace returned by fetch serializes to the same bytes as the edited root.
        assertArrayEquals(edited, WorkspaceManager.fetch(path)!!.root.serialize())
        assertArrayEquals(edited, datFile.readBytes())
        assertArrayEquals(original, File("ffxi/ROM/4/127.DAT.bak").readBytes())
    }

    @Test
    fun `revert, restore from FFXI and remove a resource`() {
        val root = WorkspaceManager.fetchOrCreate(path).root
        val texture = root.getChild(Texture::class, DatId("tex0"))
        // The edit swaps tex0 for a texture with the same id and header but 16 zero bytes of color
        // data.
        val edit = { root.replace(Texture(texture.datId, texture.header, TextureData.ColorTexture(null, ByteArray(16)))) }

        edit()
        // Revert: the copy from fetch still has the saved tex0, so replacing with it undoes the
        // unsaved edit byte for byte.
        root.replace(WorkspaceManager.fetch(path)!!.root.getChild(Texture::class, DatId("tex0")))
        assertArrayEquals(datFile.readBytes(), root.serialize())

        edit()
        // Restore from the game: this takes tex0 from a fresh parse of the game file instead.
        root.replace(DatTree.parse(DatFile.romFile(path)).getChild(Texture::class, DatId("tex0")))
        assertArrayEquals(datFile.readBytes(), root.serialize())

        root.delete(root.getChild(Texture::class, DatId("tex0")))
        assertTrue(root.textures.none { it.datId == DatId("tex0") })
    }

    @Test
    fun `deletes a workspace`() {
        val workspace = WorkspaceManager.fetchOrCreate(path)
        // Deleting by path affects a workspace obtained earlier: its file on disk is removed.
        WorkspaceManager.delete(path)
        assertFalse(workspace.workspaceFile.exists())
        assertNull(WorkspaceManager.fetch(path))
    }

    @Test
    fun `restores the Main and Sub models of every race from backup`() {
        // Item model 0x100 in the Main and Sub slots of every race.
        val files = RaceGenderConfig.entries.flatMap { race ->
            listOf(ItemModelSlot.Main, ItemModelSlot.Sub).map { DatFile.itemModel(race, it, 0x100) }
        }
        val originals = files.map { it.readBytes().toList() }
        // Overwrites each file with 16 zero bytes, so only the restore can bring back the original
        // bytes.
        files.forEach { it.writeBytes(ByteArray(16)) }
        RestoreFromBackup.runMainSub(0x100)
        // Compared as byte lists, file by file in the same race and slot order.
        assertEquals(originals, files.map { it.readBytes().toList() })
    }
}
