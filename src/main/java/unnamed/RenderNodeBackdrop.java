/*
 * Draws a view's content through a RenderNode that serves as a backdrop, and counts users to
 * decide when the node is live. Each acquire raises depth, and the first one turns on the
 * compositing layer. Each release lowers depth, and the last one turns the layer off and drops the
 * recorded display list. While depth is above zero, draw records the drawer into the node on
 * hardware canvases; otherwise it draws straight to the canvas.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RecordingCanvas;
import android.graphics.Rect;
import android.graphics.RenderNode;
import android.view.View;

import java.util.function.Consumer;

public final class RenderNodeBackdrop {
    /**
     * The node that records the {@link #drawer} content while the backdrop is in use.
     */
    public final RenderNode backdropNode = RenderNodes.create("Backdrop source");

    /**
     * The view whose bounds the node takes.
     */
    public final View view;

    public final Consumer<Canvas> drawer;

    /**
     * The number of active {@link #acquire()} calls; the node is released when it drops to zero.
     */
    public int depth;

    // Fields for getBoundsOnScreen

    public final int[] location = new int[2];

    public final boolean useCompositing;

    public RenderNodeBackdrop(View view, boolean useCompositing, Consumer<Canvas> drawer) {
        this.view = view;
        this.drawer = drawer;
        this.useCompositing = useCompositing;
    }

    public void acquire() {
        depth++;
        if (depth == 1) {
            backdropNode.setUseCompositingLayer(useCompositing, null);
            // Invalidating forces a redraw, so the next draw records into the node.
            view.invalidate();
        }
    }

    public void draw(Canvas canvas) {
        if (depth != 0 && canvas.isHardwareAccelerated()) {
            backdropNode.setPosition(0, 0, view.getWidth(), view.getHeight());
            RecordingCanvas recordingCanvas = backdropNode.beginRecording();
            try {
                drawer.accept(recordingCanvas);
            } finally {
                backdropNode.endRecording();
            }
            canvas.drawRenderNode(backdropNode);
        } else {
            // Without a hardware canvas, draw directly to the given canvas.
            drawer.accept(canvas);
        }
    }

    public void getBoundsOnScreen(int[] backdropLocation, Rect outBounds) {
        if (!view.isShown()) {
            outBounds.setEmpty();
            return;
        }

        // location is reused across calls. The result is relative to backdropLocation; for
        // example, a view at (120, 300) and a backdrop at (20, 100) give left 100 and top 200.
        view.getLocationInWindow(location);
        final int x = location[0] - backdropLocation[0];
        final int y = location[1] - backdropLocation[1];
        outBounds.set(x, y, x + view.getWidth(), y + view.getHeight());
    }

    public void release() {
        depth--;
        if (depth == 0) {
            backdropNode.setUseCompositingLayer(false, null);
            backdropNode.discardDisplayList();
            view.invalidate();
        }
    }
}
