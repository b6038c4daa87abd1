package velrorex.tools

fun main(args: Array<String>) {
    RestoreFromBackup.runMainSub(args[0].toInt())
}
