package velrorex.dat

import kotlinx.serialization.Serializable

/** IDs always consist of exactly 4 characters. */
@Serializable
data class DatId(val id: String) {

    /**
     * check throws IllegalStateException, so a wrong length fails as a state error rather than an
     * argument error.
     */
    init{
        check(id.length == 4){"ID must consist of 4 characters, was: [$id]"}
    }


    fun isZero():Boolean = id == zero.id

    fun toNullIfZero(): DatId? = if (isZero()) null else this

    /**
     * Reads the last character as hex, so "abc9" plus 1 gives "abca". A sum of 16 or more adds a
     * second character and fails the length check. A non-hex last character throws.
     */
    fun incrementLastDigit(amount:Int = 1): DatId = DatId(id.take(3) + (id.last().digitToInt(16) + amount).toString(16))

    /** An ID ending in '?' is parameterized. */
    fun isParameterized(): Boolean = id.endsWith("?")

    /** Compares this ID to [parameterizedId]; if it is parameterized, only the first 3 characters are compared.
     * @param parameterizedId Parameterized ID to compare */
    fun parameterizedMatch(parameterizedId: DatId) : Boolean {
        return if(!parameterizedId.isParameterized()){
            this.id == parameterizedId.id
        } else {
            // Only the first three characters matter here, so "abc1" matches "abc?".
            this.id.substring(0, 3) == parameterizedId.id.substring(0, 3)
        }
    }

    override fun toString(): String = id

    companion object{
        val end = DatId("end\u0000")
        val zero = DatId("\u0000\u0000\u0000\u0000")
        fun base36ToChar(value: Int): Char = when(value){
            in 0..9 -> (value + 48).toChar()    // From 0-9 into the actual char value
            in 10..< 36 -> (value-10 + 97).toChar() // From a-z into the actual char value
            else -> error("Illegal base36 value: $value")
        }
    }
}
