package velrorex

import java.io.File

/** Test fixture: a fresh sample install in the working directory's `ffxi/`, imported into in place. */
object TestInstall {
    fun use(): File {
        val dir = File("ffxi")
        // workspaces and output are deleted too, so nothing cached by an earlier test leaks into
        // this one.
        listOf(dir, File("workspaces"), File("output")).forEach { it.deleteRecursively() }
        velrorex.stubs.main(arrayOf(dir.path))
        // Imports write back into the fresh install rather than elsewhere.
        Environment.importDestinationDir = dir.path
        return dir
    }
}
