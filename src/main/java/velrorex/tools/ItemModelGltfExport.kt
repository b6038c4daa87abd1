/*
 * Runs the item model glTF exporter once for a fixed race-gender config, body slot and version
 * string.
 */
package velrorex.tools

import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig

fun main() {

    val raceGenderConfig = RaceGenderConfig.Mithra
    val itemModelSlot = ItemModelSlot.Body
    val version = "0"

    ItemModelGltfExporter(
        raceGenderConfig = raceGenderConfig,
        itemModelSlot = itemModelSlot,
        version = version
    ).apply()
}
