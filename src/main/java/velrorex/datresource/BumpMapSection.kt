/*
 * Parses a bump map section into a BumpMap holding one 8-bit height per pixel, and converts such a
 * map into a normal map. toNormalMap visits every pixel and calls transformCoordinate, which reads
 * the eight neighbours through heightAt, with edges wrapping to the opposite side. It then takes a
 * Sobel-style gradient and packs the normalized vector into an RGB int.
 */
package velrorex.datresource

import kotlin.math.roundToInt
import velrorex.dat.BumpMap
import velrorex.dat.ByteReader
import velrorex.dat.SectionHeader
import velrorex.math.Vector3f

object BumpMapSection {

    /**
     * Fields are read in a fixed order: header, a skipped 32-bit value, 16-bit width and height,
     * two 32-bit words expected to be zero, the name, then the heights.
     */
    fun read(data: ByteArray): BumpMap {
        val bytes = ByteReader(data)
        val sectionHeader = SectionHeader.read(bytes)
        bytes.next32() // unknown
        val width = bytes.next16()
        val height = bytes.next16()
        bytes.expectZero32() // unknown
        bytes.expectZero32() // unknown
        val name = BumpMapName(bytes.nextString(16))
        // One byte per pixel in row-major order, the same layout heightAt indexes.
        val heightMap = bytes.subArray(width * height)
        return BumpMap(sectionHeader.sectionId, name, width, height, heightMap, data)
    }
}

/**
 * Keeps the characters from index 8 on after an 8-character prefix, so the receiver must be 16
 * characters long or the name check fails.
 */
fun String.toBumpMapName(): BumpMapName = BumpMapName("bump    " + this.drop(8))

fun BumpMap.toNormalMap(strength: Float): BumpMapData.NormalMap {
    val normalMapData = IntArray(width * height)
    for (y in 0 until height) {
        for (x in 0 until width) {
            transformCoordinate(strength, width, height, x, y, heightMap, normalMapData)
        }
    }
    return BumpMapData.NormalMap(width, height, normalMapData)
}

private fun transformCoordinate(strength: Float, width: Int, height: Int, x: Int, y: Int, heightMap: ByteArray, normalMap: IntArray) {
    // At x = 0 the left neighbour is width - 1, so the texture tiles.
    val left = if (x == 0) width - 1 else x - 1
    val right = if (x == width - 1) 0 else x + 1
    val up = if (y == 0) height - 1 else y - 1
    val down = if (y == height - 1) 0 else y + 1

    val upLeft = heightAt(heightMap, width, left, up)
    val centerLeft = heightAt(heightMap, width, left, y)
    val bottomLeft = heightAt(heightMap, width, left, down)
    val upRight = heightAt(heightMap, width, right, up)
    val centerRight = heightAt(heightMap, width, right, y)
    val bottomRight = heightAt(heightMap, width, right, down)
    val centerTop = heightAt(heightMap, width, x, up)
    val centerBottom = heightAt(heightMap, width, x, down)

    val dX: Float = upRight + 2.0f * centerRight + bottomRight - (upLeft + 2.0f * centerLeft + bottomLeft)
    val dY: Float = bottomLeft + 2.0f * centerBottom + bottomRight - (upLeft + 2.0f * centerTop + upRight)
    // A larger strength shrinks z, so slopes tilt the normal further.
    val dZ = 1.0f / strength
    val v = Vector3f(dX, dY, dZ).normalizeInPlace()
    val r = ((v.x * 0.5f + 0.5f) * 255.0f).roundToInt()
    val g = ((v.y * 0.5f + 0.5f) * 255.0f).roundToInt()
    // Blue takes z without the x/y bias; a flat pixel gives (128, 128, 255).
    val b = (v.z * 255.0f).roundToInt()
    normalMap[y * width + x] = (r shl 16) + (g shl 8) + b
}

/**
 * Masking the signed byte maps 0xFF to 1.0 instead of a negative value.
 */
private fun heightAt(heightMap: ByteArray, width: Int, x: Int, y: Int): Float = (heightMap[width * y + x].toInt() and 0xFF) / 255.0f
