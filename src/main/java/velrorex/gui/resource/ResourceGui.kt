/*
 * Chooses the editor component for a loaded resource by its runtime type and passes the shared
 * tree context to the editors that take one.
 */
package velrorex.gui.resource

import javax.swing.JComponent
import javax.swing.JPanel
import velrorex.dat.DatResource
import velrorex.dat.Directory
import velrorex.dat.EffectRoutine
import velrorex.dat.Environment
import velrorex.dat.SkeletonMesh
import velrorex.dat.Texture

object ResourceGui {
    fun make(resource: DatResource, context: ResourceGuiContext) : JComponent {
        // Any unlisted resource type falls through to an empty panel, and only SkeletonMesh and
        // Directory editors receive the context.
        return when (resource) {
            is EffectRoutine -> EffectRoutineGui.make(resource)
            is Texture -> TextureGui.make(resource)
            is Environment -> EnvironmentGui.make(resource)
            is SkeletonMesh -> SkeletonMeshGui.make(resource, context)
            is Directory -> DirectoryGui.make(resource, context)
            else -> JPanel()
        }
    }
}
