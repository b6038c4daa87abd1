package velrorex.misc

/** ANSI colour codes for console lines; the log pane strips them. */
enum class LogColor(val code: String) {
    /**
     * ANSI SGR codes: 0 clears the colour, and 31 to 34 set the foreground.
     */
    Reset("\u001B[0m"),
    Red("\u001B[31m"),
    Green("\u001B[32m"),
    Yellow("\u001B[33m"),
    Blue("\u001B[34m"),
}
