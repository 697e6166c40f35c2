package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZSceneGraphObject;
import edu.umd.cs.jazz.component.ZImage;
import edu.umd.cs.jazz.event.ZFilteredEventHandler;
import edu.umd.cs.jazz.event.ZMouseEvent;
import edu.umd.cs.jazz.util.ZCanvas;
import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.Timer;

/**
 * Implements the zoompane specific mouse handling: highlighting, changing the
 * mouse cursor and tracking the region and image item under the cursor.
 */
class CurrentImageItemHandler extends ZFilteredEventHandler {

	ZalteVanImpl photomesa;

	ZalteVanEventHandler eventHandler;
	boolean timerRunning = false;

	ZCanvas canvas;

	Timer cursorTimer; // countdown till we turn the cursor off

  
	public CurrentImageItemHandler(
		ZalteVanEventHandler eventHandler,
		ZSceneGraphObject node,
		ZCanvas canvas) {
		super(node);
		this.photomesa = eventHandler.photomesa;
		this.eventHandler = eventHandler;
		this.canvas = canvas;

		// Fires once, 5000 ms after it is last restarted, and hides the cursor; every mouse move
		// restarts it.
		cursorTimer =
			new Timer(ZalteVanImpl.CURSOR_FADE_DELAY, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					photomesa.setCursor(ZalteVanEventHandler.emptyCursor);
				}
			});

		cursorTimer.setRepeats(false);
	}


	// When we move the mouse, we need to make sure the cursor shows up, and
	// we reset the cursor timer.
	public void filteredMouseMoved(ZMouseEvent e) {

		// Event mode 1 shows the hand cursor and every other mode the default arrow; setCursor
		// runs only when the cursor differs.
		if (eventHandler.getEventMode() == ZalteVanEventHandler.PAN_MODE) {
			if (canvas.getCursor() != photomesa.handCursor) {
				photomesa.setCursor(photomesa.handCursor);
			}
		} else {
			if (canvas.getCursor() != Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)){
				photomesa.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		cursorTimer.restart();

		// The cursor is restored before this check, so it reappears even while animating, but
		// region and item tracking are skipped.
		if(photomesa.isAnimating())
			return;

		// Mouse position in global coordinates:
		Point2D p = new Point2D.Double();

		ZSceneGraphPath path = e.getPath();
		p.setLocation(e.getX(), e.getY());
		path.screenToGlobal(p);
		Region r = photomesa.findRegion(p);
		photomesa.setCurrentRegion(r);

		// what are we over?
		ZSceneGraphObject selectedObject = path.getObject();

		// clear vars
		if(selectedObject == null
			|| !(selectedObject instanceof ZImage || selectedObject instanceof ImageItem)){
			photomesa.preview.stop();
			eventHandler.currentImageItem = null;
		} else {
			// If we're over a picture:

			if (selectedObject instanceof ZImage) {
				// Over a representative image the item is looked up by global position, so it may
				// come back null.
				eventHandler.currentImageItem = photomesa.findInRepresentativeImage(p);
				eventHandler.smallBound = true;
			} else {
				eventHandler.currentImageItem = (ImageItem) selectedObject;
				eventHandler.smallBound = false;
			}

			if (eventHandler.currentImageItem != null
				&& eventHandler.currentImageItem.isValid()) {
				photomesa.fireImageOnFocus(eventHandler.currentImageItem);
			}
		}

		// At magnification 800 or more the highlight is cleared rather than recomputed.
		if (photomesa.getCamera().getMagnification() >= 800.0) {
			photomesa.hilite.setBounds(null);
		} else {
			photomesa.hilite.computeHiliteArea(p);
		}

		// When nothing was found directly, fall back to the highlight's item if the highlight
		// covers a single image.
		if (eventHandler.currentImageItem == null
			&& photomesa.hilite.getBounds() != null
			&& photomesa.hilite.onSingleImage()) {
			eventHandler.currentImageItem = photomesa.hilite.lastSingleFocusedImageItem;
		}

		if (eventHandler.getEventMode() == ZalteVanEventHandler.PAN_MODE) {
			photomesa.hilite.startDelayedFade();
		}
	}
}
