/*
 * Decodes and encodes little-endian binary data in place over one fixed byte array, with a single
 * cursor shared by reads, writes and alignment. Multi-byte reads and writes are built from
 * single-byte calls, so each advances the cursor by its width, and colors, vectors and names are
 * composed from those. The array never grows, so writes past its end throw.
 */
package velrorex.dat

import velrorex.datresource.TextureName
import velrorex.math.Quaternion
import velrorex.math.Vector2f
import velrorex.math.Vector3f

// Rounds up to the next multiple of 16
fun Int.padTo16(): Int {
    // Adds the gap to the next multiple, taken modulo 16 so aligned values stay put: 20 gives 12
    // and becomes 32, while 32 gives 0.
    return this + (16 - this % 16).rem(16)
}

// Rounds up to the next multiple of n
fun Int.padTo(n: Int): Int {
    return this + (n - this % n).rem(n)
}

/** Reads and writes little-endian values at [position] in [bytes]. */
class ByteReader(val bytes: ByteArray) {
    var position = 0

    /**
     * The property already has a JVM setter named setPosition, so this function needs another JVM
     * name to avoid a clash.
     */
    @JvmName("moveTo")
    fun setPosition(position: Int) {
        this.position = position
    }

    fun hasMore() = position < bytes.size

    /**
     * Masking gives an unsigned 0..255 value.
     */
    fun next8(): Int = bytes[position++].toInt() and 0xFF

    /**
     * Operands run left to right, so the first byte is the low one: bytes 0x34, 0x12 give 0x1234.
     */
    fun next16(): Int = next8() or (next8() shl 8)

    /**
     * Sign-extends the 16 bits, so 0xFFFF becomes -1.
     */
    fun next16Signed(): Int = next16().toShort().toInt()

    fun next32(): Int = next16() or (next16() shl 16)

    fun nextFloat(): Float = Float.fromBits(next32())

    fun nextString(length: Int): String = String(copyAndAdvance(length), Charsets.ISO_8859_1)

    fun nextDatId() = DatId(nextString(4))

    fun nextTextureName() = TextureName(nextString(16))

    fun nextVector2f() = Vector2f(nextFloat(), nextFloat())

    fun nextVector3f() = Vector3f(nextFloat(), nextFloat(), nextFloat())

    fun nextRGBA() = ByteColor(next8(), next8(), next8(), next8())

    fun nextBGRA(): ByteColor {
        val b = next8()
        val g = next8()
        val r = next8()
        return ByteColor(r, g, b, next8())
    }

    fun expectZero32() {
        val value = next32()
        // position - 4 reports where the checked word began.
        check(value == 0) { "Expected zero at ${position - 4}, was $value" }
    }

    /** Copies [size] bytes from [offset] without moving [position]. */
    fun subArray(size: Int, offset: Int = position): ByteArray = bytes.copyOfRange(offset, offset + size)

    fun copyAndAdvance(size: Int): ByteArray = subArray(size).also { position += size }

    /** Copies the bytes from [position] to the end, without moving [position]. */
    fun remaining(): ByteArray = subArray(bytes.size - position)

    fun align0x04() {
        position = position.padTo(4)
    }

    fun align0x10() {
        position = position.padTo16()
    }

    fun write8(value: Int) {
        // Keeps only the low 8 bits of value; the wider writes shift right to emit each next byte.
        bytes[position++] = value.toByte()
    }

    fun write16(value: Int) {
        write8(value)
        write8(value shr 8)
    }

    fun write32(value: Int) {
        write16(value)
        write16(value shr 16)
    }

    fun writeFloat(value: Float) = write32(value.toRawBits())

    fun write(data: ByteArray) {
        data.copyInto(bytes, position)
        position += data.size
    }

    /** Writes each char as one byte. */
    fun write(string: String) = write(string.toByteArray(Charsets.ISO_8859_1))

    fun write(datId: DatId) = write(datId.id)

    fun write(textureName: TextureName) = write(textureName.value)

    fun write(vector: Vector2f) {
        writeFloat(vector.x)
        writeFloat(vector.y)
    }

    fun write(vector: Vector3f) {
        writeFloat(vector.x)
        writeFloat(vector.y)
        writeFloat(vector.z)
    }

    fun write(quaternion: Quaternion) {
        writeFloat(quaternion.x)
        writeFloat(quaternion.y)
        writeFloat(quaternion.z)
        writeFloat(quaternion.w)
    }

    fun write(floats: FloatArray) = floats.forEach { writeFloat(it) }

    /** Mirrors [nextRGBA]. */
    fun write(color: ByteColor) {
        write8(color.r)
        write8(color.g)
        write8(color.b)
        write8(color.a)
    }
}
