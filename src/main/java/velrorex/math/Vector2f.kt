/*
 * A mutable two-component float vector whose arithmetic methods return new vectors, while copyFrom
 * and normalizeInPlace overwrite this one.
 */
package velrorex.math

import kotlin.math.sqrt

data class Vector2f(var x: Float = 0.0f, var y: Float = 0.0f) {
  companion object {
    val ZERO = Vector2f(0.0f, 0.0f)
  }
  constructor(other: Vector2f) : this(other.x, other.y)

  /**
   * Overwrites both fields and returns this so that calls can chain.
   */
  fun copyFrom(other: Vector2f): Vector2f {
    x = other.x
    y = other.y
    return this
  }

  fun plus(other: Vector2f) = Vector2f(x + other.x, y + other.y)

  fun minus(other: Vector2f) = Vector2f(x - other.x, y - other.y)

  fun times(value: Float) = Vector2f(x * value, y * value)

  fun times(other: Vector2f) = Vector2f(x * other.x, y * other.y)

  /**
   * Both get and set accept only X and Y, and any other Axis throws IllegalStateException.
   */
  operator fun get(uv: Axis): Float = when (uv) {
    Axis.X -> x
    Axis.Y -> y
    else -> throw IllegalStateException("illegal axis on 2d vector")
  }

  operator fun set(uv: Axis, value: Float) {
    when (uv) {
      Axis.X -> x = value
      Axis.Y -> y = value
      else -> throw IllegalStateException("illegal axis on 2d vector")
    }
  }

  fun scale(scale: Vector2f) = Vector2f(x * scale.x, y * scale.y)

  fun magnitude() = sqrt(x * x + y * y)

  /**
   * Divides each component by the length, so (3, 4) becomes (0.6, 0.8), and a zero vector yields
   * NaN components.
   */
  fun normalizeInPlace(): Vector2f {
    val magnitude = magnitude()

    x /= magnitude
    y /= magnitude

    return this
  }
}
