/*
 * Lays out one grid row per effect in an EffectRoutine, finding the fields by reflection and
 * picking an editor by field type. Int, float and DatId fields get formatted text fields that pass
 * a parse lambda to MutateField. Boolean fields get a checkbox that writes back through Field.set,
 * and other types are shown read-only.
 */
package velrorex.gui.resource

import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.lang.reflect.Field
import java.text.ParseException
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JFormattedTextField
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import kotlin.reflect.full.cast
import velrorex.dat.DatId
import velrorex.dat.EffectRoutine
import velrorex.datresource.effectroutine.Effect
import velrorex.gui.getMonospaceFont

object EffectRoutineGui {
    fun make(effectRoutine: EffectRoutine): JComponent {
        val panel = JPanel(GridBagLayout())

        val gbc = GridBagConstraints()
        gbc.anchor = GridBagConstraints.WEST
        gbc.insets = Insets(6, 10, 0, 0)

        for (effect in effectRoutine.effects) {
            // gridy starts as GridBagConstraints.RELATIVE (-1), so the first increment puts the
            // first effect on row 0. The type name goes in column 0, then label/value pairs take
            // columns 1-2, 3-4 and so on.
            gbc.gridy++
            gbc.gridx = 0

            val typeLabel = JLabel(effect::class.simpleName).apply { preferredSize = Dimension(180, 20) }
            panel.add(typeLabel, gbc)
            gbc.gridx++

            for (field in effect::class.java.declaredFields) {
                // Skip the raw body and the unknown ("unk*") fields
                if (field.name == "body" || field.name.startsWith("unk")) continue

                // If access can't be granted, trySetAccessible returns false and the get below
                // throws IllegalAccessException.
                field.trySetAccessible()
                val value = field.get(effect)

                // opCode is shown read-only in upper-case hex, so a value of 26 reads as 1A.
                val label = JLabel(field.name + ":")
                panel.add(label, gbc)
                gbc.gridx++

                val valueField: JComponent =
                    if (field.name == "opCode") {
                        // Show opcode in hexadecimal
                        JLabel((value as Int).toString(16).uppercase())
                    } else if (field.type == Int::class.java) {
                        // Int::class.java is the primitive int class, so boxed Integer fields skip
                        // this branch and fall through to the read-only label.
                        intField(field, value as Int, effect)
                    } else if (field.type == Boolean::class.java) {
                        booleanField(field, value as Boolean, effect)
                    } else if (field.type == Float::class.java) {
                        floatField(field, value as Float, effect)
                    } else if (field.type == DatId::class.java) {
                        datIdField(field, DatId::class.cast(value), effect)
                    } else {
                        JLabel(value.toString())
                    }

                panel.add(valueField, gbc)
                gbc.gridx++
            }
        }

        gbc.gridx = 0
        gbc.gridy++
        gbc.weighty = 1.0
        // This filler takes the spare height with weighty 1.0, which keeps the effect rows at the
        // top.
        panel.add(JPanel(), gbc)

        val mono = getMonospaceFont()
        // Runs after every row is added, so all labels and editors in the grid get the monospace
        // font.
        for (comp in panel.components) {
            comp.font = mono
        }

        val pane = JScrollPane(panel)
        pane.border = null
        return pane
    }

    private fun intField(field: Field, value: Int, effect: Effect): JComponent {
        // The initial Int 0 sets the formatter type. Text and commitEdit are set before the
        // listener is attached, so this setup doesn't trigger it.
        val textField = JFormattedTextField(0)
        textField.text = value.toString()
        textField.commitEdit()

        // On focus loss, parseable text is committed and any other text reverts to the last
        // committed value.
        textField.focusLostBehavior = JFormattedTextField.COMMIT_OR_REVERT

        textField.document.addDocumentListener(MutateField(field, value, effect) { textField.text.toInt() })

        return textField
    }

    private fun booleanField(field: Field, value: Boolean, effect: Effect): JComponent {
        val checkbox = JCheckBox()
        checkbox.isSelected = value
        checkbox.addActionListener { field[effect] = checkbox.isSelected }

        return checkbox
    }

    private fun floatField(field: Field, value: Float, effect: Effect): JComponent {
        val textField = JFormattedTextField(1)
        textField.text = value.toString()
        textField.commitEdit()

        textField.focusLostBehavior = JFormattedTextField.COMMIT_OR_REVERT

        textField.document.addDocumentListener(MutateField(field, value, effect) { textField.text.toFloat() })

        return textField
    }

    private fun datIdField(field: Field, value: DatId, effect: Effect): JComponent {
        val textField = JFormattedTextField(object : JFormattedTextField.AbstractFormatter() {
            override fun stringToValue(text: String?): DatId {
                // Only exactly four characters parse; null or any other length throws
                // ParseException, so the text reverts on focus loss.
                if (text == null) throw ParseException("", 0)
                if (text.length != 4) throw ParseException("", 0)
                return DatId(text)
            }

            override fun valueToString(value: Any?): String {
                if (value !is DatId) throw ParseException("", 0)
                return value.id
            }
        })

        textField.text = value.id
        // Throws ParseException here if value.id isn't four characters long.
        textField.commitEdit()

        textField.focusLostBehavior = JFormattedTextField.COMMIT_OR_REVERT

        textField.document.addDocumentListener(MutateField(field, value, effect) { DatId(textField.text) })

        return textField
    }
}
