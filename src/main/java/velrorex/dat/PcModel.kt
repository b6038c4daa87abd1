package velrorex.dat

object PcModel {
    fun getRaceGenderIndex(raceGender: RaceGenderConfig): Int {
        return MainDll.getBaseRaceConfigIndex(raceGender)
    }
}
