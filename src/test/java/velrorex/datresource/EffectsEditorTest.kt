/*
 * Drives the environment and effect routine editors through their Swing controls as a user would,
 * then saves and parses the written DAT to check the values were kept. Each test starts from a
 * fresh sample install and edits ROM/4/127.DAT. The shared helper also checks that the reparsed
 * resource serializes to the same bytes as the edited one, so a field the editor changed but the
 * writer dropped shows up.
 */
package velrorex.datresource

import java.awt.Component
import java.awt.Container
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JScrollPane
import javax.swing.JSpinner
import javax.swing.JTextField
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import velrorex.TestInstall
import velrorex.dat.DatFile
import velrorex.dat.DatId
import velrorex.dat.DatResource
import velrorex.dat.DatTree
import velrorex.dat.EffectRoutine
import velrorex.dat.Environment
import velrorex.dat.getChild
import velrorex.datresource.effectroutine.Effects
import velrorex.gui.resource.EffectRoutineGui
import velrorex.gui.resource.EnvironmentGui
import velrorex.resource.Workspace
import velrorex.resource.WorkspaceManager
import velrorex.gui.all

class EffectsEditorTest {
    /**
     * Reads the resource back by class and id from the ROM file rather than from the workspace, so
     * the check covers what the import actually wrote.
     */
    private fun <T : DatResource> saveAndReadBack(workspace: Workspace, resource: T): T {
        workspace.saveAndImport()
        // Reading from DatFile.romFile after saveAndImport means an unwritten change fails the
        // byte comparison below.
        val saved = DatTree.parse(DatFile.romFile(workspace.romPath)).getChild(resource::class, resource.datId)
        assertArrayEquals(resource.serialize(), saved.serialize())
        return saved
    }

    @Test
    fun environmentEditorChangesAreSaved() {
        TestInstall.use()
        val workspace = WorkspaceManager.fetchOrCreate("ROM/4/127.DAT")
        val environment = workspace.root.getChild(Environment::class, DatId("env0"))
        val controls = EnvironmentGui.make(environment).all()
        // doClick(0) toggles the only checkbox with no press delay; the assertion below expects
        // indoors to end up true.
        controls.filterIsInstance<JCheckBox>().single().doClick(0)
        // Spinners are picked by position, so reordering the editor's controls breaks the indices
        // below.
        val spinners = controls.filterIsInstance<JSpinner>()
        // draw distance, clear color red, model fog far, terrain fog color green, sky radius, spokes, slice 7 height
        listOf(0 to 900.0, 1 to 33, 18 to 777.0, 30 to 44, 34 to 650.0, 35 to 24, 64 to 2.5).forEach { (i, v) -> spinners[i].value = v }

        // Values set as doubles come back as float fields; for example, 900.0 is read as 900f.
        val saved = saveAndReadBack(workspace, environment)
        val lighting = saved.environmentLighting
        assertEquals(listOf(true, 900f, 33, 777f, 44, 650f, 24, 2.5f), listOf(lighting.indoors, saved.drawDistance,
            saved.clearColor.r, lighting.modelLighting.fogEnd, lighting.terrainLighting.fogColor.g, saved.skyBox.radius,
            saved.skyBox.spokes, saved.skyBox.slices[7].elevation))
    }

    @Test
    fun effectRoutineEditorChangesAreSaved() {
        TestInstall.use()
        val workspace = WorkspaceManager.fetchOrCreate("ROM/4/127.DAT")
        val routine = workspace.root.getChild(EffectRoutine::class, DatId("rt00"))
        // The controls are the scroll pane view's direct children in order, so each label is
        // followed by its field.
        val controls = ((EffectRoutineGui.make(routine) as JScrollPane).viewport.view as Container).components.toList()
        // Finds the label naming the effect type, then the first "name:" label after it, and
        // returns the control right after that. For example, "duration" under ParticleGenRoutine
        // is the field after the first "duration:" label that follows the "ParticleGenRoutine"
        // label.
        fun control(type: String, name: String): Component {
            val start = controls.indexOfFirst { (it as? JLabel)?.text == type }
            return controls[(start until controls.size).first { (controls[it] as? JLabel)?.text == "$name:" } + 1]
        }
        (control("ParticleGenRoutine", "duration") as JTextField).text = "99"
        (control("ParticleGenRoutine", "refId") as JTextField).text = "gen9"
        (control("ToggleModelVisibility", "visible") as JCheckBox).doClick(0)
        (control("NotImplementedRoutine", "delay") as JTextField).text = "7"

        val effects = saveAndReadBack(workspace, routine).effects
        val generator = effects.filterIsInstance<Effects.ParticleGenRoutine>().single()
        val unknown = effects.filterIsInstance<Effects.NotImplementedRoutine>().single()
        // The unknown effect's opcode 0x4C must survive the save unchanged.
        assertEquals(listOf(99, DatId("gen9"), true, 7, 0x4C), listOf(generator.duration, generator.refId,
            effects.filterIsInstance<Effects.ToggleModelVisibility>().single().visible, unknown.delay, unknown.opCode))
    }
}
