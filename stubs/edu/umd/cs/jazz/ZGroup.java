// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZRenderContext;
import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

/**
 * Node with ordered children; later children draw on top. The child array is replaced, never
 * changed in place, so painting and picking can walk it while other threads edit the group.
 */
public class ZGroup extends ZNode {
    volatile ZNode[] children = new ZNode[0];
    /** Set on the transform and fade groups that editor() inserts above a node. */
    boolean decorator;

    public ZGroup() {
    }

    /** Appends child, first taking it out of any group it is in. */
    public void addChild(ZNode child) {
        synchronized (treeLock) {
            if (child.parent != null) {
                child.parent.removeChild(child);
            }
            children = plus(children, child);
            child.parent = this;
            invalidate();
        }
        child.repaint();
    }

    public void removeChild(ZNode child) {
        if (child.parent != this) {
            return;
        }
        child.repaint();
        synchronized (treeLock) {
            if (indexOf(child) < 0) {
                return;
            }
            children = minus(children, child);
            child.parent = null;
            invalidate();
        }
    }

    public void removeAllChildren() {
        repaint();
        synchronized (treeLock) {
            for (ZNode c : children) {
                c.parent = null;
            }
            children = new ZNode[0];
            invalidate();
        }
    }

    /** Index of child among the children, or -1. */
    public int indexOf(ZNode child) {
        ZNode[] c = children;
        for (int i = 0; i < c.length; i++) {
            if (c[i] == child) {
                return i;
            }
        }
        return -1;
    }

    void raiseChild(ZNode child) {
        synchronized (treeLock) {
            int i = indexOf(child);
            if (i < 0) {
                return;
            }
            ZNode[] n = children.clone();
            System.arraycopy(n, i + 1, n, i, n.length - i - 1);
            n[n.length - 1] = child;
            children = n;
        }
    }

    /** Puts group in child's place and child inside group (used by the node editor). */
    static void insertAbove(ZNode child, ZGroup group) {
        synchronized (treeLock) {
            ZGroup p = child.parent;
            if (p != null) {
                ZNode[] n = p.children.clone();
                n[p.indexOf(child)] = group;
                p.children = n;
            }
            group.parent = p;
            group.children = new ZNode[] {child};
            child.parent = group;
            group.invalidate();
        }
    }

    protected void computeBounds() {
        ZBounds b = new ZBounds();
        for (ZNode c : children) {
            ZBounds cb = c.getBoundsReference();
            if (!cb.isEmpty()) {
                b.add(cb);
            }
        }
        AffineTransform t = localTransform();
        bounds = t == null ? b : transformBounds(t, b);
    }

    /** Renders the children that meet the clip, in order. */
    public void render(ZRenderContext renderContext) {
        Rectangle2D clip = paddedClip(renderContext);
        for (ZNode c : children) {
            c.paint(renderContext, clip);
        }
    }

    public boolean pick(Rectangle2D pickBounds, ZSceneGraphPath path) {
        if (!pickable || !getBoundsReference().intersects(pickBounds)) {
            return false;
        }
        Rectangle2D r = pickBounds;
        AffineTransform t = localTransform();
        if (t != null) {
            try {
                r = t.createInverse().createTransformedShape(r).getBounds2D();
            } catch (NoninvertibleTransformException e) {
                return false;
            }
        }
        path.push(this);
        ZNode[] c = children;
        for (int i = c.length - 1; i >= 0; i--) {
            if (c[i].pick(r, path)) {
                return true;
            }
        }
        path.pop();
        return false;
    }

    public ZSceneGraphObject[] getSceneChildren() {
        return children.clone();
    }
}
