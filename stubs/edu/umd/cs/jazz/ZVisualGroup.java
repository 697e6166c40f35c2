// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZRenderContext;
import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.geom.Rectangle2D;

/**
 * Group that draws a visual component in front of its children.
 */
public class ZVisualGroup extends ZGroup {
    private volatile ZVisualComponent front;

    public ZVisualGroup(ZNode child) {
        addChild(child);
    }

    public void setFrontVisualComponent(ZVisualComponent c) {
        repaint();
        synchronized (treeLock) {
            if (front != null) {
                front.removeParent(this);
            }
            front = c;
            c.addParent(this);
            invalidate();
        }
        repaint();
    }

    protected void computeBounds() {
        super.computeBounds();
        ZVisualComponent f = front;
        if (f != null && !f.getBoundsReference().isEmpty()) {
            ZBounds b = new ZBounds(bounds);
            b.add(f.getBoundsReference());
            bounds = b;
        }
    }

    public void render(ZRenderContext renderContext) {
        super.render(renderContext);
        ZVisualComponent f = front;
        if (f != null) {
            f.render(renderContext);
        }
    }

    public boolean pick(Rectangle2D pickBounds, ZSceneGraphPath path) {
        ZVisualComponent f = front;
        if (pickable && f != null && f.pick(pickBounds, path)) {
            path.push(this);
            path.setObject(f);
            return true;
        }
        return super.pick(pickBounds, path);
    }

    public ZSceneGraphObject[] getSceneChildren() {
        ZVisualComponent f = front;
        ZSceneGraphObject[] c = super.getSceneChildren();
        if (f == null) {
            return c;
        }
        ZSceneGraphObject[] n = java.util.Arrays.copyOf(c, c.length + 1, ZSceneGraphObject[].class);
        n[c.length] = f;
        return n;
    }
}
