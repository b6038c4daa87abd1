/*
 * Carries one race's target joint, hand and model slot into MogBlade.apply.
 */
package velrorex.mods

import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig

class WeaponModContext(
    val race: RaceGenderConfig,
    val joint: Int,
    val mainHand: Boolean,
    val itemModelSlot: ItemModelSlot)
