// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.component;

import edu.umd.cs.jazz.util.ZBounds;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Rectangle shape. Set from empty bounds it draws nothing.
 */
public class ZRectangle extends ZShape {
    private volatile ZBounds rect = new ZBounds();

    public ZRectangle() {
    }

    public ZRectangle(double x, double y, double w, double h) {
        rect = new ZBounds(x, y, w, h);
    }

    public void setRect(double x, double y, double w, double h) {
        rect = new ZBounds(x, y, w, h);
        reshape();
    }

    public void setRect(ZBounds r) {
        rect = new ZBounds(r);
        reshape();
    }

    public Rectangle2D getRect() {
        return new ZBounds(rect);
    }

    public Shape getShape() {
        return new ZBounds(rect);
    }

    boolean isBlank() {
        return rect.isEmpty();
    }
}
