/*
 * Writes level-tagged lines to System.out, which main redirects to the log panes. Warnings and
 * errors are wrapped in ANSI colour and reset codes. An error's stack trace goes through
 * printStackTrace to System.err, not System.out.
 */
package velrorex.misc

object Log {
    fun info(message: String, color: LogColor? = null) = print("[INFO]", message, color)

    fun warn(message: String) = print("[WARN]", message, LogColor.Yellow)

    fun error(message: String, throwable: Throwable? = null) {
        print("[ERROR]", message, LogColor.Red)
        throwable?.printStackTrace()
    }

    fun debug(message: String) = print("[DEBUG]", message, null)

    private fun print(level: String, message: String, color: LogColor?) {
        val line = "$level $message"
        System.out.println(if (color == null) line else "${color.code}$line${LogColor.Reset.code}")
    }
}
