/*
 * Holds fixed lookup tables that pair each weapon type and race/gender configuration with a
 * JointConfig built from two integer values, and answers queries through get. Each weapon has its
 * own private map keyed by RaceGenderConfig. mappings joins those twelve maps under their
 * WeaponType keys, so a lookup is two map reads in a row: first by weapon, then by race/gender.
 * All tables are read-only maps built once, when the object is first used, so no call order is
 * needed.
 */
package velrorex.misc

import velrorex.dat.RaceGenderConfig

object WeaponJointMapping {
    /**
     * Hex literals ignore leading zeros, so TaruF's 0x34 equals TaruM's 0x034. clubMapping repeats
     * these exact pairs, so a change meant for both weapons must be made in both maps.
     */
    private val swordMapping = mapOf(
        RaceGenderConfig.HumeM to JointConfig(0x005, 0x013),
        RaceGenderConfig.HumeF to JointConfig(0x049, 0x04B),
        RaceGenderConfig.ElvaanM to JointConfig(0x04F, 0x05D),
        RaceGenderConfig.ElvaanF to JointConfig(0x021, 0x02F),
        RaceGenderConfig.TaruM to JointConfig(0x034, 0x042),
        RaceGenderConfig.TaruF to JointConfig( 0x34, 0x042),
        RaceGenderConfig.Mithra to JointConfig( 0x54, 0x56),
        RaceGenderConfig.Galka to JointConfig(0x052, 0x060)
    )

    /**
     * In every row the second value is above the first. The gap is 2 for HumeF and Mithra (0x56 to
     * 0x58, 0x61 to 0x63) and 12 or 13 for the other six rows.
     */
    private val daggerMapping = mapOf(
        RaceGenderConfig.HumeM to JointConfig(0x00A, 0x016),
        RaceGenderConfig.HumeF to JointConfig(  0x56, 0x58),
        RaceGenderConfig.ElvaanM to JointConfig(0x054, 0x060),
        RaceGenderConfig.ElvaanF to JointConfig(0x026, 0x033),
        RaceGenderConfig.TaruM to JointConfig(0x039, 0x046),
        RaceGenderConfig.TaruF to JointConfig( 0x39, 0x046),
        RaceGenderConfig.Mithra to JointConfig(  0x61, 0x63),
        RaceGenderConfig.Galka to JointConfig( 0x57, 0x63)
    )

    /**
     * TaruM and TaruF hold identical pairs here, as they do in every table; only the zero padding
     * of the first literal differs.
     */
    private val handToHandMapping = mapOf(
        RaceGenderConfig.HumeM to JointConfig(0x003, 0x018),
        RaceGenderConfig.HumeF to JointConfig(  0x5D, 0x5E),
        RaceGenderConfig.ElvaanM to JointConfig(0x04D, 0x062),
        RaceGenderConfig.ElvaanF to JointConfig(0x01F, 0x034),
        RaceGenderConfig.TaruM to JointConfig(0x032, 0x047),
        RaceGenderConfig.TaruF to JointConfig( 0x32, 0x047),
        RaceGenderConfig.Mithra to JointConfig(  0x68, 0x69),
        RaceGenderConfig.Galka to JointConfig( 0x50, 0x65)
    )

    /**
     * Every row holds two non-negative values, as in the dagger, sword, hand-to-hand, katana and
     * club tables.
     */
    private val axeMapping = mapOf(
        RaceGenderConfig.HumeM to JointConfig(0x006, 0x014),
        RaceGenderConfig.HumeF to JointConfig(  0x5F, 0x60),
        RaceGenderConfig.ElvaanM to JointConfig(0x050, 0x05E),
        RaceGenderConfig.ElvaanF to JointConfig( 0x22, 0x30),
        RaceGenderConfig.TaruM to JointConfig(0x035, 0x043),
        RaceGenderConfig.TaruF to JointConfig( 0x35, 0x043),
        RaceGenderConfig.Mithra to JointConfig(  0x6A, 0x6B),
        RaceGenderConfig.Galka to JointConfig( 0x53, 0x61)
    )

    /**
     * Unlike the other tables whose second values are -1, HumeF and Mithra carry 0x000 here. Any
     * check of the second value against -1 therefore treats these two rows differently from the
     * other six.
     */
    private val greatSwordMapping = mapOf(
        RaceGenderConfig.HumeM to JointConfig(   0x11,   -1),
        RaceGenderConfig.HumeF to JointConfig( 0x47, 0x000),
        RaceGenderConfig.ElvaanM to JointConfig( 0x5B,   -1),
        RaceGenderConfig.ElvaanF to JointConfig( 0x2D,   -1),
        RaceGenderConfig.TaruM to JointConfig(   0x40,   -1),
        RaceGenderConfig.TaruF to JointConfig(   0x40,   -1),
        RaceGenderConfig.Mithra to JointConfig( 0x52, 0x000),
        RaceGenderConfig.Galka to JointConfig(   0x5E,   -1)
    )

    /**
     * Matches staffMapping in every row except Mithra, which is 0x67 here and 0x58 in
     * staffMapping.
     */
    private val greatAxeMapping = mapOf(
        RaceGenderConfig.HumeM to JointConfig(   0x00F,   -1),
        RaceGenderConfig.HumeF to JointConfig( 0x5C,   -1),
        RaceGenderConfig.ElvaanM to JointConfig( 0x59,   -1),
        RaceGenderConfig.ElvaanF to JointConfig( 0x2B,   -1),
        RaceGenderConfig.TaruM to JointConfig(   0x3E,   -1),
        RaceGenderConfig.TaruF to JointConfig(   0x3E,   -1),
        RaceGenderConfig.Mithra to JointConfig(   0x67,    -1),
        RaceGenderConfig.Galka to JointConfig(   0x5C,   -1)
    )

    /**
     * Identical, row for row, to polearmMapping. The two are separate maps, so editing one leaves
     * the other unchanged.
     */
    private val scytheMapping = mapOf(
        RaceGenderConfig.HumeM to JointConfig(   0x00D,   -1),
        RaceGenderConfig.HumeF to JointConfig(    0x4D,   -1),
        RaceGenderConfig.ElvaanM to JointConfig(   0x057,   -1),
        RaceGenderConfig.ElvaanF to JointConfig(   0x029,   -1),
        RaceGenderConfig.TaruM to JointConfig(   0x03C,   -1),
        RaceGenderConfig.TaruF to JointConfig(   0x03C,   -1),
        RaceGenderConfig.Mithra to JointConfig(    0x58,   -1),
        RaceGenderConfig.Galka to JointConfig(    0x5A,   -1)
    )

    /**
     * All eight second values are -1, as in scytheMapping.
     */
    private val polearmMapping = mapOf(
        RaceGenderConfig.HumeM to JointConfig(   0x00D,   -1),
        RaceGenderConfig.HumeF to JointConfig(    0x4D,   -1),
        RaceGenderConfig.ElvaanM to JointConfig(   0x057,   -1),
        RaceGenderConfig.ElvaanF to JointConfig(   0x029,   -1),
        RaceGenderConfig.TaruM to JointConfig(   0x03C,   -1),
        RaceGenderConfig.TaruF to JointConfig(   0x03C,   -1),
        RaceGenderConfig.Mithra to JointConfig(    0x58,   -1),
        RaceGenderConfig.Galka to JointConfig(    0x5A,   -1)
    )

    /**
     * Mithra's first value, 0x58, matches scytheMapping and polearmMapping rather than
     * greatAxeMapping's 0x67.
     */
    private val staffMapping = mapOf(
        RaceGenderConfig.HumeM to JointConfig(   0x00F,   -1),
        RaceGenderConfig.HumeF to JointConfig( 0x5C,   -1),
        RaceGenderConfig.ElvaanM to JointConfig( 0x59,   -1),
        RaceGenderConfig.ElvaanF to JointConfig( 0x2B,   -1),
        RaceGenderConfig.TaruM to JointConfig(   0x3E,   -1),
        RaceGenderConfig.TaruF to JointConfig(   0x3E,   -1),
        RaceGenderConfig.Mithra to JointConfig(    0x58,   -1),
        RaceGenderConfig.Galka to JointConfig( 0x5C,   -1)
    )

    /**
     * Every row holds two non-negative values; for HumeF and Mithra they differ by one (0x53/0x54,
     * 0x5E/0x5F).
     */
    private val katanaMapping = mapOf(
        RaceGenderConfig.HumeM to JointConfig(   0x00B, 0x017),
        RaceGenderConfig.HumeF to JointConfig(  0x53, 0x54),
        RaceGenderConfig.ElvaanM to JointConfig( 0x055, 0x061),
        RaceGenderConfig.ElvaanF to JointConfig( 0x27, 0x031),
        RaceGenderConfig.TaruM to JointConfig(0x03A, 0x044),
        RaceGenderConfig.TaruF to JointConfig( 0x3A, 0x044),
        RaceGenderConfig.Mithra to JointConfig( 0x5E, 0x5F),
        RaceGenderConfig.Galka to JointConfig( 0x58, 0x64)
    )

    /**
     * Every second value is -1, as in the great axe, scythe, polearm and staff tables.
     */
    private val greatKatanaMapping = mapOf(
        RaceGenderConfig.HumeM to JointConfig(   0x008,   -1),
        RaceGenderConfig.HumeF to JointConfig( 0x5A,   -1),
        RaceGenderConfig.ElvaanM to JointConfig( 0x52,   -1),
        RaceGenderConfig.ElvaanF to JointConfig( 0x24,   -1),
        RaceGenderConfig.TaruM to JointConfig(   0x37,   -1),
        RaceGenderConfig.TaruF to JointConfig(   0x37,   -1),
        RaceGenderConfig.Mithra to JointConfig( 0x65,    -1),
        RaceGenderConfig.Galka to JointConfig( 0x55,   -1)
    )
    /**
     * Holds the same numbers as swordMapping in every row; only the literals' padding differs,
     * e.g. ElvaanF 0x21/0x2F here against 0x021/0x02F there.
     */
    private val clubMapping = mapOf(
        RaceGenderConfig.HumeM to JointConfig(0x005, 0x013),
        RaceGenderConfig.HumeF to JointConfig(0x49, 0x04B),
        RaceGenderConfig.ElvaanM to JointConfig(0x04F, 0x05D),
        RaceGenderConfig.ElvaanF to JointConfig(0x21, 0x2F),
        RaceGenderConfig.TaruM to JointConfig(0x034, 0x042),
        RaceGenderConfig.TaruF to JointConfig( 0x34, 0x042),
        RaceGenderConfig.Mithra to JointConfig(0x54, 0x56),
        RaceGenderConfig.Galka to JointConfig(0x52, 0x60)
    )

    /**
     * Public, with one entry for each of the twelve WeaponType constants, so get's outer lookup
     * never misses; a miss can only come from a RaceGenderConfig that is absent from the inner
     * table. Each inner table lists the same eight RaceGenderConfig keys.
     */
    val mappings = mapOf(
        WeaponType.HandToHand to handToHandMapping,
        WeaponType.Dagger to daggerMapping,
        WeaponType.Sword to swordMapping,
        WeaponType.GreatSword to greatSwordMapping,
        WeaponType.Axe to axeMapping,
        WeaponType.GreatAxe to greatAxeMapping,
        WeaponType.Scythe to scytheMapping,
        WeaponType.Polearm to polearmMapping,
        WeaponType.Katana to katanaMapping,
        WeaponType.GreatKatana to greatKatanaMapping,
        WeaponType.Staff to staffMapping,
        WeaponType.Club to clubMapping
    )

    /**
     * Reads the weapon's table and then the race/gender entry. If either read yields null, the
     * elvis operator calls error, which throws IllegalStateException. $type renders the enum
     * constant's name, e.g. "Sword is not mapped for …".
     */
    fun get(raceGenderConfig: RaceGenderConfig, type: WeaponType): JointConfig {
        return mappings[type]?.get(raceGenderConfig) ?: error("$type is not mapped for $raceGenderConfig.")
    }
}
