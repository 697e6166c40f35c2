package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZNode;
import edu.umd.cs.jazz.ZTransformGroup;
import edu.umd.cs.jazz.ZVisualComponent;
import edu.umd.cs.jazz.ZVisualLeaf;
import edu.umd.cs.jazz.component.ZLabel;
import edu.umd.cs.jazz.component.ZRectangle;
import edu.umd.cs.jazz.component.ZText;
import edu.umd.cs.jazz.util.ZBounds;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows an enlarged thumbnail over the item under the cursor, in one of the PREVIEW_* modes. At
 * most one preview node is in the top layer, tracked by previewNode and currentPreviewURL.
 */
public class Preview {
    
    public static final int PREVIEW_NO = 0;
    public static final int PREVIEW_IMMEDIATE = 1;
    public static final int PREVIEW_TOOLTIP = 2;
    public static final int PREVIEW_DELAYED = 3;
    
    static final int TOOLTIP_OFFSET = 20;
    /**
     * Times are in milliseconds: a 400 ms dwell before a delayed preview, then a 100 ms grow
     * animation.
     */
    static final int PREVIEW_DWELL_TIME = 400;
    static final int PREVIEW_GROW_TIME = 100;
    static final Color PREVIEW_TEXT_BACKGROUND = new Color(200, 255, 210);
    
    ZalteVanImpl photomesa;
    
    URL currentPreviewURL;
    Timer previewTimer = null;
    ActionListener previewTask = null;
    boolean isPreviewOn = false;
    boolean isGrowingPreview = false;
    long previewStartTime;
    ZVisualLeaf previewNode = null;
    double previewStartScale = 0;
    
    public Preview(ZalteVanImpl photomesa) {
	this.photomesa = photomesa;
    }
    
    /** Shows the preview of the item right away at the given point, or
     * repositions the preview if it already shows this item. */
    void showImmediate(ImageItem ii, Point2D p, boolean usePrevSize) {
	double offsetX;
	double offsetY;
	double previewScale;
	
	/* If there is no image at all, then remove any preview. */
	if (ii == null || ii.isValid() == false) {
	    stop();
	    return;
	} 
	
	offsetX = p.getX();
	offsetY = p.getY();
	// The inverse of the magnification keeps the preview at a fixed screen size. For example,
	// magnification 4 gives scale 0.25.
	previewScale = 1/photomesa.getCamera().getMagnification();

	/* If we're on the same image, then just reposition the preview. */
	if (currentPreviewURL != null &&
		currentPreviewURL.toString().equals(ii.getURL().toString()))
	{
	    /* If there is no current image, then just return */
	    if (previewNode == null) return;
	    /* In tooltip mode the preview stays where it was first shown. */
	    if (usePrevSize) return;
	    /* Otherwise, just position the node. */
	    ZTransformGroup tg = previewNode.editor().getTransformGroup();
	    tg.setScale(previewScale);
	    tg.setTranslation(offsetX, offsetY, 0, photomesa.getDrawingSurface());
	} else {
	    /* If we weren't on the same image, then we have to remove the
	       current image, activate the new one and move the preview into
	       position. */
	    if (previewNode != null) stop();
	    // The URL is recorded before the image loads. If the load fails, the same-URL branch then
	    // returns at once while the cursor stays on this item.
	    currentPreviewURL = ii.getURL();
	    try
	    {
		Image previewImage = 
		    ii.getThumbnail(ZalteVanImpl.THUMB_WIDTHS.length-1);
		if (previewImage == null ||
		    previewImage.getWidth(null) <= 0 ||
		    previewImage.getHeight(null) <= 0)
		{
		    return;
		}
		PreviewImage pi = new PreviewImage(previewImage);
		previewNode = new ZVisualLeaf(pi);
		double biggestWidth = ii.getGlobalBounds().getWidth();
		
		if (ii.getPreviewText() != null) {
		    ZRectangle rect;
		    ZVisualComponent text = null;
		    // The two-character sequence backslash-n marks a line break. Text containing it
		    // becomes a multi-line ZText, so "a\\nb" shows as two lines. Other text becomes a
		    // single ZLabel.
		    int pos = ii.getPreviewText().indexOf("\\n");


		    if(pos != -1) {
			int pos1 = 0;
			String str = ii.getPreviewText().substring(0,pos);
			do {
			    pos1 = pos + 2;
			    pos = ii.getPreviewText().indexOf("\\n",pos+2);
			    if (pos == -1) 
				pos = ii.getPreviewText().length();
			    str = str + "\n" + 
				ii.getPreviewText().substring(pos1, pos);
			    if (pos >= ii.getPreviewText().length())
				break;
			} while (true);
			text = new ZText(str);
			((ZText) text).setTranslation(5,previewImage.getHeight(null));
			((ZText) text).setEditable(false);
		    } else {
			text = new ZLabel(ii.getPreviewText());
			((ZLabel) text).setTranslation(5,previewImage.getHeight(null));
		    }
		    
		    rect = new ZRectangle();
		    
		    rect.setFillPaint(PREVIEW_TEXT_BACKGROUND);
		    rect.setPenPaint(Color.black);
		    previewNode.addVisualComponent(rect);
		    previewNode.addVisualComponent(text);
		    // The background is sized to the text with 5 units of padding on each side. It is
		    // added before the text so it draws beneath it.
		    rect.setRect(new ZBounds(text.getBounds().getX()-5,text.getBounds().getY(),
						       text.getBounds().getWidth()+10,text.getBounds().getHeight()));

		}
		
		// This ratio times the magnification is the item's screen width over the preview's screen
		// width. An item 50 wide at magnification 2 with a 200-wide preview gives 0.5, so the
		// preview shows. At 0.6 or more, the item is already large enough and no preview is made.
		previewStartScale = 
		    biggestWidth / previewNode.getBounds().getWidth();
		if (previewStartScale * photomesa.getCamera().getMagnification()
		    < 0.6)
		{
		    ZTransformGroup tg = previewNode.editor().getTransformGroup();
		    tg.setScale(previewScale);
		    if (usePrevSize) {
			tg.setTranslation(offsetX, offsetY,
					  0, photomesa.getDrawingSurface());
		    } else {
			tg.setTranslation(offsetX, offsetY,
					  0, photomesa.getDrawingSurface());
		    }
		    
		    // Not pickable or findable, so events and searches reach the items beneath the
		    // preview.
		    previewNode.editor().getTop().setFindable(false);
		    previewNode.editor().getTop().setPickable(false);
		    photomesa.getTopLayer().addChild(previewNode.editor().getTop());
		    isPreviewOn = true;
		    isGrowingPreview = false;
		} else {
		    previewNode = null;
		}
	    }
	    catch (IllegalArgumentException e) { }
	}
	// Translate works in the node's local units, so overhangs are divided by the scale. A 10-unit
	// overhang at scale 0.25 moves 40 local units.
	if (previewNode != null) {
	    // Keep the preview node in the viewport
	    ZTransformGroup previewTG = previewNode.editor().getTransformGroup();
	    ZBounds viewBounds = photomesa.getCamera().getViewBounds();
	    ZBounds previewBounds = previewNode.getGlobalBounds();

	    if (previewBounds.getX() < viewBounds.getX()) {
		previewTG.translate((viewBounds.getX() - previewBounds.getX()) / previewScale, 0);
	    }
	    if (previewBounds.getY() < viewBounds.getY()) {
		previewTG.translate(0, (viewBounds.getY() - previewBounds.getY()) / previewScale);
	    }
	    if (previewBounds.getX() + previewBounds.getWidth() > viewBounds.getX() + viewBounds.getWidth()) {
		previewTG.translate((viewBounds.getX() + viewBounds.getWidth() - (previewBounds.getX() + previewBounds.getWidth())) / previewScale, 0);
	    }
	    if (previewBounds.getY() + previewBounds.getHeight() > viewBounds.getY() + viewBounds.getHeight()) {
		previewTG.translate(0, (viewBounds.getY() + viewBounds.getHeight() - (previewBounds.getY() + previewBounds.getHeight())) / previewScale);
	    }
	}
    }


    /** Call this when the user first goes over an item.
     * Doesn't actually show the preview, just sets up the preview to appear if
     * the user dwells over the item. The showing actually happens in the
     * PreviewTask. */
    void startDelayed(ImageItem ii, boolean usePrevSize) {
	/* If there is no image at all, then remove any preview. */
	if (ii == null || ii.isValid() == false) {
	    stop();
	    return;
	} else {
	    if (isPreviewOn)
		stop();
	}
	// Every mouse move restarts the dwell timer, so the preview appears only after the cursor
	// rests PREVIEW_DWELL_TIME on one item.
	if (previewTimer != null) previewTimer.stop();
	if (ii != null) {
	    final ImageItem imageItem = ii;
	    final boolean smallBound = usePrevSize;
	    previewTask = new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			// The timer fires once on the Swing event thread and is cleared first, so stop() no
			// longer holds a finished timer.
			previewTimer = null;
			start(imageItem, smallBound);
		    }
		};
	    previewTimer = new Timer(PREVIEW_DWELL_TIME, previewTask);
	    previewTimer.setRepeats(false);
	    previewTimer.start();
	}
    }
    
    /** Called at the end of the PREVIEW_DWELL_TIME to display the preview.
     * At this point, we populate the preview node with the image of the item
     * we dwelled over and start growing. */
    private void start(ImageItem ii, boolean usePrevSize) {
	try
	{
	    Image previewImage = 
		ii.getThumbnail(ZalteVanImpl.THUMB_WIDTHS.length-1);
	    if (previewImage == null ||
		previewImage.getWidth(null) <= 0 ||
		previewImage.getHeight(null) <= 0)
	    {
		return;
	    }
	    PreviewImage pi = new PreviewImage(previewImage);
	    previewNode = new ZVisualLeaf(pi);
	    
	    ZBounds bounds = null;
	    // Small-bound mode grows from the item's small bounds instead of its global bounds.
	    if (usePrevSize) {
		bounds = ii.getSmallBounds();
	    } else {
		bounds = ii.getGlobalBounds();
	    }
	    if (bounds == null || bounds.isEmpty()) {
		previewNode = null;
		return;
	    }
	    previewStartScale = 
		bounds.getWidth() / previewNode.getBounds().getWidth();
	    if (previewStartScale * photomesa.getCamera().getMagnification()
		< 0.6)
	    {
		ZTransformGroup tg = previewNode.editor().getTransformGroup();
		// Starting at previewStartScale makes the preview cover the item exactly. step() then
		// grows it toward 1/magnification.
		tg.setScale(previewStartScale);
		tg.setTranslation(bounds.getX(), bounds.getY());
		
		previewNode.editor().getTop().setFindable(false);
		previewNode.editor().getTop().setPickable(false);
		photomesa.getTopLayer().addChild(previewNode.editor().getTop());
		isPreviewOn = true;
		isGrowingPreview = true;
		// step() measures the grow progress from this time.
		previewStartTime = System.currentTimeMillis();
		step(ii, usePrevSize);
	    } else {
		previewNode = null;
	    }
	}
	catch (Exception e) {
	    System.out.println("Couldn't load image: " + ii);
	}
    }
    
    /** Remove any preview that is on the screen. */
    void stop() {
	isGrowingPreview = false;
	isPreviewOn = false;
	currentPreviewURL = null;
	if (previewTimer != null) {
	    previewTimer.stop();
	    previewTimer = null;
	}
	if (previewNode != null) {
	    ZNode node = previewNode.editor().getTop();
	    // The top node was added to the top layer in start() or showImmediate(), so it has a
	    // parent here.
	    node.getParent().removeChild(node);
	    previewNode = null;
	}
    }

    /** Called to perform one step of the growing animation. */
    private void step(final ImageItem imageItem, final boolean usePrevBound) {
	// Linear grow over PREVIEW_GROW_TIME. At 50 ms, with a start scale of 0.1 and a target of 0.5,
	// the scale is 0.3. Each unfinished step pauses 20 ms and queues the next, so about five steps
	// run.
	double scale = 0;
	double previewScale = 1/photomesa.getCamera().getMagnification();
	if (isGrowingPreview) {
	    double pct = ((double) System.currentTimeMillis() - 
			  (double) previewStartTime) / PREVIEW_GROW_TIME;
	    if (pct <= 1) {
		scale = previewStartScale +
		    pct*(previewScale - previewStartScale);
		try {
		    Thread.sleep(20);
		    SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
				step(imageItem, usePrevBound);
			    }
			});
		} catch (InterruptedException e) {
		    scale = previewScale;
		    isGrowingPreview = false;
		}
	    } else {
		scale = previewScale;
		isGrowingPreview = false;
	    }
	}
	if (previewNode != null) {
	    ZBounds bounds;
	    if (usePrevBound) {
		bounds = imageItem.getSmallBounds();
	    } else {
		bounds = imageItem.getGlobalBounds();
	    }
            ZTransformGroup tg = previewNode.editor().getTransformGroup();
	    tg.setScale(scale);
	    // Anchoring both centres keeps the preview centred on the item while it grows.
	    tg.position(new Point2D.Double(.5, .5), new Point2D.Double(.5, .5), 
			bounds, 0, photomesa.getDrawingSurface());
	    // Keep the preview node in the viewport
	    ZBounds viewBounds = photomesa.getCamera().getViewBounds();
	    ZBounds previewBounds = previewNode.getGlobalBounds();

	    if (previewBounds.getX() < viewBounds.getX()) {
		// Same clamp into the viewport, dividing by the current scale for local units.
		tg.translate((viewBounds.getX() - previewBounds.getX()) / scale, 0);
	    }
	    if (previewBounds.getY() < viewBounds.getY()) {
		tg.translate(0, (viewBounds.getY() - previewBounds.getY()) / scale);
	    }
	    if (previewBounds.getX() + previewBounds.getWidth() > viewBounds.getX() + viewBounds.getWidth()) {
		tg.translate((viewBounds.getX() + viewBounds.getWidth() - (previewBounds.getX() + previewBounds.getWidth())) / scale, 0);
	    }
	    if (previewBounds.getY() + previewBounds.getHeight() > viewBounds.getY() + viewBounds.getHeight()) {
		tg.translate(0, (viewBounds.getY() + viewBounds.getHeight() - (previewBounds.getY() + previewBounds.getHeight())) / scale);
	    }
	}
    }
}
