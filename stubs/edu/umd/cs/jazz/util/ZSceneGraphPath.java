// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.util;

import edu.umd.cs.jazz.ZCamera;
import edu.umd.cs.jazz.ZNode;
import edu.umd.cs.jazz.ZSceneGraphObject;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Result of a pick: the nodes and cameras from the canvas camera down to the picked object, and
 * for each camera the step from the coordinates above it to its global coordinates.
 */
public class ZSceneGraphPath {
    final ArrayList<ZSceneGraphObject> nodes = new ArrayList<ZSceneGraphObject>();
    private final ArrayList<AffineTransform> steps = new ArrayList<AffineTransform>();
    private final ArrayList<ZCamera> cameras = new ArrayList<ZCamera>();
    private ZSceneGraphObject object;

    public ZSceneGraphObject getObject() {
        return object;
    }

    public void setObject(ZSceneGraphObject o) {
        object = o;
    }

    public void push(ZNode node) {
        nodes.add(node);
    }

    /** Converts p in place from canvas pixels to the global coordinates of the innermost camera. */
    public Point2D screenToGlobal(Point2D p) {
        for (AffineTransform t : steps) {
            t.transform(p, p);
        }
        return p;
    }

    /** Internal: removes the last node or camera pushed. */
    public void pop() {
        ZSceneGraphObject o = nodes.remove(nodes.size() - 1);
        if (o instanceof ZCamera) {
            steps.remove(steps.size() - 1);
            cameras.remove(cameras.size() - 1);
        }
    }

    /** Internal: pushes a camera with the step into its global coordinates. */
    public void pushCamera(ZCamera camera, AffineTransform toGlobal) {
        nodes.add(camera);
        steps.add(toGlobal);
        cameras.add(camera);
    }

    /** Internal: the innermost camera on the path. */
    public ZCamera getCamera() {
        return cameras.isEmpty() ? null : cameras.get(cameras.size() - 1);
    }

    /** True when both paths pass through the same cameras. */
    boolean sameCameras(ZSceneGraphPath other) {
        return cameras.equals(other.cameras);
    }

    /** A copy with the same nodes and cameras but no picked object. */
    ZSceneGraphPath withoutObject() {
        ZSceneGraphPath p = new ZSceneGraphPath();
        p.nodes.addAll(nodes);
        p.steps.addAll(steps);
        p.cameras.addAll(cameras);
        return p;
    }
}
