// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.util;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Rectangle with an explicit empty state: new ZBounds() is empty, and the first point or
 * rectangle added becomes its bounds instead of being united with (0, 0).
 */
public class ZBounds extends Rectangle2D.Double {
    private boolean empty;

    public ZBounds() {
        empty = true;
    }

    public ZBounds(double x, double y, double w, double h) {
        super(x, y, w, h);
    }

    public ZBounds(Rectangle2D r) {
        setRect(r);
    }

    public boolean isEmpty() {
        return empty || super.isEmpty();
    }

    public void setRect(double x, double y, double w, double h) {
        super.setRect(x, y, w, h);
        empty = false;
    }

    public void setRect(Rectangle2D r) {
        super.setRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        empty = r instanceof ZBounds && ((ZBounds) r).empty;
    }

    public void add(double x, double y) {
        if (empty) {
            setRect(x, y, 0, 0);
        } else {
            super.add(x, y);
        }
    }

    public void add(Rectangle2D r) {
        if (r instanceof ZBounds && ((ZBounds) r).empty) {
            return;
        }
        if (empty) {
            setRect(r);
        } else {
            super.add(r);
        }
    }

    public Point2D getCenter2D() {
        return new Point2D.Double(getCenterX(), getCenterY());
    }
}
