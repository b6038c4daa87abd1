/*
 * Sealed contract for on-initialize entries: each writes itself and reports its size.
 */
package velrorex.datresource.effectroutine

import velrorex.dat.ByteReader

sealed interface OnInitializeEffect {
    fun write(byteReader: ByteReader)
    fun sizeInBytes(): Int
}
