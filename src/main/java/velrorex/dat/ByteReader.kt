package velrorex.dat

// Rounds up to the next multiple of 16
fun Int.padTo16(): Int {
    return this + (16 - this % 16).rem(16)
}

// Rounds up to the next multiple of n
fun Int.padTo(n: Int): Int {
    return this + (n - this % n).rem(n)
}
