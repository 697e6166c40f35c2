// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.util;

import edu.umd.cs.jazz.ZCamera;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Debug switches: outlines of node bounds per camera, and outlines of repainted areas.
 */
public class ZDebug {
    /** When set, every canvas outlines each area it repaints. */
    public static boolean debugRegionMgmt = false;

    private static final Set<ZCamera> showBounds =
        Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<ZCamera, Boolean>()));

    public static void setShowBounds(boolean show, ZCamera camera) {
        if (show) {
            showBounds.add(camera);
        } else {
            showBounds.remove(camera);
        }
        camera.repaint();
    }

    static boolean showsBounds(ZCamera camera) {
        return showBounds.contains(camera);
    }
}
