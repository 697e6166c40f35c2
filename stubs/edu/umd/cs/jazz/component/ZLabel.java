// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.component;

/**
 * Single-line text component.
 */
public class ZLabel extends ZText {
    public ZLabel(String s) {
        super(s);
    }
}
