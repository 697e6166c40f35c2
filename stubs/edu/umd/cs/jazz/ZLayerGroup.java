// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import edu.umd.cs.jazz.util.ZBounds;


/**
 * A group that cameras can view. Damage inside it goes to its parent and to every viewing camera.
 */
public class ZLayerGroup extends ZGroup {
    volatile ZCamera[] cameras = new ZCamera[0];

    public ZLayerGroup() {
    }

    public ZLayerGroup(ZNode child) {
        addChild(child);
    }

    public void repaint(ZBounds b) {
        super.repaint(b);
        for (ZCamera c : cameras) {
            c.repaintLayer(this, b);
        }
    }

    void addCamera(ZCamera camera) {
        synchronized (treeLock) {
            cameras = plus(cameras, camera);
        }
    }

    void removeCamera(ZCamera camera) {
        synchronized (treeLock) {
            cameras = minus(cameras, camera);
        }
    }
}
