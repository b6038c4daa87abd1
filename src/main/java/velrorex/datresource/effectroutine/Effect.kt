/*
 * Routine entries expose a delay, a byte size and their own serialization.
 */
package velrorex.datresource.effectroutine

import velrorex.dat.ByteReader

sealed interface Effect {
    var delay: Int
    fun write(byteReader: ByteReader)
    fun sizeInBytes(): Int
}
