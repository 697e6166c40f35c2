// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

/**
 * Finds or inserts the decorator groups of a node: its transform group directly above it and its
 * fade group above that, both in the node's old place in its parent.
 */
public class ZNodeEditor {
    private final ZNode node;

    ZNodeEditor(ZNode node) {
        this.node = node;
    }

    /** The outermost decorator, or the node itself when it has none. */
    public ZNode getTop() {
        synchronized (ZSceneGraphObject.treeLock) {
            ZNode n = node;
            while (n.parent != null && n.parent.decorator) {
                n = n.parent;
            }
            return n;
        }
    }

    public ZTransformGroup getTransformGroup() {
        synchronized (ZSceneGraphObject.treeLock) {
            ZGroup p = node.parent;
            if (p instanceof ZTransformGroup && p.decorator) {
                return (ZTransformGroup) p;
            }
            ZTransformGroup t = new ZTransformGroup();
            t.decorator = true;
            ZGroup.insertAbove(node, t);
            return t;
        }
    }

    public ZFadeGroup getFadeGroup() {
        synchronized (ZSceneGraphObject.treeLock) {
            for (ZGroup p = node.parent; p != null && p.decorator; p = p.parent) {
                if (p instanceof ZFadeGroup) {
                    return (ZFadeGroup) p;
                }
            }
            ZFadeGroup f = new ZFadeGroup();
            f.decorator = true;
            ZGroup.insertAbove(getTop(), f);
            return f;
        }
    }
}
