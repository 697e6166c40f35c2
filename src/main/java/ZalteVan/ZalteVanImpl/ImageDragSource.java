package ZalteVan.ZalteVanImpl;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.InputEvent;
import java.util.Vector;

public class ImageDragSource implements DragGestureListener, DragSourceListener {

    ZalteVanImpl photomesa;

    ImageDragSource(ZalteVanImpl photomesa) {
        this.photomesa = photomesa;
        // Registers this object for drag gestures on the canvas, allowing copy or move.
        CustomDragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(photomesa.getCanvas(), DnDConstants.ACTION_COPY_OR_MOVE, this);
    }


    // DragGestureListener interface
    //

    public synchronized void dragGestureRecognized(DragGestureEvent dge) {
        // only allow drags in event mode 2
        if (photomesa.eventHandler.getEventMode() == ZalteVanEventHandler.SELECTION_MODE) {

            Vector selectedImageItems = photomesa.getSelectedImageItems();
            // No drag starts during a marquee selection or when nothing is selected.
            if(photomesa.eventHandler.isMarqueeing() || selectedImageItems.size() == 0) return;

            ImageTransferable t = new ImageTransferable(photomesa, photomesa.getSelectedImageItems());

            // if the meta modifier (right mouse button) is held down when the user starts the drag then
            // bring up a drop menu when the items are dropped...

            if((dge.getTriggerEvent().getModifiers() & InputEvent.META_MASK) == InputEvent.META_MASK) {
               t.setShowMenuOnDrop(true);
            }

            // The drag starts with the no-drop copy cursor, and this object receives the drag
            // source events.
            dge.startDrag(DragSource.DefaultCopyNoDrop, t, this);
        }
    }

    // DragSourceListener interface
    //
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    public void dragEnter(DragSourceDragEvent dsde) {
    }

    public void dragOver(DragSourceDragEvent dsde) {
    }

    public void dragExit(DragSourceEvent dse) {
    }

    /**
     * The drag source callbacks are empty, so after a move the source items are left as they are.
     */
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

}
