/*
 * Drives the texture and directory editors of the resource GUI without showing a window. It builds
 * their Swing panels, clicks buttons found by walking the component tree, and calls their private
 * file and add handlers through Kotlin reflection. Each test works on a workspace for
 * ROM/4/127.DAT, saves it with saveAndImport, then parses the saved ROM file to check what was
 * written, so the checks cover the path from editor to DAT.
 */
package velrorex.gui.resource

import java.awt.BorderLayout
import java.io.File
import javax.imageio.ImageIO
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import kotlin.reflect.full.declaredFunctions
import kotlin.reflect.jvm.isAccessible
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import velrorex.Environment
import velrorex.TestInstall
import velrorex.dat.DatFile
import velrorex.dat.DatId
import velrorex.dat.DatTree
import velrorex.dat.Texture
import velrorex.dat.getChild
import velrorex.datresource.TextureName
import velrorex.gui.DatNode
import velrorex.resource.TextureIO
import velrorex.resource.WorkspaceManager
import velrorex.gui.all

class TextureGuiTest {
    /**
     * Sample images are read from samples/ under Environment.ffxiDir.
     */
    private fun sample(name: String) = File(Environment.ffxiDir, "samples/$name")

    @Test
    fun replacePreviewSaveAndPublishThenExport() {
        TestInstall.use()
        val workspace = WorkspaceManager.fetchOrCreate("ROM/4/127.DAT")
        val palette = workspace.root.getChild(Texture::class, DatId("tpal"))
        val dxt1 = workspace.root.getChild(Texture::class, DatId("tdx1"))

        // PNG export doubles the alpha, up to opaque (the sample palette's alpha is 0x80)
        Environment.exportPng = true
        // exportPng is a global setting, so it is switched on only around this serialize call and
        // off again before the editor runs.
        val doubled = ImageIO.read(TextureIO.serialize(palette).data.inputStream())
        Environment.exportPng = false
        // ushr 24 takes the alpha byte of the ARGB pixel; 0x80 doubled would be 0x100, so it is
        // capped at 0xFF.
        assertEquals(0xFF, doubled.getRGB(0, 0) ushr 24)

        val panel = TextureGui.make(palette) as JPanel
        // doClick(0) fires the button with no press delay.
        panel.all().filterIsInstance<JButton>().single { it.text == "8x" }.doClick(0)
        // At 8x the preview icon is 32 pixels wide, so the palette texture is 32 / 8 = 4 pixels
        // wide.
        assertEquals(32, ((panel.layout as BorderLayout).getLayoutComponent(BorderLayout.CENTER) as JLabel).icon.iconWidth)

        // Replace, through the editor's own handler of the chosen file
        val processFile = TextureGui::class.declaredFunctions.single { it.name == "processFile" }.apply { isAccessible = true }
        // processFile is private, so it is found by name and made accessible; the first call
        // argument is the TextureGui object as receiver, followed by the file and the target
        // texture.
        for ((texture, file) in listOf(palette to sample("sample.png"), dxt1 to sample("sample_dxt3.dds"))) {
            processFile.call(TextureGui, file, texture)
        }

        // Saves the workspace and writes it to the ROM file that the next line parses.
        workspace.saveAndImport()
        val saved = DatTree.parse(DatFile.romFile(workspace.romPath))

        val png = TextureIO.serialize(saved.getChild(Texture::class, DatId("tpal")))
        val expected = ImageIO.read(sample("sample.png"))
        val exported = ImageIO.read(png.data.inputStream())
        assertEquals("png", png.extension)
        // Compares all 16 pixels row by row, with x = it % 4 and y = it / 4, so the saved palette
        // texture must reproduce the sample PNG exactly.
        assertEquals((0 until 16).map { expected.getRGB(it % 4, it / 4) }, (0 until 16).map { exported.getRGB(it % 4, it / 4) })

        val savedDxt = saved.getChild(Texture::class, DatId("tdx1"))
        assertEquals("Compressed DXT3", describeType(savedDxt))
        val dds = TextureIO.serialize(savedDxt)
        assertEquals("dds", dds.extension)
        val ddsFile = sample("sample_dxt3.dds").readBytes()
        // The serialized DDS may be longer than the sample, so only its first sample-length bytes
        // are compared.
        assertArrayEquals(ddsFile, dds.data.copyOf(ddsFile.size))
    }

    @Test
    fun addTextureToDirectory() {
        TestInstall.use()
        val workspace = WorkspaceManager.fetchOrCreate("ROM/4/127.DAT")
        // Builds a one-level tree of DatNodes with the root's children in the same order, so tree
        // child i matches root child i.
        val rootNode = DatNode(workspace.root, null)
        val node = DefaultMutableTreeNode(rootNode).apply {
            workspace.root.children.forEach { add(DefaultMutableTreeNode(DatNode(it, rootNode))) }
        }
        val context = ResourceGuiContext(JTree(DefaultTreeModel(node)), node, workspace)
        // addCallback is private, so it is called reflectively with DirectoryGui as receiver.
        val addCallback = DirectoryGui::class.declaredFunctions.single { it.name == "addCallback" }.apply { isAccessible = true }

        val texture = TextureIO.deserialize(sample("sample_dxt1.dds"), DatId("new0"), TextureName("added texture   "))
        // A null result means the add went through; adding the same texture again returns a
        // non-null result.
        assertNull(addCallback.call(DirectoryGui, context, workspace.root, texture))
        assertNotNull(addCallback.call(DirectoryGui, context, workspace.root, texture), "same id and type")
        val index = workspace.root.children.indexOf(texture)
        // The tree node at the texture's index in the root must hold that very texture, so the
        // callback also inserted a tree node.
        assertSame(texture, ((node.getChildAt(index) as DefaultMutableTreeNode).userObject as DatNode).resource)

        workspace.saveAndImport()
        val saved = DatTree.parse(DatFile.romFile(workspace.romPath)).getChild(Texture::class, DatId("new0"))
        // The DXT1 sample keeps its compression through save and reparse.
        assertEquals("Compressed DXT1", describeType(saved))
    }
}
