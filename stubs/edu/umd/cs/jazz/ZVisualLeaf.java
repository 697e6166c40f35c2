// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZRenderContext;
import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.geom.Rectangle2D;

/**
 * Leaf node drawing its visual components in the order they were added.
 */
public class ZVisualLeaf extends ZNode {
    private volatile ZVisualComponent[] components = new ZVisualComponent[0];

    public ZVisualLeaf() {
    }

    public ZVisualLeaf(ZVisualComponent c) {
        addVisualComponent(c);
    }

    public void addVisualComponent(ZVisualComponent c) {
        synchronized (treeLock) {
            components = plus(components, c);
            c.addParent(this);
            invalidate();
        }
        repaint();
    }

    /** Makes c the only component. */
    public void setVisualComponent(ZVisualComponent c) {
        repaint();
        synchronized (treeLock) {
            for (ZVisualComponent old : components) {
                old.removeParent(this);
            }
            components = new ZVisualComponent[] {c};
            c.addParent(this);
            invalidate();
        }
        repaint();
    }

    protected void computeBounds() {
        ZBounds b = new ZBounds();
        for (ZVisualComponent c : components) {
            ZBounds cb = c.getBoundsReference();
            if (!cb.isEmpty()) {
                b.add(cb);
            }
        }
        bounds = b;
    }

    public void render(ZRenderContext renderContext) {
        for (ZVisualComponent c : components) {
            c.render(renderContext);
        }
    }

    /** On a hit the leaf goes on the path, with the topmost hit component as the picked object. */
    public boolean pick(Rectangle2D pickBounds, ZSceneGraphPath path) {
        if (!pickable || !getBoundsReference().intersects(pickBounds)) {
            return false;
        }
        path.push(this);
        ZVisualComponent[] v = components;
        for (int i = v.length - 1; i >= 0; i--) {
            if (v[i].pick(pickBounds, path)) {
                if (path.getObject() == null) {
                    path.setObject(v[i]);
                }
                return true;
            }
        }
        path.pop();
        return false;
    }

    public ZSceneGraphObject[] getSceneChildren() {
        return components.clone();
    }
}
