/*
 * Routes printed log strings into whichever Swing text pane is currently active. Callers register
 * provider lambdas, and each String println asks them in order and takes the first non-null pane.
 * The line then has every LogColor code stripped and is appended in a color chosen by its level
 * tag; String lines never reach the wrapped stream.
 */
package velrorex.gui

import java.awt.Color
import java.io.OutputStream
import java.io.PrintStream
import javax.swing.JTextPane
import javax.swing.text.StyleConstants
import velrorex.misc.LogColor

class LogListener(outputStream: OutputStream): PrintStream(outputStream) {

    /**
     * Providers are asked in registration order, and a provider returns null when its pane should
     * not receive output right now.
     */
    private val listeners = ArrayList<() -> JTextPane?>()

    fun register(provider: () -> JTextPane?) {
        listeners.add(provider)
    }


    override fun println(o: Any?) {
        // A String passed as Any is prefixed with [DEBUG] and sent through the String overload, so
        // it ends up painted gray.
        when (o) {
            is String -> println("[DEBUG] $o")
            else -> super.println(o)
        }
    }

    override fun println(x: String?) {
        var textPane : JTextPane? = null
        for (provider in listeners) {
            val result = provider()
            if (result != null) {
                textPane = result
                break
            }
        }
        // With no provider answering, the line is discarded rather than written anywhere.
        if (textPane == null) return
        var cleanString = x ?: return
        if (cleanString.contains("ForkJoin")) return
        LogColor.entries.forEach { color ->
            cleanString = cleanString.replace(color.code, "")
        }
        val doc = textPane.styledDocument
        val style = textPane.addStyle("line", null)
        // The tags are checked in this order, so a line holding both [WARN] and [ERROR] turns
        // yellow; untagged lines keep the pane's default color.
        when {
            cleanString.contains("[WARN]") -> StyleConstants.setForeground(style, Color.YELLOW)
            cleanString.contains("[ERROR]") -> StyleConstants.setForeground(style, Color.RED)
            cleanString.contains("[DEBUG]") -> {
                StyleConstants.setForeground(style, Color(64, 64, 64))
            }
        }
        doc.insertString(doc.length, "$cleanString\n", style)
    }

}
