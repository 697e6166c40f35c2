// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;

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
            ZNode[] p = parents;
            ZNode[] n = Arrays.copyOf(p, p.length + 1);
            n[p.length] = node;
            parents = n;
        }
    }

    void removeParent(ZNode node) {
        synchronized (treeLock) {
            ZNode[] p = parents;
            for (int i = 0; i < p.length; i++) {
                if (p[i] == node) {
                    ZNode[] n = new ZNode[p.length - 1];
                    System.arraycopy(p, 0, n, 0, i);
                    System.arraycopy(p, i + 1, n, i, p.length - i - 1);
                    parents = n;
                    return;
                }
            }
        }
    }
}
