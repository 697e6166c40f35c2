// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.event;

/**
 * Decides which mouse events reach a handler: all event types or none, and, with an OR mask,
 * only events whose modifiers share a bit with the mask.
 */
public class ZMouseFilter {
    private boolean acceptTypes = true;
    private int orMask;

    public ZMouseFilter() {
    }

    public void setOrMask(int mask) {
        orMask = mask;
    }

    public void acceptAllEventTypes() {
        acceptTypes = true;
    }

    public void rejectAllEventTypes() {
        acceptTypes = false;
    }

    boolean accepts(ZMouseEvent e) {
        return acceptTypes && (orMask == 0 || (e.getModifiers() & orMask) != 0);
    }
}
