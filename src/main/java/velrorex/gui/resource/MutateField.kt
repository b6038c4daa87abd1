/*
 * Writes a reflected field on an Effect whenever a text document changes, taking each new value
 * from valueProvider.
 */
package velrorex.gui.resource

import java.lang.reflect.Field
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import velrorex.datresource.effectroutine.Effect

internal class MutateField<T>(
        val field: Field,
        val value: T,
        val effect: Effect,
        val valueProvider: () -> T) : DocumentListener {
    override fun insertUpdate(e: DocumentEvent?) {
        changedUpdate(e)
    }

    override fun removeUpdate(e: DocumentEvent?) {
        changedUpdate(e)
    }

    /**
     * Insert and remove both route here, so every edit calls set with the provider's current
     * result; if the provider or set throws, the field keeps its old value.
     */
    override fun changedUpdate(e: DocumentEvent?) {
        try {
            field.set(effect, valueProvider.invoke())
        }
        catch (ex: Exception) {

        }
    }
}
