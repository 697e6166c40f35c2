// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.util;

import edu.umd.cs.jazz.ZNode;

/**
 * Find filter that accepts the nodes whose global bounds meet a rectangle.
 */
public class ZBoundsFindFilter {
    private final ZBounds bounds;

    public ZBoundsFindFilter(ZBounds globalBounds) {
        bounds = new ZBounds(globalBounds);
    }

    /** Internal, for ZCamera.findNodes. */
    public boolean accept(ZNode node) {
        return node.getGlobalBounds().intersects(bounds);
    }
}
