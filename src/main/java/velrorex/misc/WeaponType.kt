/*
 * Lists the twelve weapon categories that key WeaponJointMapping.mappings.
 */
package velrorex.misc

enum class WeaponType {
    HandToHand, Dagger, Sword, GreatSword, Axe, GreatAxe, Scythe, Polearm, Katana, GreatKatana, Staff, Club
}
