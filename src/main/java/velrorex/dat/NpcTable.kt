package velrorex.dat

object NpcTable {
    /**
     * Returns the file table index of the specified NPC
     */
    fun getNpcModelIndex(modelId: Int): Int {
        // FIXME: Can we get the npc model start index programmatically? This approach seems finicky.
        return when {
            // Indices encompass 0 - 1500
            modelId < 1500 -> {
                1300 + modelId
            }
            // Example: modelId 1500 maps to 50295 + 1500 = 51795.
            modelId < 3000 -> {
                50295 + modelId
            }
            modelId < 3193 -> {
                96907 + modelId
            }
            else -> {
                98546 + modelId
            }
        }
    }

    /**
     * Brute-force scan of ids 0 until 3328; the mapped ranges don't overlap, so the first match is
     * the only one.
     */
    fun reverseLookUp(fileTableIndex: Int): Int {
        for(i in 0 until 3328) {
            val index = getNpcModelIndex(i)
            if(index == fileTableIndex) {
                return i
            }
        }

        // Thrown for any index outside the scanned ids' ranges.
        throw IllegalStateException("Failed to find NPC Model ID for $fileTableIndex")
    }

    fun reverseLookUp(romPath: RomPath): Int {
        val fileTableIndex = FileTables.reverseLookUp(romPath)
        return reverseLookUp(fileTableIndex)
    }
}
