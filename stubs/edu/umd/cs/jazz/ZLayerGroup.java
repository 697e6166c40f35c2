// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import edu.umd.cs.jazz.util.ZBounds;

import java.util.Arrays;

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
            ZCamera[] c = cameras;
            ZCamera[] n = Arrays.copyOf(c, c.length + 1);
            n[c.length] = camera;
            cameras = n;
        }
    }

    void removeCamera(ZCamera camera) {
        synchronized (treeLock) {
            ZCamera[] c = cameras;
            for (int i = 0; i < c.length; i++) {
                if (c[i] == camera) {
                    ZCamera[] n = new ZCamera[c.length - 1];
                    System.arraycopy(c, 0, n, 0, i);
                    System.arraycopy(c, i + 1, n, i, c.length - i - 1);
                    cameras = n;
                    return;
                }
            }
        }
    }
}
