/*
 * Drives the preview for the image item under the mouse. Each move passes a point just below the
 * cursor, in global coordinates, to the shared Preview in the mode given by getPreviewType.
 * Leaving, pressing or releasing removes the preview.
 */
package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZSceneGraphObject;
import edu.umd.cs.jazz.event.ZFilteredEventHandler;
import edu.umd.cs.jazz.event.ZMouseEvent;
import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.geom.Point2D;

class PreviewEventHandler extends ZFilteredEventHandler {
    ZalteVanImpl photomesa;
    ZalteVanEventHandler eventHandler;

    public PreviewEventHandler(ZalteVanEventHandler eventHandler,
			       ZSceneGraphObject node) {
        super(node);
	this.photomesa = eventHandler.photomesa;
	this.eventHandler = eventHandler;
    }

    public void filteredMouseMoved(ZMouseEvent e) {
	// Moves are ignored during an animation, so no preview is placed while the view is changing.
	if (photomesa.isAnimating()) return;

	// With no item under the cursor, any preview that is shown or pending is removed.
	if (eventHandler.currentImageItem == null) {
	    photomesa.preview.stop();
	    return;
	}

	Point2D globalPoint = new Point2D.Double();
	globalPoint.setLocation(e.getX(), e.getY());
	ZSceneGraphPath path = e.getPath();
	path.screenToGlobal(globalPoint);
	// Move y just a bit so that the preview image does not
	// block the cursor
	globalPoint.setLocation(e.getX(), e.getY() + Preview.TOOLTIP_OFFSET);
	path.screenToGlobal(globalPoint);
		
	ImageItem prevImageItem = eventHandler.currentImageItem;
	// PREVIEW_NO and any other value do nothing here. Tooltip mode passes true, so a preview
	// already showing for the same item stays where it first appeared.
	switch (photomesa.getPreviewType()) {
	case Preview.PREVIEW_IMMEDIATE:
	    photomesa.preview.showImmediate(prevImageItem, globalPoint, false);
	    break;
	case Preview.PREVIEW_TOOLTIP:
	    photomesa.preview.showImmediate(prevImageItem, globalPoint, true);
	    break;
	case Preview.PREVIEW_DELAYED:
	    photomesa.preview.startDelayed(prevImageItem, eventHandler.smallBound);
	    break;
	}
    }

    protected void filteredMouseExited(ZMouseEvent e) {
	photomesa.preview.stop();
    }

    public void filteredMousePressed(ZMouseEvent e) {
	photomesa.preview.stop();
    }

    public void filteredMouseReleased(ZMouseEvent e) {
	photomesa.preview.stop();
    }
}
