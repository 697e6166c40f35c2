// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZRenderContext;

/**
 * Common base of nodes and visual components: local bounds, kept lazily, and the render hook.
 */
public abstract class ZSceneGraphObject {
    /**
     * One lock guards the structure and the bounds of every scene: background threads change the
     * scene while the event thread paints it.
     */
    static final Object treeLock = new Object();

    /** A copy of a with x added at the end: lists are copied on change, so painting never sees one half changed. */
    static <T> T[] plus(T[] a, T x) {
        T[] n = java.util.Arrays.copyOf(a, a.length + 1);
        n[a.length] = x;
        return n;
    }

    /** A copy of a without x, or a itself when x is not in it. */
    static <T> T[] minus(T[] a, T x) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == x) {
                T[] n = java.util.Arrays.copyOf(a, a.length - 1);
                System.arraycopy(a, i + 1, n, i, a.length - i - 1);
                return n;
            }
        }
        return a;
    }

    /** Local bounds; valid only while boundsValid is set. */
    protected ZBounds bounds = new ZBounds();
    boolean boundsValid;

    /** Returns a copy of the local bounds. */
    public ZBounds getBounds() {
        return new ZBounds(getBoundsReference());
    }

    /** Returns the live local bounds, computing them first if they are out of date. */
    public ZBounds getBoundsReference() {
        synchronized (treeLock) {
            if (!boundsValid) {
                computeBounds();
                boundsValid = true;
            }
            return bounds;
        }
    }

    /** Recomputes the bounds now and marks every ancestor for recomputation. */
    public void updateBounds() {
        invalidate();
        getBoundsReference();
    }

    /** The geometry changed: repaints the old area, recomputes the bounds, repaints the new area. */
    public void reshape() {
        repaint();
        updateBounds();
        repaint();
    }

    /** Repaints the area of this object wherever it is shown. */
    public abstract void repaint();

    /** Draws this object; the graphics are already in its local coordinates. */
    public void render(ZRenderContext renderContext) {
    }

    /** Writes the local bounds into the bounds field. */
    protected void computeBounds() {
    }

    /** Marks the bounds of this object and of its ancestors as out of date. */
    abstract void invalidate();

    /** Internal, for the tree view: a group's children, a leaf's components, a camera's layers. */
    public ZSceneGraphObject[] getSceneChildren() {
        return new ZSceneGraphObject[0];
    }
}
