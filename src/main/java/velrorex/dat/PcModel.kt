/*
 * Looks up a race/gender configuration's file-table index through MainDll, then lets
 * WorkspaceManager fetch the root at that index, either as a Directory via fetchOrDefault or as a
 * Workspace via fetchOrCreate.
 */
package velrorex.dat

import velrorex.resource.Workspace
import velrorex.resource.WorkspaceManager

object PcModel {
    fun getRaceGenderIndex(raceGender: RaceGenderConfig): Int {
        return MainDll.getBaseRaceConfigIndex(raceGender)
    }
}

fun WorkspaceManager.fetchOrDefaultRaceGenderRoot(raceGenderConfig: RaceGenderConfig): Directory {
    val fileTableIndex = PcModel.getRaceGenderIndex(raceGenderConfig)
    return fetchOrDefault(fileTableIndex)
}

fun WorkspaceManager.fetchOrCreateRaceGenderRoot(raceGenderConfig: RaceGenderConfig): Workspace {
    val fileTableIndex = PcModel.getRaceGenderIndex(raceGenderConfig)
    return fetchOrCreate(fileTableIndex)
}
