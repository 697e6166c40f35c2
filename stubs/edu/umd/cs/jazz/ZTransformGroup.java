// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZRenderContext;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Group that maps its children through an affine transform. The calls that take a time take
 * effect at once. The transform object is replaced on every change, never changed in place.
 */
public class ZTransformGroup extends ZGroup {
    private volatile AffineTransform transform = new AffineTransform();

    ZTransformGroup() {
    }

    public double getScale() {
        return Math.sqrt(Math.abs(transform.getDeterminant()));
    }

    public void setScale(double s) {
        AffineTransform t = transform;
        setTransform(new AffineTransform(s, 0, 0, s, t.getTranslateX(), t.getTranslateY()));
    }

    public void setScale(double s, int millis, ZDrawingSurface surface) {
        setScale(s);
    }

    /** Multiplies the current scale by s. */
    public void scale(double s) {
        AffineTransform t = new AffineTransform(transform);
        t.scale(s, s);
        setTransform(t);
    }

    public void scale(double s, int millis, ZDrawingSurface surface) {
        scale(s);
    }

    /** Translates in the local units of the children (before the scale). */
    public void translate(double dx, double dy) {
        AffineTransform t = new AffineTransform(transform);
        t.translate(dx, dy);
        setTransform(t);
    }

    /** Places the children's origin at (x, y) of the parent, keeping the scale. */
    public void setTranslation(double x, double y) {
        AffineTransform t = transform;
        setTransform(new AffineTransform(t.getScaleX(), t.getShearY(), t.getShearX(),
                                         t.getScaleY(), x, y));
    }

    public void setTranslation(double x, double y, int millis, ZDrawingSurface surface) {
        setTranslation(x, y);
    }

    /**
     * Translates so that the point at fraction srcPt of this group's bounds lands on the point at
     * fraction destPt of destBounds, which is in global coordinates.
     */
    public void position(Point2D srcPt, Point2D destPt, ZBounds destBounds, int millis,
                         ZDrawingSurface surface) {
        Point2D.Double d;
        AffineTransform toGlobal;
        synchronized (treeLock) {
            ZBounds b = getGlobalBounds();
            d = new Point2D.Double(
                destBounds.getX() + destPt.getX() * destBounds.getWidth()
                    - (b.getX() + srcPt.getX() * b.getWidth()),
                destBounds.getY() + destPt.getY() * destBounds.getHeight()
                    - (b.getY() + srcPt.getY() * b.getHeight()));
            toGlobal = localToGlobal();
        }
        try {
            toGlobal.createInverse().deltaTransform(d, d);
        } catch (NoninvertibleTransformException e) {
            return;
        }
        preConcatenate(AffineTransform.getTranslateInstance(d.x, d.y));
    }

    public void setTransform(AffineTransform t) {
        repaint();
        synchronized (treeLock) {
            transform = new AffineTransform(t);
            invalidate();
        }
        repaint();
    }

    /** Applies t after the current transform, in the parent's coordinates. */
    public void preConcatenate(AffineTransform t) {
        AffineTransform n = new AffineTransform(transform);
        n.preConcatenate(t);
        setTransform(n);
    }

    AffineTransform localTransform() {
        return transform;
    }

    public void render(ZRenderContext renderContext) {
        Graphics2D g2 = renderContext.getGraphics2D();
        AffineTransform saved = g2.getTransform();
        g2.transform(localTransform());
        super.render(renderContext);
        g2.setTransform(saved);
    }
}
