// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZBoundsFindFilter;
import edu.umd.cs.jazz.util.ZRenderContext;
import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Viewport onto a list of layers. The view transform maps global coordinates to the camera's
 * pixels; the bounds are the viewport in those pixels. The calls that take a time take effect at
 * once.
 */
public class ZCamera extends ZVisualComponent {
    /** Global to camera pixels; replaced on every change, never changed in place. */
    volatile AffineTransform view = new AffineTransform();
    private volatile ZLayerGroup[] layers = new ZLayerGroup[0];
    private final ArrayList<ZStickyGroup> stickies = new ArrayList<ZStickyGroup>();
    /** The surface showing this camera, if it is a canvas camera. */
    ZDrawingSurface surface;

    public ZCamera() {
        boundsValid = true;
    }

    public void setBounds(double x, double y, double w, double h) {
        repaint();
        synchronized (treeLock) {
            bounds = new ZBounds(x, y, w, h);
            invalidate();
            boundsValid = true;
        }
        repaint();
    }

    /** The visible rectangle in global coordinates. */
    public ZBounds getViewBounds() {
        try {
            return ZNode.transformBounds(view.createInverse(), getBoundsReference());
        } catch (NoninvertibleTransformException e) {
            return new ZBounds();
        }
    }

    public double getMagnification() {
        return Math.sqrt(Math.abs(view.getDeterminant()));
    }

    /** Shows all of b, centred, at one scale for both axes. */
    public void center(ZBounds b, int millis, ZDrawingSurface surface) {
        ZBounds vp = getBoundsReference();
        double s = getMagnification();
        if (b.getWidth() > 0 && b.getHeight() > 0) {
            s = Math.min(vp.getWidth() / b.getWidth(), vp.getHeight() / b.getHeight());
        }
        AffineTransform t = new AffineTransform();
        t.translate(vp.getX() + vp.getWidth() / 2 - b.getCenterX() * s,
                    vp.getY() + vp.getHeight() / 2 - b.getCenterY() * s);
        t.scale(s, s);
        setView(t);
    }

    /** Moves the content by (dx, dy) global units. */
    public void translate(double dx, double dy) {
        AffineTransform t = new AffineTransform(view);
        t.translate(dx, dy);
        setView(t);
    }

    public void getMatrix(double[] m) {
        view.getMatrix(m);
    }

    public void setTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
        setView(new AffineTransform(m00, m10, m01, m11, m02, m12));
    }

    /** Converts pt in place from camera pixels to the local coordinates of node. */
    public Point2D cameraToLocal(Point2D pt, ZNode node) {
        try {
            view.inverseTransform(pt, pt);
            if (node != null) {
                node.localToGlobal().inverseTransform(pt, pt);
            }
        } catch (NoninvertibleTransformException e) {
        }
        return pt;
    }

    public void addLayer(ZLayerGroup layer) {
        synchronized (treeLock) {
            layers = plus(layers, layer);
            layer.addCamera(this);
        }
        repaint();
    }

    public void removeLayer(ZLayerGroup layer) {
        synchronized (treeLock) {
            layers = minus(layers, layer);
            layer.removeCamera(this);
        }
        repaint();
    }

    /** All findable leaves in the layers that the filter accepts; subtrees it rejects are skipped. */
    public ArrayList findNodes(ZBoundsFindFilter filter) {
        ArrayList<ZNode> found = new ArrayList<ZNode>();
        for (ZLayerGroup l : layers) {
            find(l, filter, found);
        }
        return found;
    }

    private static void find(ZNode node, ZBoundsFindFilter filter, ArrayList<ZNode> found) {
        if (!node.findable || !filter.accept(node)) {
            return;
        }
        if (node instanceof ZVisualLeaf) {
            found.add(node);
        } else if (node instanceof ZGroup) {
            for (ZNode c : ((ZGroup) node).children) {
                find(c, filter, found);
            }
        }
    }

    public void repaint() {
        repaintView(getBoundsReference());
    }

    /** Draws the layers, clipped to the viewport. */
    public void render(ZRenderContext renderContext) {
        Graphics2D g2 = renderContext.getGraphics2D();
        AffineTransform savedTransform = g2.getTransform();
        Shape savedClip = g2.getClip();
        ZCamera outer = renderContext.enterCamera(this);
        g2.clip(getBoundsReference());
        g2.transform(view);
        for (ZLayerGroup l : layers) {
            AffineTransform t = g2.getTransform();
            g2.transform(l.localToGlobal());
            l.paint(renderContext, ZNode.paddedClip(renderContext));
            g2.setTransform(t);
        }
        renderContext.enterCamera(outer);
        g2.setTransform(savedTransform);
        g2.setClip(savedClip);
    }

    /**
     * Puts this camera on the path and picks in its layers (pickBounds is in camera pixels). Over
     * the background of the view the camera itself is the picked object.
     */
    public boolean pick(Rectangle2D pickBounds, ZSceneGraphPath path) {
        if (!getBoundsReference().intersects(pickBounds)) {
            return false;
        }
        AffineTransform toGlobal;
        try {
            toGlobal = view.createInverse();
            ZNode[] holders = getParents();
            if (holders != null) {
                toGlobal.concatenate(holders[0].localToGlobal().createInverse());
            }
        } catch (NoninvertibleTransformException e) {
            return false;
        }
        path.pushCamera(this, toGlobal);
        Rectangle2D r;
        try {
            r = view.createInverse().createTransformedShape(pickBounds).getBounds2D();
        } catch (NoninvertibleTransformException e) {
            return false;
        }
        ZLayerGroup[] l = layers;
        for (int i = l.length - 1; i >= 0; i--) {
            try {
                Rectangle2D lr = l[i].localToGlobal().createInverse()
                    .createTransformedShape(r).getBounds2D();
                if (l[i].pick(lr, path)) {
                    return true;
                }
            } catch (NoninvertibleTransformException e) {
            }
        }
        path.setObject(this);
        return true;
    }

    public ZSceneGraphObject[] getSceneChildren() {
        return layers.clone();
    }

    void addSticky(ZStickyGroup group) {
        synchronized (treeLock) {
            stickies.add(group);
        }
    }

    private void setView(AffineTransform t) {
        synchronized (treeLock) {
            view = t;
            for (ZStickyGroup s : stickies) {
                s.invalidate();
            }
        }
        repaint();
    }

    /** Damage b, in the coordinates of layer's children, seen through this camera. */
    void repaintLayer(ZLayerGroup layer, ZBounds b) {
        repaintView(ZNode.transformBounds(view, ZNode.transformBounds(layer.localToGlobal(), b)));
    }

    private void repaintView(Rectangle2D r) {
        ZBounds vp = getBoundsReference();
        if (r.isEmpty() || !r.intersects(vp)) {
            return;
        }
        ZBounds b = new ZBounds(r.createIntersection(vp));
        for (ZNode n : holders()) {
            n.repaint(b);
        }
        ZDrawingSurface s = surface;
        if (s != null) {
            s.repaint(b);
        }
    }

    private ZNode[] holders() {
        ZNode[] p = getParents();
        return p == null ? new ZNode[0] : p;
    }
}
