/*
 * Serializes a directory as a 32-byte header followed by every child's serialized bytes in child
 * order, and provides helpers that add and fetch child directories.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.Directory
import velrorex.dat.End
import velrorex.dat.SectionHeader
import velrorex.dat.SectionType
import velrorex.dat.addChild
import velrorex.dat.getChild

object DirectorySection {

    fun serialize(directory: Directory): ByteArray {
        // The children must end with an End section; an empty children list makes last() throw
        // instead.
        check(directory.children.last() is End) { "Directory's last child isn't an [End] section" }

        val localBytes = ByteReader(ByteArray(32))
                .apply { SectionHeader(directory.datId, SectionType.S01_Directory, 32).write(this) }
                .bytes

        val childrenData = directory.children.map {
            it.serialize()
        }

        // Sized exactly for the header plus all children, so the sequential writes fill it with no
        // gap.
        val buffer = ByteArray(localBytes.size + childrenData.sumBy { it.size })
        val writer = ByteReader(buffer)
        writer.write(localBytes)
        childrenData.forEach {
            writer.write(it)
        }

        return buffer
    }
}

/**
 * Convenience methods for adding and looking up sub-directories of a directory.
 */
fun Directory.addSubDirectory(directoryName: DatId): Directory = addSubDirectory(Directory(directoryName))
/**
 * Returns the added directory so the caller can keep working on the new child.
 */
fun Directory.addSubDirectory(directory: Directory): Directory {
    addChild(directory)
    return directory
}
fun Directory.getSubDirectory(datId: DatId): Directory = getChild(Directory::class, datId)
