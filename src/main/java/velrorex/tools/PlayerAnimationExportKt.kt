package velrorex.tools

import velrorex.dat.DatId
import velrorex.dat.RaceGenderConfig

fun main() {
    val config = PlayerAnimationExportConfig(
        race = RaceGenderConfig.Mithra,
        itemModelId = 0,
        faceModelId = 0,
        animationPath = "",
        animationId = DatId("jmp?"),
        animFileName = "anim.gltf",
    )
    PlayerAnimationExport(config).apply()
}
