/*
 * Groups seven sub-handlers (key navigation, preview, image, pan, selection, current image item,
 * popup menu) around one canvas and switches them on or off together. Each sub-handler receives
 * this object, so they can share its state, such as the current image item, region and event mode.
 * Pan and selection modes never disable handlers; they only change which handlers' mouse filters
 * accept events.
 */
package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZNode;
import edu.umd.cs.jazz.util.ZCanvas;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;

public class ZalteVanEventHandler {
	ZalteVanImpl photomesa;
	ZCanvas canvas;
	boolean active = false;

	// event modes
	public static final int PAN_MODE = 1;
	public static final int SELECTION_MODE = 2;	
	
	//Event Handlers
	KeyNavEventHandler keyNavHandler;
	PreviewEventHandler previewHandler;
	ImageEventHandler imageHandler;
	PanEventHandler panHandler;
	SelectionEventHandler selectionHandler;
	CurrentImageItemHandler imageItemHandler;
	PopupMenuHandler menuHandler;

	//The selected ImageItem
	ImageItem currentImageItem = null;
	Region currentRegion = null;
	boolean smallBound = false;

	// Event modes
	int eventMode = PAN_MODE;

	//Cursor
	Cursor prevCursor;
	/**
	 * One shared cursor built once, from a 1x1 ARGB image with its hotspot at the top-left corner.
	 */
	static Cursor emptyCursor;
	static {
		BufferedImage cursorImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		emptyCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, new Point(0, 0), "EmptyCursor");
	}
	
	/**
	 * Attaches every sub-handler to the canvas camera node. The current image item handler is
	 * created first.
	 */
	public ZalteVanEventHandler(ZalteVanImpl ph, ZCanvas kc) {
		photomesa = ph;
		canvas = kc;
		
		imageItemHandler = new CurrentImageItemHandler(this,kc.getCameraNode(), kc);
		
		keyNavHandler = new KeyNavEventHandler(this, kc.getCameraNode(), kc);
		previewHandler = new PreviewEventHandler(this, kc.getCameraNode());
		menuHandler = new PopupMenuHandler(this, kc.getCameraNode(), kc);
		imageHandler = new ImageEventHandler(this, kc.getCameraNode());
		panHandler = new PanEventHandler(this, kc.getCameraNode());
		selectionHandler = new SelectionEventHandler(this, kc.getCameraNode());
	}
	
	/**
	 * Same as the camera-node constructor, but every sub-handler is attached to the given uiLayer
	 * node.
	 */
	public ZalteVanEventHandler(ZalteVanImpl ph, ZCanvas kc, ZNode uiLayer) {
		photomesa = ph;
		canvas = kc;

		imageItemHandler = new CurrentImageItemHandler(this,uiLayer, kc);
		keyNavHandler = new KeyNavEventHandler(this, uiLayer, kc);
		previewHandler = new PreviewEventHandler(this, uiLayer);
		menuHandler = new PopupMenuHandler(this, uiLayer, kc);
		imageHandler = new ImageEventHandler(this, uiLayer);
		panHandler = new PanEventHandler(this, uiLayer);
		selectionHandler = new SelectionEventHandler(this, uiLayer);
	}
	
	public void activateEventHandlers() {
		imageItemHandler.setActive(true);
		keyNavHandler.setActive(true);
		previewHandler.setActive(true);
		menuHandler.setActive(true);

		//Really we don't accept anything now
		selectionHandler.setActive(true);
		// Selection starts rejecting all mouse events; the setEventMode call below re-opens its
		// filter only when the stored mode is SELECTION_MODE.
		selectionHandler.getMouseFilter().rejectAllEventTypes();

		//Pan modes
		panHandler.setActive(true);
		imageHandler.setActive(true);
		// Re-applies the last stored mode, so a reactivation keeps pan or selection mode as it was
		// before disabling.
		setEventMode(eventMode);

		active = true;
	}
	
	public void disableEventHandlers() {
		imageItemHandler.setActive(false);
		panHandler.setActive(false);
		imageHandler.setActive(false);
		previewHandler.setActive(false);
		keyNavHandler.setActive(false);
		selectionHandler.setActive(false);
		menuHandler.setActive(false);
		
		active = false;
	}
	
	/**
	 * A value other than the two constants changes no filters or cursor but is still stored in
	 * eventMode.
	 */
	public void setEventMode(int newMode) {
		switch (newMode) {
		case PAN_MODE:
			// Leaving selection for pan clears the current selection before the pan and image
			// filters accept events again.
			photomesa.clearSelection();
			photomesa.setCursor(photomesa.handCursor);
			selectionHandler.getMouseFilter().rejectAllEventTypes();
			panHandler.getMouseFilter().acceptAllEventTypes();
			imageHandler.getMouseFilter().acceptAllEventTypes();
			break;
		case SELECTION_MODE:
			photomesa.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			selectionHandler.getMouseFilter().acceptAllEventTypes();
			panHandler.getMouseFilter().rejectAllEventTypes();
			imageHandler.getMouseFilter().rejectAllEventTypes();
			// Selection mode also stops the highlight fade, since image and pan handlers no longer
			// receive mouse events.
			photomesa.hilite.stopFade();
			break;
		}
		eventMode = newMode;		
	}
	
	public void workAroundModeSwitching() {
		keyNavHandler.workAroundModeSwitching();
	}

	public int getEventMode() {
		return eventMode;
	}
	
	/**
	 * The query methods below delegate to the sub-handlers' live state rather than tracking it
	 * here.
	 */
	boolean isDragging() {
		return panHandler.isDragging();
	}
	
	boolean isMarqueeing() {
		return selectionHandler.marqueeing;
	}

	boolean isPopupShowing() {
		return menuHandler.popup.isShowing();	
	}

	void addMenuItem(JMenuItem desc) {
		menuHandler.addMenuItem(desc);
	}
}
