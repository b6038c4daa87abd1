/*
 * Builds a Swing editor for an Environment resource as a single GridBagLayout column. The column
 * stacks general settings, then model lighting, terrain lighting and the sky box, each under a
 * heading label. Every control starts from the resource's current value and writes straight back
 * to it from its own listener, so edits change the live Environment, LightConfig and sky box slice
 * objects as they happen. Model and terrain lighting share one row builder that is handed a
 * different LightConfig, and colors are edited through ColorInput components placed in the grid.
 */
package velrorex.gui.resource

import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel
import velrorex.dat.Environment
import velrorex.datresource.EnvironmentData

/**
 * Holds no state; each make call builds a new component tree bound to the given environment.
 */
object EnvironmentGui {
    fun make(environment: Environment) : JComponent {
        val panel = JPanel(GridBagLayout())
        // One GridBagConstraints is reused for every add, and GridBagLayout copies the constraints
        // when a component is added, so raising gridy afterwards only affects later rows.
        val gbc = GridBagConstraints()
        gbc.anchor = GridBagConstraints.WEST
        gbc.insets = Insets(4,4,0,0)

        gbc.gridy = 0
        panel.add(makeMiscSettingsPanel(environment), gbc)

        gbc.gridy++
        panel.add(JLabel("<html><h2>&#9432;Model Lighting</h2></html>").apply {
            // The tooltip is display text only; nothing in this file applies these formulas or the
            // day-cycle weights.
            toolTipText = "Implementation details:\n" +
                    "* Ambient/Diffuse color: if all 3 RGB components are below 204 (after applying relevant multipliers), a bias is applied:\n" +
                    "    : (r*1.4, g*1.36, b*1.45)\n" +
                    "* Indoor zones don't have \"sun\" or \"moon\". The sunlight field is used for diffuse color, and the moonlight field is used for diffuse direction.\n" +
                    "    : (x = r/128f, y = g/128f, z = b/128f)\n" +
                    "* Outdoor zone sun/moon intensity (linearly interpolated between):\n" +
                    "    * 0.0*Sun, 1.0*Moon at 00:00\n" +
                    "    * 0.5*Sun, 0.5*Moon at 06:00\n" +
                    "    * 1.0*Sun, 0.0*Moon at 12:00\n" +
                    "    * 0.5*Sun, 0.5*Moon at 18:00\n" +
                    "    * Shadow direction is decided by whichever is more intense (ie, changes at 06:00 and 18:00)"
        }, gbc)

        gbc.gridy++
        panel.add(makeLightingPanel(environment, environment.environmentLighting.modelLighting), gbc)

        gbc.gridy++
        panel.add(JLabel("<html><h2>&#9432;Terrain Lighting</h2></html>").apply {
            toolTipText = "See above - same implementation details apply."
        }, gbc)

        gbc.gridy++
        panel.add(makeLightingPanel(environment, environment.environmentLighting.terrainLighting), gbc)

        gbc.gridy++
        panel.add(JLabel("<html><h2>Sky Box</h2></html>"), gbc)

        gbc.gridy++
        panel.add(makeSkyboxPanel(environment), gbc)

        return panel
    }

    /**
     * Lays out label and control pairs, with labels in column 0 and controls in column 1, one pair
     * per row.
     */
    private fun makeMiscSettingsPanel(environment: Environment) : JComponent {
        val panel = JPanel(GridBagLayout())
        panel.alignmentX = Component.LEFT_ALIGNMENT
        val gbc = GridBagConstraints()
        gbc.anchor = GridBagConstraints.WEST
        gbc.insets = Insets(0,0,4,8)

        gbc.gridy = 0
        gbc.gridx = 0
        panel.add(JLabel("Indoor Environment:"), gbc)

        gbc.gridx++
        val indoorCheckbox = JCheckBox().apply {
            // Selection is set before the listener is attached, and setting isSelected in code
            // does not fire action events, so only user clicks write back.
            isSelected = environment.environmentLighting.indoors
            addActionListener {
                environment.environmentLighting.indoors = isSelected
            }
        }
        panel.add(indoorCheckbox, gbc)

        gbc.gridy++
        gbc.gridx = 0
        panel.add(JLabel("Draw Distance:"), gbc)

        gbc.gridx = 1
        // Because the initial value is a Double, the model keeps producing Double values, which
        // the cast in the listener relies on. The model constructor throws
        // IllegalArgumentException if the stored draw distance lies outside 0 to 10000, so make
        // fails for such resources.
        val drawDistance = JSpinner(SpinnerNumberModel(environment.drawDistance.toDouble(), 0.0, 10000.0, 1)).apply {
            addChangeListener {
                // The double is narrowed to Float on every spinner step, for example 250.0 is
                // stored as 250.0f.
                environment.drawDistance = (value as Double).toFloat()
            }
        }
        panel.add(drawDistance, gbc)

        gbc.gridy++
        gbc.gridx = 0
        panel.add(JLabel("Clear Color:"), gbc)

        gbc.gridx = 1
        val clearColor = ColorInput(environment.clearColor, false).getComponent()
        panel.add(clearColor, gbc)

        return panel
    }

    /**
     * All writes go to lightConfig, so the same rows edit either model or terrain lighting
     * depending on which config the caller passes.
     */
    private fun makeLightingPanel(environment: Environment, lightConfig: EnvironmentData.LightConfig) : JComponent {
        val panel = JPanel(GridBagLayout())
        val gbc = GridBagConstraints()
        gbc.anchor = GridBagConstraints.WEST
        gbc.insets = Insets(0,0,4,8)

        gbc.gridy = 0
        gbc.gridx = 0
        panel.add(JLabel("Sun/Moon Multiplier:"), gbc)

        gbc.gridx = 1
        // Range 0 to 10 in steps of 0.01; a stored multiplier outside that range makes the model
        // constructor throw.
        val diffuseMultiplier = JSpinner(SpinnerNumberModel(lightConfig.diffuseMultiplier.toDouble(), 0.0, 10.0, 0.01)).apply {
            addChangeListener {
                lightConfig.diffuseMultiplier = (value as Double).toFloat()
            }
        }
        panel.add(diffuseMultiplier, gbc)

        gbc.gridy++
        gbc.gridx = 0
        panel.add(JLabel("Sunlight Color:"), gbc)

        gbc.gridx = 1
        val sunlight = ColorInput(lightConfig.sunLightColor, false).getComponent()
        panel.add(sunlight, gbc)

        gbc.gridy++
        gbc.gridx = 0
        panel.add(JLabel("Moonlight Color:"), gbc)

        gbc.gridx = 1
        val moonlight = ColorInput(lightConfig.moonLightColor, false).getComponent()
        panel.add(moonlight, gbc)

        gbc.gridy++
        gbc.gridx = 0
        panel.add(JLabel("Ambient Color:"), gbc)

        gbc.gridx = 1
        val ambientColor = ColorInput(lightConfig.ambientColor, false).getComponent()
        panel.add(ambientColor, gbc)

        gbc.gridy++
        gbc.gridx = 0
        panel.add(JLabel("Fog Color:"), gbc)

        gbc.gridx = 1
        val fogColor = ColorInput(lightConfig.fogColor, false).getComponent()
        panel.add(fogColor, gbc)

        gbc.gridy++
        gbc.gridx = 0
        panel.add(JLabel("Fog Near:"), gbc)

        gbc.gridx = 1
        // Near and far fog are independent spinners over 0 to 100000, and nothing here keeps
        // fogStart below fogEnd.
        val fogStart = JSpinner(SpinnerNumberModel(lightConfig.fogStart.toDouble(), 0.0, 100000.0, 10)).apply {
            addChangeListener {
                lightConfig.fogStart = (value as Double).toFloat()
            }
        }
        panel.add(fogStart, gbc)

        gbc.gridy++
        gbc.gridx = 0
        panel.add(JLabel("Fog Far:"), gbc)

        gbc.gridx = 1
        val fogEnd = JSpinner(SpinnerNumberModel(lightConfig.fogEnd.toDouble(), 0.0, 100000.0, 1)).apply {
            addChangeListener {
                lightConfig.fogEnd = (value as Double).toFloat()
            }
        }
        panel.add(fogEnd, gbc)

        return panel
    }

    private fun makeSkyboxPanel(environment: Environment) : JComponent {
        val panel = JPanel(GridBagLayout())
        val gbc = GridBagConstraints()
        gbc.anchor = GridBagConstraints.WEST
        gbc.insets = Insets(0,0,4,8)

        gbc.gridy = 0
        gbc.gridx = 0
        panel.add(JLabel("Radius:"), gbc)

        gbc.gridx = 1
        val radius = JSpinner(SpinnerNumberModel(environment.skyBox.radius.toDouble(), 0.0, 100000.0, 10)).apply {
            addChangeListener {
                environment.skyBox.radius = (value as Double).toFloat()
            }
        }
        panel.add(radius, gbc)

        gbc.gridy++
        gbc.gridx = 0
        panel.add(JLabel("Spokes:"), gbc)

        gbc.gridx = 1
        // An all-Int model, so value is an Integer and the cast to Int holds. A stored spoke count
        // below 4 or above 100 makes the model constructor throw.
        val spokes = JSpinner(SpinnerNumberModel(environment.skyBox.spokes, 4, 100, 1)).apply {
            addChangeListener {
                environment.skyBox.spokes = value as Int
            }
        }
        panel.add(spokes, gbc)

        // Slice rows drop the bottom inset so they pack tighter than the rows above.
        gbc.insets = Insets(0,0,0,8)
        // One row per slice that already exists; this panel cannot add or remove slices, and an
        // empty list leaves only the radius and spokes rows.
        for (i in 0 until environment.skyBox.slices.size) {
            // Each iteration captures its own slice, so every row's listeners write only to that
            // slice.
            val slice = environment.skyBox.slices[i]

            gbc.gridy++
            gbc.gridx = 0
            panel.add(JLabel("Slice $i:"), gbc)

            gbc.gridx = 1
            // The default FlowLayout lines up the height label, spinner and color input in a row,
            // and the panel is added with the current constraints at column 1 of this slice's row.
            val slicePanel = JPanel().apply {
                panel.add(this, gbc)
            }

            slicePanel.add(JLabel("Height:"))
            // Elevation is limited to 0 to 100 in steps of 0.1, for example 12.3 becomes 12.3f.
            val height = JSpinner(SpinnerNumberModel(slice.elevation.toDouble(), 0.0, 100.0, 0.1)).apply {
                addChangeListener {
                    slice.elevation = (value as Double).toFloat()
                }
            }
            slicePanel.add(height)
            val sliceColor = ColorInput(slice.color, false).getComponent()
            slicePanel.add(sliceColor)
        }

        return panel
    }
}
