/*
 * Sealed contract for on-complete entries: each writes itself and reports its size.
 */
package velrorex.datresource.effectroutine

import velrorex.dat.ByteReader

sealed interface OnCompleteEffect {
    fun write(byteReader: ByteReader)
    fun sizeInBytes(): Int
}
