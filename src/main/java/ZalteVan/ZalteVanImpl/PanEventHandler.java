/*
 * Pans the camera by mouse drag and, once a drag ends, slides the view back so it lies inside the
 * scene's global bounds. After that it refreshes thumbnails and labels.
 */
package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZSceneGraphObject;
import edu.umd.cs.jazz.event.ZMouseEvent;
import edu.umd.cs.jazz.event.ZPanEventHandler;
import edu.umd.cs.jazz.util.ZBounds;

import java.awt.geom.Dimension2D;

class PanEventHandler extends ZPanEventHandler {
    ZalteVanEventHandler eventHandler;
    ZalteVanImpl photomesa;

    /**
     * Passed to setMinDragStartDistance, so a press that moves less than this is not treated as a
     * drag.
     */
    static final double MIN_MOVE_TO_DRAG = 5;

    public PanEventHandler(ZalteVanEventHandler eventHandler,
			    ZSceneGraphObject node) {
	super(node);
	this.eventHandler = eventHandler;
	this.photomesa = eventHandler.photomesa;

	setMinDragStartDistance(MIN_MOVE_TO_DRAG);
    }
    
    public void pan(ZMouseEvent e, Dimension2D d) {
	// Layout type 4 only pans vertically
	if (photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_BY_COLUMN) {
		d.setSize(0,d.getHeight());
	}
	// In column layout a purely sideways drag becomes (0, 0) here, and no pan is made for it.
	if ( d.getWidth() != 0 || d.getHeight() != 0 )
		super.pan(e, d);
    }

    public void endDrag(ZMouseEvent e) {
	super.endDrag(e);
	
		// transBounds stays empty unless an edge of vb lies outside gb. X moves to the nearest
		// in-bounds spot: with gb at x 0 and width 100, and vb at x 80 and width 40, x becomes 60.
		// Y is then clamped the same way and keeps the new x.
		ZBounds gb = photomesa.getGlobalBounds();
		ZBounds vb = photomesa.getCamera().getViewBounds();
		ZBounds transBounds = new ZBounds();
		double x = vb.getX();
		if (vb.getX() < gb.getX()) {
			x = gb.getX();
			transBounds.setRect(
				x, vb.getY(), vb.getWidth(), vb.getHeight());
		} else if (vb.getX() + vb.getWidth() > gb.getX() + gb.getWidth()) {
			x = gb.getX() + gb.getWidth() - vb.getWidth();
			transBounds.setRect(
				x, vb.getY(), vb.getWidth(), vb.getHeight());
		}

		if (vb.getY() < gb.getY()) {
			transBounds.setRect(
				x, gb.getY(), vb.getWidth(), vb.getHeight());
		} else if (vb.getY() + vb.getHeight() >
			   gb.getY() + gb.getHeight())
		{
			transBounds.setRect(
				x, gb.getY() + gb.getHeight() - vb.getHeight(),
				vb.getWidth(), vb.getHeight());
		}
		
		// Empty means the view was already inside, so only a refresh is done; otherwise
		// Zoom.center moves the view to the corrected bounds first.
		if (transBounds.isEmpty()) {
		    photomesa.updateThumbs();
		    photomesa.updateLabels();
		} else {
		    Zoom.center(photomesa, transBounds, true, true, -1, null, true);
		    photomesa.updateLabels();
		}
	
    }
}
