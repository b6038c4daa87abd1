/*
 * Maps a race, equipment slot and model id to a file-table index and back, using per-race,
 * per-slot lists of index ranges. The forward lookup walks one slot's ranges in order. The reverse
 * lookup scans every range of every race and slot.
 */
package velrorex.dat

/**
 * Plainest layout (stand-in): each race's slots take, in enum order, consecutive blocks of [slotSize]
 * file-table indices from [firstIndex]; model id n of a slot is its block's start + n.
 */
object EquipmentModelTable {
    private const val firstIndex = 4600
    private const val slotSize = 0x180

    /**
     * Example: HumeF (ordinal 1) Head (ordinal 1) starts at 4600 + (1 * 9 + 1) * 0x180 = 8440, so
     * its model 5 is index 8445.
     */
    private val tables = RaceGenderConfig.entries.associateWith { race ->
        RaceGenderTable(ItemModelSlot.entries.associateWith { slot ->
            listOf(TableEntry(firstIndex + (race.ordinal * ItemModelSlot.entries.size + slot.ordinal) * slotSize, slotSize))
        })
    }

    fun getItemModelIndex(raceGender: RaceGenderConfig, itemModelSlot: ItemModelSlot, modelId: Int): Int {
        var remaining = modelId
        for (entry in tables.getValue(raceGender).entries.getValue(itemModelSlot)) {
            // An id past one range carries over into the next; with one range per slot, an id of
            // 0x180 or more throws.
            if (remaining < entry.entryCount) return entry.tableOffset + remaining
            remaining -= entry.entryCount
        }
        throw IllegalArgumentException("No $raceGender $itemModelSlot model $modelId")
    }

    fun getItemModelPath(raceGender: RaceGenderConfig, itemModelSlot: ItemModelSlot, modelId: Int): RomPath =
        FileTables.getRequired(getItemModelIndex(raceGender, itemModelSlot, modelId))

    fun pathToModelId(romPath: RomPath): LookupResult? {
        // reverseLookUp throws for paths not in the tables; here that becomes null.
        val index = runCatching { FileTables.reverseLookUp(romPath) }.getOrNull() ?: return null
        for ((race, table) in tables) {
            for ((slot, entries) in table.entries) {
                var modelId = 0
                for (entry in entries) {
                    if (index - entry.tableOffset in 0 until entry.entryCount) {
                        return LookupResult(race, slot, modelId + index - entry.tableOffset)
                    }
                    modelId += entry.entryCount
                }
            }
        }
        return null
    }
}
