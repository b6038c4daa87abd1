/*
 * Import settings; the race and id prefix must match the export to locate its files.
 */
package velrorex.tools

import velrorex.dat.DatId
import velrorex.dat.RaceGenderConfig

data class PlayerAnimationImportConfig(
    val race: RaceGenderConfig,
    val animationPath: String,
    val animationId: DatId,
    val animFileName: String,
)
