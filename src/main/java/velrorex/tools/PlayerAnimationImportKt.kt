package velrorex.tools

import velrorex.dat.DatId
import velrorex.dat.RaceGenderConfig

fun main() {
    val config = PlayerAnimationImportConfig(
        race = RaceGenderConfig.Mithra,
        animationPath = "",
        animationId = DatId("jmp?"),
        animFileName = "anim.gltf",
    )
    PlayerAnimationImport(config).apply()
}
