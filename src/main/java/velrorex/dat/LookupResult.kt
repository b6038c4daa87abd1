/*
 * Groups a race-gender config, item model slot and integer model id into one value.
 */
package velrorex.dat

data class LookupResult(
    val raceGender: RaceGenderConfig,
    val itemModelSlot: ItemModelSlot,
    val modelId: Int
)
