package velrorex.gui

import velrorex.dat.DatResource
import velrorex.dat.Directory

/** A resource in a workspace tree, with its parent; [added] marks a resource added since the last save. */
class DatNode(var resource: DatResource, val parent: DatNode?, var added: Boolean = false) {

    /**
     * Null for the root, and when the parent's resource is not a Directory.
     */
    val parentDir: Directory?
        get() = parent?.resource as? Directory

    /** The directories from the root down to this node's parent. */
    fun path(): List<DatResource> = parent?.let { it.path() + it.resource } ?: emptyList()

    /**
     * Clears the mark, so CellRenderer stops showing the node in green.
     */
    fun onSave() {
        added = false
    }

    override fun toString() = "${resource.datId} (${resource.sectionType.displayName()})"
}
