/*
 * Maps a weapon type and a hand slot to a standard position's index. The Main slot uses the
 * main-hand table and every other slot uses the off-hand table. Only Sword and Scythe are handled,
 * and other weapon types throw IllegalStateException.
 */
package velrorex.datresource

import velrorex.dat.ItemModelSlot
import velrorex.misc.WeaponType

object StandardJointPositions {
    fun get(weaponType: WeaponType, itemModelSlot: ItemModelSlot): Int {
        return when(itemModelSlot) {
            ItemModelSlot.Main -> getMainHandPositions(weaponType)
            else -> getOffHandPositions(weaponType)
        }.index
    }

    private fun getMainHandPositions(weaponType: WeaponType): StandardPosition {
        return when(weaponType) {
            WeaponType.Sword -> StandardPosition.EquippedSwordMain
            WeaponType.Scythe -> StandardPosition.EquippedScythe
            else -> throw IllegalStateException()
        }
    }
    private fun getOffHandPositions(weaponType: WeaponType): StandardPosition {
        return when(weaponType) {
            WeaponType.Sword -> StandardPosition.EquippedSwordSub
            // An off-hand scythe maps to the Root position.
            WeaponType.Scythe -> StandardPosition.Root
            else -> throw IllegalStateException()
        }
    }
}
