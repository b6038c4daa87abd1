/*
 * Equipment slots; enum order places each slot's block in EquipmentModelTable.
 */
package velrorex.dat

enum class ItemModelSlot {
    Face, Head, Body, Hands, Legs, Feet, Main, Sub, Range
}
