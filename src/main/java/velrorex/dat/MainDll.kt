package velrorex.dat

import velrorex.Environment
import java.io.File

/** Plainest layout (stand-in): FFXiMain.dll starts with one 32-bit file-table index per [RaceGenderConfig], in enum order. */
object MainDll {
    /**
     * Reads the whole DLL on every call; e.g. Galka (ordinal 7) reads bytes 28 to 31.
     */
    fun getBaseRaceConfigIndex(raceGender: RaceGenderConfig): Int =
        ByteReader(File(Environment.ffxiDir, "FFXiMain.dll").readBytes())
            .apply { position = raceGender.ordinal * 4 }
            .next32()
}
