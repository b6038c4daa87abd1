/*
 * Image output settings; alphaMultiplier stays null unless a caller sets it.
 */
package velrorex.resource

class ImageOutputConfig(val alphaMultiplier: Float? = null)
