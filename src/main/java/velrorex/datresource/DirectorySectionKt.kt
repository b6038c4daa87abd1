@file:JvmName("DirectorySectionKt")

package velrorex.datresource

import velrorex.dat.DatId
import velrorex.dat.Directory
import velrorex.dat.addChild
import velrorex.dat.getChild

/**
 * Convenience methods for adding and looking up sub-directories of a directory.
 */
fun Directory.addSubDirectory(directoryName: DatId): Directory = addSubDirectory(Directory(directoryName))
fun Directory.addSubDirectory(directory: Directory): Directory {
    addChild(directory)
    return directory
}
fun Directory.getSubDirectory(datId: DatId): Directory = getChild(Directory::class, datId)
