// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZRenderContext;
import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Scene-graph node. Its bounds are in its parent's coordinates; only transform groups change
 * coordinates for their children.
 */
public class ZNode extends ZSceneGraphObject {
    volatile ZGroup parent;
    boolean pickable = true;
    boolean findable = true;

    public ZNodeEditor editor() {
        return new ZNodeEditor(this);
    }

    public ZGroup getParent() {
        return parent;
    }

    /** Returns a new copy of the bounds in the coordinates of the topmost ancestor. */
    public ZBounds getGlobalBounds() {
        synchronized (treeLock) {
            return transformBounds(localToGlobal(), getBoundsReference());
        }
    }

    public void setFindable(boolean findable) {
        this.findable = findable;
    }

    public void setPickable(boolean pickable) {
        this.pickable = pickable;
    }

    public boolean isPickable() {
        return pickable;
    }

    /** Moves this node to the end of its parent's children, so it draws above its siblings. */
    public void raise() {
        ZGroup p = parent;
        if (p != null) {
            p.raiseChild(this);
            repaint();
        }
    }

    public void repaint() {
        ZGroup p = parent;
        if (p != null) {
            p.repaint(getBounds());
        }
    }

    /** Repaints area b, given in the coordinates of this node's children, and passes it upward. */
    public void repaint(ZBounds b) {
        ZGroup p = parent;
        if (p == null || b.isEmpty()) {
            return;
        }
        AffineTransform t = localTransform();
        p.repaint(t == null ? b : transformBounds(t, b));
    }

    /**
     * Picks within pickBounds, given in the coordinates of this node's bounds. On a hit the node
     * leaves itself (and what lies under it) on the path and returns true.
     */
    public boolean pick(Rectangle2D pickBounds, ZSceneGraphPath path) {
        return false;
    }

    void invalidate() {
        synchronized (treeLock) {
            boundsValid = false;
            for (ZGroup p = parent; p != null && p.boundsValid; p = p.parent) {
                p.boundsValid = false;
            }
        }
    }

    /** The transform from this node's children to its parent, or null for none. */
    AffineTransform localTransform() {
        return null;
    }

    /** The transform from this node's bounds coordinates to global coordinates. */
    AffineTransform localToGlobal() {
        AffineTransform t = new AffineTransform();
        for (ZGroup p = parent; p != null; p = p.parent) {
            AffineTransform pt = p.localTransform();
            if (pt != null) {
                t.preConcatenate(pt);
            }
        }
        return t;
    }

    /** Renders this node unless it lies outside clip, then outlines it when bounds are shown. */
    void paint(ZRenderContext rc, Rectangle2D clip) {
        ZBounds b = getBoundsReference();
        if (clip != null && !b.intersects(clip)) {
            return;
        }
        render(rc);
        if (rc.isShowingBounds()) {
            Graphics2D g2 = rc.getGraphics2D();
            g2.setStroke(new BasicStroke((float) (1 / rc.getCompositeMagnification())));
            g2.setPaint(Color.red);
            g2.draw(b);
        }
    }

    /** The current clip of the graphics, widened by a few pixels for pens drawn outside bounds. */
    static Rectangle2D paddedClip(ZRenderContext rc) {
        Rectangle2D clip = rc.getGraphics2D().getClipBounds();
        if (clip == null) {
            return null;
        }
        double pad = 4 / rc.getCompositeMagnification();
        return new Rectangle2D.Double(clip.getX() - pad, clip.getY() - pad,
                                      clip.getWidth() + 2 * pad, clip.getHeight() + 2 * pad);
    }

    /** Returns a new bounds holding b mapped through t; empty bounds give empty bounds. */
    static ZBounds transformBounds(AffineTransform t, Rectangle2D b) {
        if (b.isEmpty()) {
            return new ZBounds();
        }
        return new ZBounds(t.createTransformedShape(b).getBounds2D());
    }
}
