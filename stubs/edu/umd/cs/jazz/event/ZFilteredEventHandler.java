// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.event;

import edu.umd.cs.jazz.ZSceneGraphObject;
import edu.umd.cs.jazz.util.ZCanvas;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Handler of the mouse events on a node that pass its filter, and of the key events of a canvas.
 * Handlers start inactive; active handlers of one node get each event in activation order.
 */
public class ZFilteredEventHandler {
    private static final Map<ZSceneGraphObject, ZFilteredEventHandler[]> active =
        new IdentityHashMap<ZSceneGraphObject, ZFilteredEventHandler[]>();

    protected ZMouseFilter fMouseFilter;
    private final ZSceneGraphObject node;
    private final ZCanvas canvas;
    private final KeyListener keys = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            filteredKeyPressed(e);
        }

        public void keyReleased(KeyEvent e) {
            filteredKeyReleased(e);
        }
    };
    private boolean isActive;

    public ZFilteredEventHandler(ZSceneGraphObject node) {
        this(node, null);
    }

    public ZFilteredEventHandler(ZSceneGraphObject node, ZCanvas canvas) {
        this.node = node;
        this.canvas = canvas;
    }

    /** The filter in force; by default it passes every event. */
    public ZMouseFilter getMouseFilter() {
        if (fMouseFilter == null) {
            fMouseFilter = new ZMouseFilter();
        }
        return fMouseFilter;
    }

    public void setActive(boolean on) {
        synchronized (active) {
            if (on == isActive) {
                return;
            }
            isActive = on;
            ZFilteredEventHandler[] hs = active.get(node);
            if (hs == null) {
                hs = new ZFilteredEventHandler[0];
            }
            if (on) {
                hs = Arrays.copyOf(hs, hs.length + 1);
                hs[hs.length - 1] = this;
            } else {
                int n = 0;
                for (ZFilteredEventHandler h : hs) {
                    if (h != this) {
                        hs[n++] = h;
                    }
                }
                hs = Arrays.copyOf(hs, n);
            }
            active.put(node, hs);
        }
        if (canvas != null) {
            if (on) {
                canvas.addKeyListener(keys);
            } else {
                canvas.removeKeyListener(keys);
            }
        }
    }

    protected void filteredMouseMoved(ZMouseEvent e) {
    }

    protected void filteredMousePressed(ZMouseEvent e) {
    }

    protected void filteredMouseReleased(ZMouseEvent e) {
    }

    protected void filteredMouseDragged(ZMouseEvent e) {
    }

    protected void filteredMouseExited(ZMouseEvent e) {
    }

    protected void filteredKeyPressed(KeyEvent e) {
    }

    protected void filteredKeyReleased(KeyEvent e) {
    }

    /** Internal, for ZCanvas: hands e to the active handlers of node whose filter passes it. */
    public static void dispatch(ZSceneGraphObject node, ZMouseEvent e) {
        ZFilteredEventHandler[] hs;
        synchronized (active) {
            hs = active.get(node);
        }
        if (hs == null) {
            return;
        }
        for (ZFilteredEventHandler h : hs) {
            if (!h.isActive || !h.getMouseFilter().accepts(e)) {
                continue;
            }
            switch (e.id) {
            case MouseEvent.MOUSE_MOVED:
                h.filteredMouseMoved(e);
                break;
            case MouseEvent.MOUSE_PRESSED:
                h.filteredMousePressed(e);
                break;
            case MouseEvent.MOUSE_RELEASED:
                h.filteredMouseReleased(e);
                break;
            case MouseEvent.MOUSE_DRAGGED:
                h.filteredMouseDragged(e);
                break;
            case MouseEvent.MOUSE_EXITED:
                h.filteredMouseExited(e);
                break;
            default:
                break;
            }
        }
    }
}
