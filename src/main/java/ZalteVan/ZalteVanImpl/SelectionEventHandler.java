/*
 * Turns left- and right-button mouse input on the Jazz canvas into image selection. A press on an
 * image item selects or toggles it. A press on empty background clears the selection and starts a
 * rubber-band marquee, which drag events then resize and the release closes. The marqueeing flag
 * and start point carry state between those three handlers, so drags and releases only reach the
 * marquee after a background press has begun one.
 */
package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZSceneGraphObject;
import edu.umd.cs.jazz.event.ZFilteredEventHandler;
import edu.umd.cs.jazz.event.ZMouseEvent;
import edu.umd.cs.jazz.event.ZMouseFilter;
import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.Point;
import java.awt.event.InputEvent;

class SelectionEventHandler extends ZFilteredEventHandler {
    ZalteVanEventHandler eventHandler;
    ZalteVanImpl photomesa;

    // Dragging and selection events
    boolean marqueeing = false;
    /**
     * Press point of the current marquee, kept in global coordinates, the same space the drag
     * points are converted to.
     */
    Point start = new Point();

    public SelectionEventHandler(ZalteVanEventHandler eventHandler, ZSceneGraphObject n) {
        super(n);
        this.eventHandler = eventHandler;
        photomesa = eventHandler.photomesa;
    }

    public ZMouseFilter getMouseFilter() {
        if (fMouseFilter == null) {
            fMouseFilter = new ZMouseFilter();
            // The or-mask lets events through when either button 1 or button 3 is down, so both
            // buttons can select.
            fMouseFilter.setOrMask(InputEvent.BUTTON1_MASK | InputEvent.BUTTON3_MASK);
        }
        return fMouseFilter;
    }

    public void filteredMouseMoved(ZMouseEvent e) {
    }

    /**
     * Handle mouse pressed events.
     */
    public void filteredMousePressed(ZMouseEvent e) {
        ZSceneGraphPath path = e.getPath();
        ImageItem picked = null;
        ZSceneGraphObject o = path.getObject();

        if (o != null && o instanceof ImageItem) {
            picked = (ImageItem)o;
        }
        if (picked == null) {
            // Clicked on background: start selection and clear the selection list
            photomesa.clearSelection();
            start.setLocation(e.getX(), e.getY());
            // Converted once at press time, because the marquee corners are compared in global
            // space.
            path.screenToGlobal(start);
            marqueeing = true;
            photomesa.marquee.beginSelection();
        }
        else if (e.isShiftDown() || e.isControlDown()) {
            // While mode switching with the right button down and a selection present, leave the selection alone
            if (!eventHandler.keyNavHandler.modeSwitching || (e.getModifiers() & InputEvent.BUTTON3_MASK) != InputEvent.BUTTON3_MASK ||
                photomesa.getSelectionSize() == 0) {
                // Shift or Control toggles this one item and leaves the rest of the selection
                // alone. The exception is a right-button press during key-navigation mode
                // switching while something is already selected.
                picked.setSelected(!picked.isSelected());
            }
        }
        else {
            // A plain press on an already-selected item keeps the whole selection, so several
            // selected items stay selected; only an unselected item replaces the selection.
            if (!picked.isSelected()) {
                photomesa.clearSelection();
                picked.setSelected(true);
            }
        }
    }

    /**
     * Handle mouse drags during selection.
     */
    protected void filteredMouseDragged(ZMouseEvent e) {
        if (marqueeing) {
            ZSceneGraphPath path = e.getPath();
            Point p = new Point(e.getX(), e.getY());
            path.screenToGlobal(p);
            // The box is built from the press point and the current point, so it follows the drag
            // as it moves.
            ZBounds b = new ZBounds();
            b.add(start.getX(), start.getY());
            b.add(p.getX(), p.getY());
            photomesa.marquee.updateSelection(b);
        }
    }

    /**
     * Handle mouse released events.
     */
    public void filteredMouseReleased(ZMouseEvent e) {
        // Only a background press sets the flag, so releases after item clicks leave the marquee
        // untouched.
        if (marqueeing) {
            marqueeing = false;
            photomesa.marquee.endSelection();
        }
    }
}
