/*
 * Copies one weapon model directory to every other race-gender configuration. The source is
 * serialized once. For each other race, the matching workspace gets a freshly parsed copy. Its
 * weapon mesh is rebound to the joint found in that workspace's previous root. The workspace is
 * then saved, imported and deleted, and its ROM path is collected for the caller.
 */
package velrorex.misc

import velrorex.dat.DatId
import velrorex.dat.DatTree
import velrorex.dat.Directory
import velrorex.dat.EquipmentModelTable
import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
import velrorex.dat.RomPath
import velrorex.datresource.getSkeletonMeshesRecursive
import velrorex.resource.WorkspaceManager

object WeaponCopier {
    fun copy(
        baseRace: RaceGenderConfig,
        itemModelSlot: ItemModelSlot,
        modelId: Int,
        rootDirectory: Directory,
    ): List<RomPath> {
        // Serializing once and parsing per race gives each workspace its own tree instead of
        // shared objects.
        val serialized = rootDirectory.serialize()
        return buildList {
            for (race in RaceGenderConfig.entries.filterNot { it == baseRace }) {
                // Copy meshes to workspace and import into dat
                val itemModelPath = EquipmentModelTable.getItemModelPath(race, itemModelSlot, modelId)
                val workspace = WorkspaceManager.fetchOrCreate(itemModelPath)
                // The previous root must be captured before it is replaced, because adjustJoints
                // reads the joint index from it.
                val originalRoot = workspace.root

                workspace.root = DatTree.parse(serialized)
                adjustJoints(itemModelSlot, workspace.root, originalRoot)

                workspace.saveAndImport()

                // The path is still added after deletion, since workspace.romPath remains readable
                // on the object.
                WorkspaceManager.delete(workspace.romPath)
                add(workspace.romPath)
            }
        }
    }

    private fun adjustJoints(
        itemModelSlot: ItemModelSlot,
        rootDirectory: Directory,
        originalRootDirectory: Directory,
    ) {
        // Only the three weapon slots map to a mesh id; any other slot throws.
        val desiredMeshId = when (itemModelSlot) {
            ItemModelSlot.Main -> DatId("wep0")
            ItemModelSlot.Sub -> DatId("wep1")
            ItemModelSlot.Range -> DatId("wep2")
            else -> error("Unexpected slot: $itemModelSlot")
        }
        // Throws if the previous root has no mesh with this id.
        val joint = determineOriginalJoint(desiredMeshId, originalRootDirectory)

        // Make sure our mesh sees that joint
        val meshes = rootDirectory
            .getSkeletonMeshesRecursive()
            .filter { it.datId == desiredMeshId }

        for (mesh in meshes) {
            // Every matching mesh is bound to that single joint, replacing whatever joint list
            // came with the copy.
            mesh.jointList.jointIndices = listOf(joint)
        }
    }

    private fun determineOriginalJoint(
        desiredMeshId: DatId,
        originalRootDirectory: Directory,
    ): Int {
        // Determine which joint this mesh was meant for
        val sampleMesh = originalRootDirectory
            .getSkeletonMeshesRecursive()
            .find { it.datId == desiredMeshId }
            ?: error("Failed to find a match for $desiredMeshId")

        // Fetch the first joint index of this mesh
        return sampleMesh
            .jointList
            .jointIndices
            .firstOrNull()
            ?: error("Mesh does not use joint-array")
    }
}
