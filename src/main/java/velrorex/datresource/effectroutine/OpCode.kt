/*
 * Internal value pair of an opcode and its opCodeSize, compared by value.
 */
package velrorex.datresource.effectroutine

internal data class OpCode(
    val opCode: Int,
    val opCodeSize: Int)
