package velrorex.datresource.effectroutine

private data class OpCode(
    val opCode: Int,
    val opCodeSize: Int)
