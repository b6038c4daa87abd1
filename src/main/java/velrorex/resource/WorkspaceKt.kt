@file:JvmName("WorkspaceKt")

package velrorex.resource

import velrorex.dat.Directory
import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
import velrorex.dat.RomPath

fun WorkspaceManager.fetchOrDefault(raceGenderConfig: RaceGenderConfig, itemModelSlot: ItemModelSlot, itemModelId: Int): Directory {
    val path = RomPath.fromItemModel(raceGenderConfig, itemModelSlot, itemModelId)
    return fetchOrDefault(path)
}

fun WorkspaceManager.fetchOrCreate(raceGenderConfig: RaceGenderConfig, itemModelSlot: ItemModelSlot, itemModelId: Int): Workspace {
    val path = RomPath.fromItemModel(raceGenderConfig, itemModelSlot, itemModelId)
    return fetchOrCreate(path)
}
