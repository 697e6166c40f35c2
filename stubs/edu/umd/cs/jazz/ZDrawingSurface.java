// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import java.awt.geom.Rectangle2D;
import javax.swing.JComponent;

/**
 * Connects a canvas camera to the Swing component that shows it.
 */
public class ZDrawingSurface {
    /** Pixels added around damaged areas, for pens with a fixed screen width. */
    private static final int MARGIN = 4;
    private final JComponent component;

    /** Internal: made by ZCanvas for its camera. */
    public ZDrawingSurface(ZCamera camera, JComponent component) {
        this.component = component;
        camera.surface = this;
    }

    /** Paints the whole component now. */
    public void paintImmediately() {
        component.paintImmediately(0, 0, component.getWidth(), component.getHeight());
    }

    void repaint(Rectangle2D r) {
        int x = (int) Math.floor(r.getX()) - MARGIN;
        int y = (int) Math.floor(r.getY()) - MARGIN;
        component.repaint(x, y, (int) Math.ceil(r.getMaxX()) + MARGIN - x,
                          (int) Math.ceil(r.getMaxY()) + MARGIN - y);
    }
}
