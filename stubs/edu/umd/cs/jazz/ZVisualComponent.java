// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.geom.Rectangle2D;

/**
 * Drawable held by leaves (or as the front component of a visual group). Its bounds are in the
 * coordinates of the nodes that hold it.
 */
public class ZVisualComponent extends ZSceneGraphObject {
    private volatile ZNode[] parents = new ZNode[0];

    /** The nodes holding this component, or null when it is in none. */
    public ZNode[] getParents() {
        ZNode[] p = parents;
        return p.length == 0 ? null : p.clone();
    }

    public void repaint() {
        ZNode[] p = parents;
        if (p.length > 0) {
            for (ZNode n : p) {
                n.repaint(getBounds());
            }
        }
    }

    /** True when this component is hit by pickBounds, given in its own coordinates. */
    public boolean pick(Rectangle2D pickBounds, ZSceneGraphPath path) {
        return getBoundsReference().intersects(pickBounds);
    }

    void invalidate() {
        synchronized (treeLock) {
            boundsValid = false;
            for (ZNode n : parents) {
                n.invalidate();
            }
        }
    }

    void addParent(ZNode node) {
        synchronized (treeLock) {
            parents = plus(parents, node);
        }
    }

    void removeParent(ZNode node) {
        synchronized (treeLock) {
            parents = minus(parents, node);
        }
    }
}
