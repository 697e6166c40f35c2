// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.util;

import edu.umd.cs.jazz.ZCamera;

import java.awt.Graphics2D;

/**
 * State of one paint: the graphics, always in the local coordinates of the object being drawn,
 * and the camera being drawn through.
 */
public class ZRenderContext {
    private final Graphics2D g2;
    private final double baseScale;
    private ZCamera camera;

    /** Internal: made by ZCanvas for each paint. */
    public ZRenderContext(Graphics2D g2) {
        this.g2 = g2;
        double s = Math.sqrt(Math.abs(g2.getTransform().getDeterminant()));
        baseScale = s > 0 ? s : 1;
    }

    public Graphics2D getGraphics2D() {
        return g2;
    }

    /** The scale from the current local coordinates to screen pixels. */
    public double getCompositeMagnification() {
        return Math.sqrt(Math.abs(g2.getTransform().getDeterminant())) / baseScale;
    }

    /** Internal: sets the camera being drawn through and returns the previous one. */
    public ZCamera enterCamera(ZCamera c) {
        ZCamera old = camera;
        camera = c;
        return old;
    }

    /** Internal: whether node bounds are outlined in the current camera (ZDebug). */
    public boolean isShowingBounds() {
        return camera != null && ZDebug.showsBounds(camera);
    }
}
