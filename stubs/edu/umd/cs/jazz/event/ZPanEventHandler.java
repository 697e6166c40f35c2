// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.event;

import edu.umd.cs.jazz.ZCamera;
import edu.umd.cs.jazz.ZSceneGraphObject;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;

/**
 * Drags the view of the camera under the pointer. A press becomes a drag once the pointer has
 * moved the minimum distance; isDragging() then stays true until the next press, so every
 * handler sees the release that ends the drag as such.
 */
public class ZPanEventHandler extends ZFilteredEventHandler {
    private double minDragStartDistance;
    private boolean pressed;
    private boolean dragging;
    private int pressX;
    private int pressY;
    private int lastX;
    private int lastY;

    public ZPanEventHandler(ZSceneGraphObject node) {
        super(node);
    }

    /** Distance in pixels a press must move before it drags. */
    public void setMinDragStartDistance(double d) {
        minDragStartDistance = d;
    }

    public boolean isDragging() {
        return dragging;
    }

    protected void filteredMousePressed(ZMouseEvent e) {
        pressed = true;
        dragging = false;
        pressX = lastX = e.getX();
        pressY = lastY = e.getY();
    }

    protected void filteredMouseDragged(ZMouseEvent e) {
        if (!pressed) {
            return;
        }
        if (!dragging) {
            if (Point2D.distance(pressX, pressY, e.getX(), e.getY()) < minDragStartDistance) {
                return;
            }
            dragging = true;
        }
        Point2D from = e.getPath().screenToGlobal(new Point2D.Double(lastX, lastY));
        Point2D to = e.getPath().screenToGlobal(new Point2D.Double(e.getX(), e.getY()));
        lastX = e.getX();
        lastY = e.getY();
        pan(e, new Delta(to.getX() - from.getX(), to.getY() - from.getY()));
    }

    protected void filteredMouseReleased(ZMouseEvent e) {
        if (pressed && dragging) {
            pressed = false;
            endDrag(e);
        }
        pressed = false;
    }

    /** Moves the view content by delta, in global units. */
    protected void pan(ZMouseEvent e, Dimension2D delta) {
        ZCamera camera = e.getPath().getCamera();
        if (camera != null) {
            camera.translate(delta.getWidth(), delta.getHeight());
        }
    }

    /** Called on the release that ends a drag, after all panning. */
    protected void endDrag(ZMouseEvent e) {
    }

    private static class Delta extends Dimension2D {
        private double w;
        private double h;

        Delta(double w, double h) {
            this.w = w;
            this.h = h;
        }

        public double getWidth() {
            return w;
        }

        public double getHeight() {
            return h;
        }

        public void setSize(double w, double h) {
            this.w = w;
            this.h = h;
        }
    }
}
