/*
 * Pins down the math types' conventions: the order in which Matrix4f's in-place builders compose,
 * the axis order of rotateZYXInPlace, the operand order of quaternion products, inversion and the
 * normal matrix. Positions are compared by distance within 1e-5.
 */
package velrorex.math

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import kotlin.math.PI
import kotlin.math.sqrt

class MathTest {
    private val halfPi = (PI / 2).toFloat()

    private fun assertVec(expected: Vector3f, actual: Vector3f) {
        assertEquals(0f, Vector3f.distance(expected, actual), 1e-5f, "$expected != $actual")
    }

    @Test
    fun trsAppliesScaleThenRotationThenTranslation() {
        val m = Matrix4f().translateInPlace(Vector3f(10f, 0f, 0f)).rotateZYXInPlace(Vector3f(0f, 0f, halfPi))
            .scaleInPlace(Vector3f(2f, 2f, 2f))
        // With w = 1: (1, 0, 0) scaled to (2, 0, 0), turned to (0, 2, 0) and moved to (10, 2, 0);
        // with w = 0 below the translation is skipped.
        assertVec(Vector3f(10f, 2f, 0f), m.transform(Vector3f(1f, 0f, 0f), 1f))
        assertVec(Vector3f(0f, 2f, 0f), m.transform(Vector3f(1f, 0f, 0f), 0f))
        // Translation x in m[12] means the matrix is stored column by column.
        assertEquals(10f, m.m[12])
    }

    @Test
    fun rotateZYXTurnsAboutXFirst() {
        // X by 90: +Y -> +Z; then Y by 90: +Z -> +X
        val m = Matrix4f().rotateZYXInPlace(Vector3f(halfPi, halfPi, 0f))
        assertVec(Vector3f(1f, 0f, 0f), m.transform(Vector3f(0f, 1f, 0f), 1f))
    }

    @Test
    fun quaternionProductAppliesRightOperandFirst() {
        val s = sqrt(0.5f)
        val aboutX = Quaternion(s, 0f, 0f, s)
        val aboutY = Quaternion(0f, s, 0f, s)
        // aboutY times aboutX applies X first: +Y goes to +Z, then Y turns +Z to +X.
        val q = Quaternion.multiplyAndStore(aboutY, aboutX, Quaternion())
        assertVec(Vector3f(1f, 0f, 0f), Matrix4f().rotateInPlace(q).transform(Vector3f(0f, 1f, 0f), 1f))
        // Writes the result into q, which is also the left operand.
        val identity = Quaternion.multiplyAndStore(q, q.invertRotation(), q)
        assertEquals(1f, identity.w, 1e-6f)
        assertEquals(0f, Vector3f(identity.x, identity.y, identity.z).magnitude(), 1e-6f)
    }

    @Test
    fun invertUndoesTransformAndNormalMatrixKeepsNormals() {
        val m = Matrix4f().translateInPlace(Vector3f(1f, 2f, 3f)).rotateXInPlace(0.3f).scaleInPlace(Vector3f(1f, 4f, 1f))
        val p = Vector3f(0.5f, -1f, 2f)
        assertVec(p, m.invert().transform(m.transform(p, 1f), 1f))
        // the plane y = x stays perpendicular to its normal after transform
        val n = m.toNormalMatrix().transform(Vector3f(1f, -1f, 0f))
        val edge = m.transform(Vector3f(1f, 1f, 0f), 0f)
        assertEquals(0f, n.dot(edge), 1e-5f)
    }
}
