package velrorex.dat

import velrorex.datresource.DirectorySection
import velrorex.datresource.EndSection
import kotlin.reflect.KClass
import kotlin.reflect.safeCast

/** A directory section; its children always end with an [End], which a new directory gets on creation. */
class Directory(override val datId: DatId) : DatResource {
    /**
     * Starts out holding the closing End, so even an empty directory serializes as a closed list.
     */
    internal val childList = mutableListOf<DatResource>(End(DatId.end))
    val children: List<DatResource> get() = childList

    override val sectionType = SectionType.S01_Directory
    override fun serialize() = DirectorySection.serialize(this)
}

class End(override val datId: DatId) : DatResource {
    override val sectionType = SectionType.S00_End
    override fun serialize() = EndSection.serialize(datId)
}

/** Adds [child] before the closing [End]; an added [End] takes the closing one's place. */
fun <T : DatResource> Directory.addChild(child: T): T {
    // When the list doesn't end with End (e.g. after deleting it), new children are just appended.
    val closed = childList.lastOrNull() is End
    when {
        // Swapping keeps exactly one End at the close rather than adding a second.
        child is End && closed -> childList[childList.lastIndex] = child
        closed -> childList.add(childList.lastIndex, child)
        else -> childList.add(child)
    }
    return child
}

fun <T : DatResource> Directory.getChildren(type: KClass<T>): List<T> = children.filterIsInstance(type.java)

/**
 * Depth-first: each child comes before its own descendants.
 */
fun <T : DatResource> Directory.getChildrenRecursive(type: KClass<T>): List<T> =
    children.flatMap { child ->
        listOfNotNull(type.safeCast(child)) + ((child as? Directory)?.getChildrenRecursive(type) ?: emptyList())
    }

/** The single direct child of [type] with [datId]. */
fun <T : DatResource> Directory.getChild(type: KClass<T>, datId: DatId): T =
    getChildren(type).single { it.datId == datId }

fun Directory.delete(resource: DatResource) {
    childList.remove(resource)
}

fun Directory.deleteRecursive(sectionType: SectionType) {
    // Matches here are removed first, so a removed directory's subtree is never walked.
    childList.removeAll { it.sectionType == sectionType }
    getChildren(Directory::class).forEach { it.deleteRecursive(sectionType) }
}

/** Puts [resource] in place of the direct child of its class and id; false when there is none. */
fun Directory.replace(resource: DatResource): Boolean {
    // Matches on the exact class and id; only the first such child is replaced.
    val index = childList.indexOfFirst { it::class == resource::class && it.datId == resource.datId }
    if (index < 0) return false
    childList[index] = resource
    return true
}

/** Replaces each resource where it is found in the tree; returns the ones not found. */
fun <T : DatResource> Directory.replaceRecursive(resources: List<T>): List<T> =
    resources.filter { resource -> !replaceInTree(resource) }

/**
 * Depth-first and stops at the first replacement, so a resource present twice in the tree is
 * replaced once.
 */
private fun Directory.replaceInTree(resource: DatResource): Boolean =
    replace(resource) || getChildren(Directory::class).any { it.replaceInTree(resource) }
