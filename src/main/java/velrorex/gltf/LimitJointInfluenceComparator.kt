package velrorex.gltf

class LimitJointInfluenceComparator<T> : Comparator<T> {

  // Orders pairs by their second (Float) value, highest first
  override fun compare(a: T, b: T): Int {
    // Arguments swapped to sort highest first; null influences sort last, and non-Pairs throw.
    val (_, influence1) = b as Pair<*, *>
    val (_, influence2) = a as Pair<*, *>
    return compareValues(influence1 as Float?, influence2 as Float?)
  }
}
