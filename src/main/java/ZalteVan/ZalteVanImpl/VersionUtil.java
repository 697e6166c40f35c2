/*
 * Installs the canvas's mouse-wheel handling and registers a clipboard data flavor under the
 * native "DIB" format name.
 */
package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.util.ZCanvas;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class VersionUtil {
    // The following helps with defining DataFlavors for copying/cutting/pasting
    // of images across applications. (i.e. system clipboard copying)
    static String[] DIB = new String[] { "DIB" };

    public static void addWheelListener(final KeyNavEventHandler keyNavHandler,
                                        final ZalteVanImpl photomesa,
                                        ZCanvas cnvs) {
        // Each wheel event first stops the preview, ignoring any exception, and does nothing more
        // while wheel input is blocked. A positive rotation steps focus up and a negative one
        // steps it down, both around the last mouse point the key handler recorded; a zero
        // rotation does nothing.
        cnvs.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                try {
                    photomesa.preview.stop();
                } catch (Exception ex) { }
                if (photomesa.getBlockMouseWheel()) { return; }
                if (e.getWheelRotation() > 0) {
                    photomesa.hilite.focusStepUp(keyNavHandler.mousePt);
                } else if (e.getWheelRotation() < 0) {
                    photomesa.hilite.focusStepDown(keyNavHandler.mousePt);
                }
            }
        });
    }

    /**
     * Maps the DIB native name to the flavor and back in the default flavor map, so copy and paste
     * with other applications can use that format.
     */
    public static void registerDIBFlavor(DataFlavor flavor) throws Exception {
        SystemFlavorMap map = (SystemFlavorMap)SystemFlavorMap.getDefaultFlavorMap();
        DataFlavor[] flavors = new DataFlavor[] { flavor };
        map.setFlavorsForNative(DIB[0], flavors);
        map.setNativesForFlavor(flavor, DIB);
    }
}
