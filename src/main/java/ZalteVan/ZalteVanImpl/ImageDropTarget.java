package ZalteVan.ZalteVanImpl;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.SwingUtilities;

class ImageDropTarget implements DropTargetListener {

    ZalteVanImpl photomesa;
    DropTarget dropTarget;
    boolean acceptableType; // Indicates that this component is of an acceptable type and may be dropped onto.


    /**
     * Creating the DropTarget attaches it to the canvas, so this listener receives every drag over
     * it.
     */
    ImageDropTarget(ZalteVanImpl photomesa) {
        this.photomesa = photomesa;
        // Our canvas is exactly as large as the rectangle in which the ImageItems can appear.
        // This makes the following one statement valid.
        dropTarget = new DropTarget(photomesa.getCanvas(), this);
    }


    // DropTargetListener interface
    //

    /**
     * Rejects the drag if the dragged type is not acceptable or the location is
     * outside the canvas, otherwise makes the region under it the current region.
     */
    public synchronized void dragOver(DropTargetDragEvent dtde) {
        // acceptableType is set in dragEnter, and both dragOver and drop rely on it.
        if (!acceptableType) {
            dtde.rejectDrag();
            return;
        }

        // find out what region it's over
        Point pt = dtde.getLocation();
        // Converted in place from camera coordinates to photomesa coordinates before the bounds
        // test.
        photomesa.getCamera().cameraToLocal(pt, photomesa);
        if(!photomesa.getGlobalBounds().contains(pt)) {
            dtde.rejectDrag();
            return;
        }

        // make the region under the drop location the current region, on the event thread
        SwingUtilities.invokeLater(new Runnable() {
            // dragOver fires repeatedly while hovering, so each event queues its own region
            // update.
            public void run() {
                photomesa.setCurrentRegion(pt);
            }
        });
    }





    /**
     * Called when the drop action changes; nothing to do.
     */
    public void dropActionChanged(DropTargetDragEvent dtde){ }


    /**
     * This occurs if the drag is aborted, or cancelled, for some reason, and the
     * drag leaves this component.  Initially, we'll just let the default
     * actions take over.
     */
    public void dragExit(DropTargetEvent dte){
    }


    /**
     * This is called when a drop has actually been initiated.
     */
    public void drop(DropTargetDropEvent dtde) {
        if (!acceptableType) {
            dtde.getDropTargetContext().dropComplete(false);
            return;
        }

        // Any drop action with a copy or move bit is accepted as copy-or-move.
        if ((dtde.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0) {
            // Ask that we accept whatever type of copy we want.
            dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

            // See if we can go to a Region
            Point point = new Point(dtde.getLocation());
            // The location was copied because cameraToLocal changes it in place. paste still
            // receives the original camera location.
            photomesa.getCamera().cameraToLocal(point, photomesa);
            Region region = photomesa.findRegion(point);

            if (region == null) {
                dtde.getDropTargetContext().dropComplete(false);
                return;
            }
            // Did drag it to appropriate location.
            // See if a paste operation will work.

            // Change cursor to show potential transfer.
            Cursor c = photomesa.getCanvas().getCursor();
            // The old cursor is saved first. paste runs synchronously here, so restoring it
            // afterwards covers both outcomes.
            photomesa.getCanvas().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            Transferable t = dtde.getTransferable();
            boolean pasted = photomesa.paste(t, region, dtde.getLocation());

            // regardless of whether a paste actually happened - change the cursor back to what it was
            photomesa.getCanvas().setCursor(c);

            // Now make sure that the whole dropping business is completed.
            dtde.getDropTargetContext().dropComplete(pasted);
            return;
        }   // if dropAction was appropriate
        else {
            dtde.getDropTargetContext().dropComplete(false);
        }
        // if dropAction was not appropriate
    }   // end method drop


    /**
     * Determines whether the object being dragged is compatible with the
     * canvas and may be dropped onto it.
     */
    public void dragEnter(DropTargetDragEvent dtde) {
      // Re-evaluated on each enter. When drops are disallowed it is forced false, so dragOver and
      // drop reject as well.
      if(!photomesa.getAllowDrop()) {
          acceptableType = false;
          dtde.rejectDrag();
          return;
      }

      // Accepts either a file list or image items dragged within this program.
      this.acceptableType = (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ||
            dtde.isDataFlavorSupported(ImageTransferable.localImageItemFlavor));

      if (this.acceptableType) {
         // only ask for a copy if the type is appropriate
         dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);

      }
    }
}
