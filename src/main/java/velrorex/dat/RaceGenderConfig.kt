/*
 * Race and gender models; enum order positions entries in EquipmentModelTable and MainDll.
 */
package velrorex.dat

enum class RaceGenderConfig {
    HumeM, HumeF, ElvaanM, ElvaanF, TaruM, TaruF, Mithra, Galka
}
