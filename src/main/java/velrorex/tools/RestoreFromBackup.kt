/*
 * Restores item-model files from their backups for every race-gender, and runMainSub covers both
 * the Main and Sub slots of one model id. Each restore is logged before it runs.
 */
package velrorex.tools

import velrorex.dat.DatFile
import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
import velrorex.dat.restoreFromBackup
import velrorex.misc.Log
import velrorex.misc.LogColor

object RestoreFromBackup {

    fun runMainSub(modelId: Int) {
        run(ItemModelSlot.Main, modelId)
        run(ItemModelSlot.Sub, modelId)
    }

    fun run(itemModelSlot: ItemModelSlot, modelId: Int) {
        RaceGenderConfig.entries.forEach { run(it, itemModelSlot, modelId) }
    }

    fun run(raceGender: RaceGenderConfig, itemModelSlot: ItemModelSlot, modelId: Int) {
        Log.info("Restoring $raceGender-$itemModelSlot-$modelId", LogColor.Green)
        DatFile.itemModel(raceGender, itemModelSlot, modelId).restoreFromBackup()
    }

}

fun main(args: Array<String>) {
    // Expects the model id as the first argument; a missing or non-integer argument throws.
    RestoreFromBackup.runMainSub(args[0].toInt())
}
