// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.event;

import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Mouse event of a canvas, in canvas pixels with old-style modifiers, plus the pick path under
 * the pointer.
 */
public class ZMouseEvent {
    final int id;
    private final MouseEvent event;
    private final ZSceneGraphPath path;

    /** Internal: made by ZCanvas; id may differ from the AWT event's (a synthesized exit). */
    public ZMouseEvent(MouseEvent event, int id, ZSceneGraphPath path) {
        this.event = event;
        this.id = id;
        this.path = path;
    }

    public int getX() {
        return event.getX();
    }

    public int getY() {
        return event.getY();
    }

    public ZSceneGraphPath getPath() {
        return path;
    }

    /** Old-style modifiers (InputEvent.BUTTON1_MASK and so on), including the released button. */
    @SuppressWarnings("deprecation")
    public int getModifiers() {
        return event.getModifiers();
    }

    public int getClickCount() {
        return event.getClickCount();
    }

    public boolean isShiftDown() {
        return event.isShiftDown();
    }

    public boolean isControlDown() {
        return event.isControlDown();
    }
}
