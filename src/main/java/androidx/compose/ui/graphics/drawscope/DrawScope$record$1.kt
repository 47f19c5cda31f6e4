/*
 * Runs a draw block against a fixed target DrawScope while borrowing the drawing state of
 * whichever scope invokes it. invoke saves the target's density, layout direction, canvas, size
 * and graphics layer, then overwrites them with the receiver's values. It runs the block on the
 * target inside a canvas save/restore pair, and puts the target's own values back in a finally
 * block.
 */
package androidx.compose.ui.graphics.drawscope

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/** Wrapper to force draw block to use same DrawScope */
internal class `DrawScope$record$1`(private val target: DrawScope, private val block: DrawScope.() -> Unit) : Function1<DrawScope, Unit> {
    override fun invoke(receiver: DrawScope) {
        receiver.apply {
            val density = drawContext.density
            val layoutDirection = drawContext.layoutDirection
            val canvas = drawContext.canvas
            val size = drawContext.size
            val graphicsLayer = drawContext.graphicsLayer

            val targetDensity = target.drawContext.density
            val targetLayoutDirection = target.drawContext.layoutDirection
            val targetCanvas = target.drawContext.canvas
            val targetSize = target.drawContext.size
            val targetGraphicsLayer = target.drawContext.graphicsLayer

            val drawContext = target.drawContext
            drawContext.density = density
            drawContext.layoutDirection = layoutDirection
            drawContext.canvas = canvas
            drawContext.size = size
            drawContext.graphicsLayer = graphicsLayer

            // Paired with the restore in finally, so transforms or clips the block leaves on the
            // canvas are undone even if it throws.
            canvas.save()

            try {
                target.block()
            } finally {
                canvas.restore()
                // Puts back the target's own state so the target can be drawn with normally after
                // this call, including after an exception.
                target.drawContext.let {
                    it.density = targetDensity
                    it.layoutDirection = targetLayoutDirection
                    it.canvas = targetCanvas
                    it.size = targetSize
                    it.graphicsLayer = targetGraphicsLayer
                }
            }
        }
    }
}
