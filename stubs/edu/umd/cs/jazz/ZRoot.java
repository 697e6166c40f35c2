// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

/**
 * Root of a scene graph, shared by the canvases that show it.
 */
public class ZRoot extends ZGroup {
    /** Internal: made by ZCanvas. */
    public ZRoot() {
    }
}
