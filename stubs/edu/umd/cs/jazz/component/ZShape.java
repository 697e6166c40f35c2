// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.component;

import edu.umd.cs.jazz.ZVisualComponent;
import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZRenderContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Geometric component drawn with a fill and a pen. An absolute pen width is in screen pixels and
 * stays the same at any magnification.
 */
public abstract class ZShape extends ZVisualComponent {
    protected double penWidth = 1;
    protected boolean absPenWidth = false;
    protected Paint penPaint = Color.black;
    private Paint fillPaint = Color.white;

    /** The outline paint; null draws no outline. */
    public void setPenPaint(Paint p) {
        penPaint = p;
        repaint();
    }

    public Paint getPenPaint() {
        return penPaint;
    }

    /** The fill paint; null draws no fill. */
    public void setFillPaint(Paint p) {
        fillPaint = p;
        repaint();
    }

    /** Pen width in local units. */
    public void setPenWidth(double w) {
        penWidth = w;
        absPenWidth = false;
        reshape();
    }

    public double getPenWidth() {
        return penWidth;
    }

    /** Pen width in screen pixels, kept at any magnification. */
    public void setAbsPenWidth(double w) {
        penWidth = w;
        absPenWidth = true;
        reshape();
    }

    /** The geometry in local coordinates. */
    public abstract Shape getShape();

    public double getWidth() {
        return getShape().getBounds2D().getWidth();
    }

    public double getHeight() {
        return getShape().getBounds2D().getHeight();
    }

    /**
     * The transform under which a pen of localPenWidth is stroked. Java2D strokes thin pens well
     * at any scale, so no extra transform is needed.
     */
    protected AffineTransform getStrokeTransformForAbsPenWidth(double localPenWidth) {
        return new AffineTransform();
    }

    /** True when this shape has no geometry to draw. */
    boolean isBlank() {
        return getShape().getBounds2D().isEmpty();
    }

    protected void computeBounds() {
        if (isBlank()) {
            bounds = new ZBounds();
            return;
        }
        Rectangle2D r = getShape().getBounds2D();
        double pad = absPenWidth ? 0 : penWidth / 2;
        bounds = new ZBounds(r.getX() - pad, r.getY() - pad,
                             r.getWidth() + 2 * pad, r.getHeight() + 2 * pad);
    }

    public void render(ZRenderContext renderContext) {
        if (isBlank()) {
            return;
        }
        Graphics2D g2 = renderContext.getGraphics2D();
        Shape s = getShape();
        Paint fill = fillPaint;
        if (fill != null) {
            g2.setPaint(fill);
            g2.fill(s);
        }
        Paint pen = penPaint;
        if (pen != null) {
            double w = absPenWidth ? penWidth / renderContext.getCompositeMagnification() : penWidth;
            g2.setStroke(new BasicStroke((float) w));
            g2.setPaint(pen);
            g2.draw(s);
        }
    }

    /** Hit where the fill or the pen is drawn. */
    public boolean pick(Rectangle2D pickBounds, edu.umd.cs.jazz.util.ZSceneGraphPath path) {
        if (isBlank() || !getBoundsReference().intersects(pickBounds)) {
            return false;
        }
        Shape s = getShape();
        if (fillPaint != null && s.intersects(pickBounds)) {
            return true;
        }
        if (penPaint == null) {
            return false;
        }
        double w = Math.max(absPenWidth ? 0 : penWidth, pickBounds.getWidth());
        return new BasicStroke((float) w).createStrokedShape(s).intersects(pickBounds);
    }
}
