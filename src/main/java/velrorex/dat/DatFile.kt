package velrorex.dat

class DatFile private constructor(val path: String) {
    companion object {
        fun itemModel(raceGenderConfig: RaceGenderConfig, itemModelSlot: ItemModelSlot, itemModelId: Int) =
                romFile(RomPath.fromItemModel(raceGenderConfig, itemModelSlot, itemModelId))
        fun romFile(romPath: RomPath) = DatFile(romPath.toPath())
    }
}
