package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZSceneGraphObject;
import edu.umd.cs.jazz.event.ZFilteredEventHandler;
import edu.umd.cs.jazz.event.ZMouseEvent;
import edu.umd.cs.jazz.event.ZMouseFilter;
import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.event.InputEvent;
import java.awt.geom.Point2D;

/** 
 * Handles mouse events over the thumbnail images. <p>
 *
 * Contains program logic to determine what to do given a zoom level and
 * an input filtered event.
 */
class ImageEventHandler extends ZFilteredEventHandler {
    ZalteVanImpl  photomesa;
    ZalteVanEventHandler eventHandler;
    /**
     * Set on every single left click, possibly to null. A double click zooms to an image only when
     * the preceding single click landed on one.
     */
    ImageItem       firstClickImageItem = null;
    
    public ImageEventHandler(ZalteVanEventHandler handler, ZSceneGraphObject object) {
	super(object);
	this.eventHandler = handler;
	this.photomesa = handler.photomesa;
    }

    public ZMouseFilter getMouseFilter() {
	if (fMouseFilter == null) {
	    fMouseFilter = new ZMouseFilter();
	    fMouseFilter.setOrMask(28);
	}
	return fMouseFilter;
    }

    public void filteredMouseMoved(ZMouseEvent e) {
    }

    /**
     * A press only refreshes the hover state. All zooming happens on release.
     */
    public void filteredMousePressed(ZMouseEvent e) {

	// step 0: if no currentRegion, return
	if (photomesa.currentRegion == null) return;

	// step 1a: if focus changes, do nothing
	if (photomesa.hilite.focusChanged()) return;

	// step 1b: update nearbyImageItems & current region
	eventHandler.imageItemHandler.filteredMouseMoved(e);
	return;	
	
    }

    public void filteredMouseReleased(ZMouseEvent e) {
	
	// step 0: sanity check
	photomesa.getCamera();
	// A release that ends a drag does nothing, so a drag is never also handled as a click.
	if (eventHandler.isDragging()) return;
	
	// store eventHandler.currentImageItem for later comparison
	ImageItem nextItem = eventHandler.currentImageItem;

	// step 1a: single click
	// if button=1 and ClickCount=1, zoom to either region
	// or image object
	if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {

	    if (e.getClickCount() == 1) {
		// With no highlighted bounds there is nothing to zoom to. Returning here also skips the
		// state refresh at the end.
		if (photomesa.hilite.getBounds() == null) {
		    firstClickImageItem = nextItem;
		    return;
		}

		photomesa.magnificationPush();
		Point2D p = new Point2D.Double(); // center of zoom in global coords
		ZSceneGraphPath path = e.getPath();
		p.setLocation(e.getX(), e.getY());
		path.screenToGlobal(p);

		if (photomesa.hilite.onSingleImage() && nextItem != null) {
		    photomesa.setHiresImageItem(nextItem);
		    Zoom.center(photomesa, photomesa.hilite.getBounds(), p);
		    photomesa.fireSingleImageSelected(nextItem);
		}
		else
		    Zoom.center(photomesa, photomesa.hilite.getBounds(), p);

		firstClickImageItem = nextItem; // used to check if double click

	    } // end step 1a

	    // step 1b: double click
	    else if (e.getClickCount() == 2 && firstClickImageItem != null) {
		if (photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP &&
		    photomesa.isTooSmall(firstClickImageItem.getRegion())) return;

		Point2D p = new Point2D.Double();
		ZSceneGraphPath path = e.getPath();
		p.setLocation(e.getX(), e.getY());
		path.screenToGlobal(p);

		photomesa.setHiresImageItem(firstClickImageItem);
		/* quick hack to zoom to image */
		double time = Zoom.calculateAnimationTimeBasedOnDistance(photomesa,
									 firstClickImageItem.getGlobalBounds());
		// The distance-based animation time is capped at 500 ms.
		if (time > 500) time = 500;
		Zoom.center(photomesa, firstClickImageItem.getGlobalBounds(), true, true,
			    (int) time, p, true);
		photomesa.fireSingleImageSelected(firstClickImageItem);
		nextItem = firstClickImageItem;
	    } // end step 1b

	    // step 1c: double click outside images
	    else if (e.getClickCount() == 2 && eventHandler.currentImageItem == null) {
		photomesa.setAnimating(false);
		photomesa.updateThumbs();
	    } // end step 1c
	} // end step 1

	// step 2: right button
	else if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
	    // Right-button zooming runs only when getRightButtonEnabled() returns false.
	    if (photomesa.getRightButtonEnabled()) return;

	    // if rightbutton & multiple clicks, zoom out; otherwise zoom out one step
	    
	    if ((e.getClickCount()) > 1 && (photomesa.getLayoutType() != ZalteVanImpl.LAYOUT_BY_COLUMN)) {
		photomesa.zoomOut();
	    } else {
		Point2D p = new Point2D.Double(); // center of zoom in global coords
		ZSceneGraphPath path = e.getPath();
		p.setLocation(e.getX(), e.getY());
		path.screenToGlobal(p);
		photomesa.zoomOutStep(p);
	    }
	    
	} // end step 2

	// RETURN EVERYTHING TO NEW STATE
	eventHandler.imageItemHandler.filteredMouseMoved(e);
	// This runs after filteredMouseMoved and overwrites what it set. currentImageItem ends as the
	// item captured before this release, or the double-clicked item.
	eventHandler.currentImageItem = nextItem;
	return;
	
    }  // END FILTEREDMOUSERELEASED
	    
}
