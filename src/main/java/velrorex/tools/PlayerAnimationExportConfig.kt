/*
 * Settings for one animation export; an empty animationPath means the race-gender root.
 */
package velrorex.tools

import velrorex.dat.DatId
import velrorex.dat.RaceGenderConfig

data class PlayerAnimationExportConfig(
    val race: RaceGenderConfig,
    val itemModelId: Int,
    val faceModelId: Int,
    val animationPath: String,
    val animationId: DatId,
    val animFileName: String,
)
