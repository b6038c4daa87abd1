/*
 * Resolves paths under an output folder relative to the working directory and logs each absolute
 * path; makeFile also creates parent folders and an empty file.
 */
package velrorex.resource

import java.io.File
import velrorex.misc.Log
import velrorex.misc.LogColor

object TempFile {
	fun makeFile(path: String): File {
		val f = File("output/$path")
		f.parentFile.mkdirs()
		f.createNewFile()
		Log.info("Working with ${f.absolutePath}", LogColor.Blue)
		return f
	}

	fun getFile(path: String): File {
		// A path already starting with output/ or output\ is used as given, so the prefix is not
		// doubled.
		val f = if (!(path.startsWith("output/") || path.startsWith("output\\"))) {
			File("output/$path")
		} else {
			File(path)
		}
		Log.info("Trying to fetch ${f.absolutePath}", LogColor.Blue)
		return f
	}
}
