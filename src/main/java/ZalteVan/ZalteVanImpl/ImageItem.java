/*
 * Draws one photo as a Jazz scene-graph leaf and keeps the photo's descriptive key/value metadata
 * for searches. realize binds the item to its ZalteVanImpl owner and must run first, because
 * nearly every other method reads that owner. updateThumb works out how many screen pixels the
 * item covers and picks a level in ZalteVanImpl.THUMB_WIDTHS or the full image. updateImage then
 * installs that image, rescales and centres the parent ZTransformGroup so the picture fills its
 * original cell, and rebuilds the border stroke. render draws the result, falling back to
 * baseThumb, the smallest thumbnail seen so far, when no image is installed or while the view
 * animates. The owner's hiresImageItems list is shared state that marks items currently showing
 * their full image.
 */
package ZalteVan.ZalteVanImpl;

import ZalteVan.ThumbnailManager;

import edu.umd.cs.jazz.ZCamera;
import edu.umd.cs.jazz.ZNode;
import edu.umd.cs.jazz.ZTransformGroup;
import edu.umd.cs.jazz.ZVisualLeaf;
import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZRenderContext;
import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Jazz calls computeBounds, pick and render on this leaf; its size and place in the world come
 * from the ZTransformGroup returned by editor(), which updateImage scales and positions.
 */
public class ImageItem extends ZVisualLeaf {
    /**
       This class represents the image item which will be displayed on
       the ZalteVan canvas.
    */
    public static final int NO_THUMBNAIL = -1;
    /**
     * A second sentinel below every array index, so the thumbLevel < 0 test in recordBaseThumbnail
     * rejects both NO_THUMBNAIL and ORIGINAL_IMAGE.
     */
    public static final int ORIGINAL_IMAGE = -2;
    public final static int ROTATION_RIGHT = 0;
    public final static int ROTATION_LEFT = 1;
    public final static int ROTATION_FLIP = 2;

    /**
     * Set only by realize; methods that dereference it fail before realize has run.
     */
    protected transient ZalteVanImpl photomesa;

    URL url;
    File file;
    /**
     * When false, updateThumb does nothing and updateImage shows the empty placeholder.
     */
    boolean valid = true;
    /**
     * Level of currentImage: an index into THUMB_WIDTHS, NO_THUMBNAIL, or ORIGINAL_IMAGE.
     */
    int thumbLevel = NO_THUMBNAIL;
    int actualThumbLevel = NO_THUMBNAIL;
    int row;
    int col;
    boolean selected = false;
    transient Region region;
    /**
     * Extra factor that updateImage multiplies into the transform group's scale after fitting the
     * image to its cell.
     */
    double scale = 1.0;
    /**
     * Filled in only when a full image is installed; refresh resets both sizes to NO_THUMBNAIL.
     */
    public int fullSizeWidth = NO_THUMBNAIL;
    public int fullSizeHeight = NO_THUMBNAIL;
    ZBounds repThumbBounds;
    /**
     * Cell the image is centred in; updateThumb returns early while it is null or empty.
     */
    ZBounds orgBounds;
    /**
     * Read by updateRepresentativeImage, whose coordinates are these bounds multiplied by
     * virtualSize.
     */
    ZBounds smallBounds;
    boolean repImage = false;
    /**
     * Becomes true once updateRepresentativeImage has drawn this item.
     */
    boolean drawnInRepresentativeImage = false;
    /**
     * Set before a full image is requested and cleared when updateImage finishes, gets no image,
     * or finds the item already in hiresImageItems.
     */
    private boolean loadingHires = false;

    /**
     * Border width in screen pixels; the stroke is this divided by the total zoom.
     */
    int borderWidth = 0;
    /**
     * Width is in local coordinates: borderWidth / (group scale × camera magnification), so the
     * border stays borderWidth pixels on screen; e.g. 2 / (0.25 × 2) = 4 local units.
     */
    BasicStroke stroke;
    Color borderColor = ZalteVanImpl.IMAGE_BORDER_COLOR;

    //thumbnail image
    Image currentImage;

    /**
     * Pixel size of the last installed image; during animation render scales baseThumb to this
     * width.
     */
    int lastThumbWidth = NO_THUMBNAIL;
    int lastThumbHeight = NO_THUMBNAIL;
    /**
     * Level held in baseThumb; recordBaseThumbnail only lowers it, and level 0 is never replaced.
     */
    int baseThumbLevel = NO_THUMBNAIL;
    /**
     * Drawn whenever currentImage is null and during most animation frames.
     */
    Image baseThumb;

    //The meta information
    Hashtable metaInformation = new Hashtable();

    String previewText = null;

    public ImageItem() {
    }

    public ImageItem(URL url) {
	this();
  	this.url = url;
    }

    /**
     * The blank base thumbnail is created only once; its height is width over the owner's aspect
     * ratio, truncated, e.g. width 100 and ratio 1.5 give 66. Clearing currentImage makes render
     * use baseThumb until updateImage runs.
     */
    public void realize(ZalteVanImpl photomesa) {
	this.photomesa = photomesa;
	int thumbWidth = ZalteVanImpl.THUMB_WIDTHS[0];
	int thumbHeight = (int)(thumbWidth / photomesa.getAspectRatio());
 	if (baseThumb == null) {
 	    baseThumb = (photomesa.getCanvas().createImage(thumbWidth, thumbHeight));
 	}
	borderWidth = photomesa.getThumbPenWidth();
	currentImage = null;
    }

    /**
     * Local bounds equal the installed image's pixel size, or the base cell size when none is
     * installed; the parent transform maps them into the world.
     */
    protected void computeBounds() {
	if (currentImage == null) {
	    int thumbWidth = ZalteVanImpl.THUMB_WIDTHS[0];
	    int thumbHeight = (int)(thumbWidth / photomesa.getAspectRatio());
 	    bounds.setRect(0, 0, thumbWidth, thumbHeight);
	} else {
 	    bounds.setRect(0, 0, currentImage.getWidth(null),
			   currentImage.getHeight(null));
	}
    }

    /**
     * Hits are tested against the bounds rectangle only, not against image pixels; pushing this
     * leaf and setting it as the path object makes it the picked item.
     */
    public boolean pick(Rectangle2D pickBounds, ZSceneGraphPath path) {
        if (!isPickable()) {
            return false;
        }
        if (getBoundsReference().intersects(pickBounds.getX(), pickBounds.getY(), pickBounds.getWidth(), pickBounds.getHeight())) {
            path.push(this);
            path.setObject(this);
            return true;
        }
	return false;
    }

    void recordBaseThumbnail(Image img, int thumbLevel) {
	// Level 0 is the smallest level, so a base thumbnail at level 0 is final.
	if (this.baseThumbLevel == 0) {
 	    return;
  	}
	if (thumbLevel == NO_THUMBNAIL)
	    return;
 	if ((img == null) || (thumbLevel < 0))
	    return;
	if ((photomesa == null) || (photomesa.getCanvas() == null))
	    return;
 	// AWT reports -1 while an image's size is not yet known; such images are skipped.
 	int thumbWidth = img.getWidth(null);
 	int thumbHeight = img.getHeight(null);
	if ((thumbWidth <= 0) || (thumbHeight <= 0))
	    return;

	// Stores the image only if no base exists yet or it is a smaller level; e.g. base at 2 and an
	// incoming level 1 replaces it, while an incoming level 3 is ignored.
	if ((this.baseThumbLevel  == NO_THUMBNAIL) || 
	    (this.baseThumbLevel > thumbLevel)) {
	    //don't save the original image
	    if (thumbLevel == ORIGINAL_IMAGE)
		return;
  	    // Draws the source into an image created by the owner's canvas, at the source's size.
  	    baseThumb = photomesa.getCanvas().createImage(thumbWidth, 
							  thumbHeight);
  	    Graphics2D g = (Graphics2D)baseThumb.getGraphics();
  	    g.drawImage(img, 0, 0, null);
  	    g.dispose();

  	    this.baseThumbLevel = thumbLevel;
	}
    }

    /**
     * The try also absorbs failures when the owner has not been set; clearing the level makes the
     * next updateImage treat any level as a change.
     */
    void releaseForRemoving() {
        try {
            photomesa.hiresImageItems.remove(this);
        } catch (Exception e) {}

	thumbLevel = NO_THUMBNAIL;
	currentImage = null;
    }

    /**
     * The item must leave hiresImageItems first, because updateImage ignores any image for an item
     * still in that list; the view then drops back to the base thumbnail.
     */
    void releaseBuffer() {
	photomesa.hiresImageItems.remove(this);
	updateImage(baseThumb, baseThumbLevel);
    }

    public void render(ZRenderContext renderContext) {
 	if (renderContext == null)
 	    return; 
 	if (renderContext.getGraphics2D() == null)
 	    return;

 	// Nothing installed: draw baseThumb at its own size, with the border inset by half the stroke
 	// so the line stays inside the image; a stroke of 4 gives an inset of 2 and a rectangle 4
 	// pixels smaller.
 	if (currentImage == null) {
 	    Graphics2D g = renderContext.getGraphics2D();
 	    g.drawImage(baseThumb, 0, 0, null);
	    if (borderWidth > 0) {  
		if (stroke != null) {
		    g.setStroke(stroke);
		    int strokeWidth = (int)(stroke.getLineWidth() / 2);
		    g.setPaint(borderColor);
		    g.drawRect(strokeWidth, strokeWidth, 
			       baseThumb.getWidth(null) - 2 * strokeWidth,
			       baseThumb.getHeight(null) - 2 * strokeWidth);
		}
	    }
	} else {
            // While animating, the full-resolution image is drawn only at the top thumbnail level
            // or for an original while a hires item exists; otherwise the small baseThumb is
            // scaled up to lastThumbWidth, e.g. 400 / 100 gives scale 4. No border is drawn during
            // animation.
            if (photomesa.isAnimating()) {
                if (((thumbLevel == ZalteVanImpl.THUMB_WIDTHS.length- 1) || (thumbLevel == ORIGINAL_IMAGE)) && (photomesa.getHiresImageItem() != null))
                    renderContext.getGraphics2D().drawImage(currentImage, 0, 0, null);
                else if (baseThumb != null) {
                    double scale = 1.0;
                    if (lastThumbWidth > 0) 
                        scale = (double)lastThumbWidth / baseThumb.getWidth(null);
                    AffineTransform t = 
                        AffineTransform.getScaleInstance(scale, scale);
                    renderContext.getGraphics2D().drawImage(baseThumb, 
                                                            t, null);
                } else {
                    //Strange situation, should not happen!
                    System.out.println("Error! Animation with no baseThumb!");
                }
            } else {
                // Static view: draw the installed image and its border, inset by half the stroke
                // width as above.
                Graphics2D g = renderContext.getGraphics2D();
                g.drawImage(currentImage, 0, 0, null);

		if (borderWidth > 0) {  
		    if (stroke != null) {
			g.setStroke(stroke);
			int halfStrokeWidth = (int)(stroke.getLineWidth() / 2);
			g.setPaint(borderColor);
			g.drawRect(halfStrokeWidth, halfStrokeWidth,
				   currentImage.getWidth(null) - 2 * halfStrokeWidth,
				   currentImage.getHeight(null) - 2 * halfStrokeWidth);
		    }
		}
            }
	}
    }

    public void setRegion(Region region) {
	this.region = region;
    }

    public Region getRegion() {
	return this.region;
    }

    public boolean isValid() {
	return valid;
    }

    public void setValid(boolean valid) {
	this.valid = valid;
    }
	
    public void setOriginalBounds(ZBounds bounds) {
	this.orgBounds = bounds;
    }

    public ZBounds getOriginalBounds() {
	return this.orgBounds;
    }

    public void setSmallBounds(ZBounds bounds) {
	this.smallBounds = bounds;
    }

    public ZBounds getSmallBounds() {
	return this.smallBounds;
    }

    public ZBounds getImageBounds() {
	return getGlobalBounds();
    }

    public ZalteVanImpl getZalteVan() {
	return this.photomesa;
    }

    /**
     * Multiplies the scale of every ZTransformGroup above the editor's top node; other node types
     * add nothing. Scales 2 and 0.5 give 1.
     */
    public double getMagnification() {
	double magnification = 1.0;
	//Multiply the scales of all transform groups above the top node
	ZNode node = editor().getTop().getParent();
	while (node != null) {
	    if (node instanceof ZTransformGroup) {
		magnification *= ((ZTransformGroup)node).getScale();
	    }
	    node = node.getParent();
	}
	return magnification;
    }

    /**
     * Acts only on a change; borderWidth is stored before the try, so if building the stroke
     * throws the new width is kept and updateImage can rebuild the stroke later.
     */
    public void setBorderWidth(int width) {
	if (borderWidth != width) {
	    borderWidth = width;
	    try {
		ZTransformGroup top = editor().getTransformGroup();
		double scale = top.getScale() * photomesa.getCamera().getMagnification();
		float strokeWidth = (float)((float)width / scale);
		stroke = new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT, 
					 BasicStroke.JOIN_MITER);
		reshape();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Compares references and only stores the colour; no reshape is called here.
     */
    public void setPenColor(Color color) {
	if (!(borderColor == color)) {
 	    borderColor = color;
	}
    }

    public void setAsRepresentativeImage(boolean rep) {
 	this.repImage = rep;
     }

    /**
     * Asks the region, so the region must be set.
     */
    public boolean isRepresentativeImage() {
	if (this == getRegion().getRepresentativeImageItem())
	    return true;
	return false;
    }

    public boolean isSelected() {
	return selected;
    }

    /**
     * Acts only on a transition, so repeating the same value does not add or remove the item from
     * the owner's selection twice.
     */
    public void setSelected(boolean select) {
	if (selected == false && select == true) {
	    selected = true;
	    setPenColor(ZalteVanImpl.SELECTION_COLOR);
	    setBorderWidth(ZalteVanImpl.SELECTION_BORDER_WIDTH);
	    photomesa.addToSelection(this);
	} else if (selected == true && select == false) {
	    selected = false;
	    setPenColor(ZalteVanImpl.IMAGE_BORDER_COLOR);
	    setBorderWidth(photomesa.getThumbPenWidth());
	    photomesa.removeFromSelection(this);
	} 
    }
    
    public void setFile(File file) {
	this.file = file;
    }

    public File getFile() {
	return this.file;
    }

    public URL getURL() {
	return this.url;
    }

    public void resetURL(URL url) {
	this.url = url;
    }

    public void setPreviewText(String text) {
	this.previewText = text;
    }
    
    public String getPreviewText() {
	return previewText;
    }

    public Image getImage() {
  	return currentImage;
    }

    //
    //Sets the image's position in the image grid.
    //
    public void setGridPosition(int gridRow, int gridCol) {
	this.row = gridRow;
	this.col = gridCol;
    }

    public int getGridRow() {
	return this.row;
    }

    public int getGridCol() {
	return this.col;
    }

    public int getThumbLevel() {
	return thumbLevel;
    }

    /**
     * Detaches the editor's top node from its parent; a node with no parent throws, which is
     * ignored.
     */
    public void removeFromScreen() {
        try {
            ZNode node = editor().getTop();
            node.getParent().removeChild(node);        
        } catch (Exception e) {
            //Does not matter, when the object has not been added
            //to ZCanvas, no top is available
        }
    }

    /**
     * Removes the item from its region, the screen, the selection and the event handler's current
     * item before dropping its data entry and stored thumbnail; failures in those last two steps
     * are ignored.
     */
    public void delete() {
        if (this.region != null)
            this.region.remove(this);

        removeFromScreen();

        photomesa.removeFromSelection(this);
        if (photomesa.getEventHandler().currentImageItem == this)
            photomesa.getEventHandler().currentImageItem = null;

        try {
            photomesa.data.remove(this);
            ThumbnailManagerFactory.getInstance().deleteThumbnail(this);
        } catch (Exception e) {
        }        
    }

    /**
     * Returns null when no URL is set.
     */
    public String toString() {
	if (url == null)
	    return null;
	return url.getFile();
    }

    /**
     * The required width is the item's size in screen pixels: camera pixels × item world size /
     * view world size, taking the larger of the width and height results. E.g. a camera 800 px
     * wide viewing 400 world units, with an item 100 units wide, needs 200 px. The smallest level
     * among all but the last that is at least that wide is chosen; the last level is used up to
     * 1.3 times its width, and anything larger needs the original.
     */
    public int getThumbLevel(ZBounds drawBounds, ZCamera camera) {
	int thumbLevel = NO_THUMBNAIL;

	double baseWidth = drawBounds.getWidth();
	double baseHeight = drawBounds.getHeight();

	double outerWidth = camera.getBoundsReference().getWidth();
	double outerHeight = camera.getBoundsReference().getHeight();

	ZBounds viewBounds = camera.getViewBounds();
	int requiredWidth = (int)Math.max(outerWidth * baseWidth / viewBounds.getWidth(), 
					  outerHeight * baseHeight
					  / viewBounds.getHeight());
	for (int i = 0; i < ZalteVanImpl.THUMB_WIDTHS.length - 1; i++) {
	    if (requiredWidth<= ZalteVanImpl.THUMB_WIDTHS[i]) {
		thumbLevel = i;
		break;
	    }
	}
	if (thumbLevel == NO_THUMBNAIL) {
	    if (requiredWidth <= (int)(1.3 * 
				       ZalteVanImpl.THUMB_WIDTHS[ZalteVanImpl.THUMB_WIDTHS.length - 1])) {
		thumbLevel = ZalteVanImpl.THUMB_WIDTHS.length - 1;
	    } else {
		thumbLevel = ORIGINAL_IMAGE;
	    }
	}
	return thumbLevel;
    }

    public void updateThumb() {
	updateThumb(false);
    }

    public void updateThumb(boolean force) {
	if (valid == false ||
	    getOriginalBounds() == null ||
	    getOriginalBounds().isEmpty()) {
	    return;
	}
	ZBounds globalViewBounds = photomesa.getCamera().getViewBounds(); 
	// Items whose cell and current bounds are both outside the view are skipped unless forced.
	if (!force && !getOriginalBounds().intersects(globalViewBounds) &&
	    !getGlobalBounds().intersects(globalViewBounds)) {
	    return;
	}
	int thumbLevel = getThumbLevel(getGlobalBounds(), 
				       photomesa.getCamera());
	//Only the current hires image item may load the original image
	if ((thumbLevel == ORIGINAL_IMAGE) && (this != photomesa.getHiresImageItem())) {
	    thumbLevel = ZalteVanImpl.THUMB_WIDTHS.length - 1;
	}
	updateThumb(thumbLevel, force);
    }
    
    /**
     * Either fetches and installs an image for the requested level or returns early; the else-if
     * chain below is checked in order.
     */
    void updateThumb(int thumbLevel, boolean force) {
	if (valid == false ||
	    getOriginalBounds() == null ||
	    getOriginalBounds().isEmpty()) {
	    currentImage = null;
	    return;
	}

	// A full image is being fetched for this item; a second request would start another load before
	// the fetch is done.
	if (loadingHires == true) {
	    return;
	}

 	// Loading originals is blocked: an item with no image yet gets the top thumbnail level
 	// instead.
 	if ((photomesa.getBlockHiresImage() == true) &&
	    (this.getThumbLevel() == NO_THUMBNAIL)) {
	    if ((thumbLevel == ORIGINAL_IMAGE)) { 
		thumbLevel = ZalteVanImpl.THUMB_WIDTHS.length - 1;
	    }
	} else if ((photomesa.getBlockHiresImage() == true) &&
		   (thumbLevel == ORIGINAL_IMAGE) &&
		   (this.getThumbLevel() != NO_THUMBNAIL)) {
	    return;
	} else if ((force == false) &&
		   (getThumbLevel() == thumbLevel) &&
		   (photomesa.getHiresImageItem() == this)) {
	    //preload the neighbor while the original image is shown
	    if ((getThumbLevel() == ORIGINAL_IMAGE) &&
		(photomesa.getLayoutType() != ZalteVanImpl.LAYOUT_PICTURE)) {
		ThumbnailUtil.prefetch(KeyPan.findNeighborBasedOnLastMove(this));
	    }
	    return; //if no changes, do nothing.
	} else if ((force == false) &&
		   (getThumbLevel() == ORIGINAL_IMAGE)) {
	    float strokeWidth = 
		(float)((float)this.borderWidth / 
			(editor().getTransformGroup().getScale() * 
			 photomesa.getCamera().getMagnification()));
	    stroke = 
		new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT, 
				BasicStroke.JOIN_MITER);
	    return;
	} else if ((force == false) &&
		   (getThumbLevel() == thumbLevel)) {
	    ZTransformGroup top = editor().getTransformGroup();
	    double scale = top.getScale() * photomesa.getCamera().getMagnification();
	    float magWidth = (float)(borderWidth / scale);
	    if ((stroke != null) && (magWidth != stroke.getLineWidth())) {
		stroke = 
		    new BasicStroke(magWidth, BasicStroke.CAP_BUTT, 
				    BasicStroke.JOIN_MITER);
		reshape();
	    }
	    return;
	}
	// Picks the source: the full image with a neighbour hint, the stored baseThumb when the level
	// matches, or the thumbnail manager.
	Image image = null;
	if (thumbLevel == ORIGINAL_IMAGE) {
	    loadingHires = true;
	    image = ThumbnailUtil.getFullImage(this, 
					       KeyPan.findNeighborBasedOnLastMove(this));
	    if (image == null) {
		// Not read (yet): a reader still loading passes the image to updateImage itself.
		loadingHires = false;
		return;
	    }
	} else if (baseThumbLevel == thumbLevel) {
	    image = baseThumb;
	} else {
	    image = getThumbnail(thumbLevel);
	}

	updateImage(image, thumbLevel);
    }

    /**
     * Installs an image for a level, or shows the empty placeholder when the item is invalid or
     * the image is null.
     */
    void updateImage(Image image, int thumbLevel) {
	if ((valid == false) ||
	    (image == null)) {
	    loadingHires = false;

	    currentImage = null;
	    int imageWidth;
	    int imageHeight;
	    ZBounds orgImageBounds = getOriginalBounds();
	    if ((orgImageBounds == null) ||
		orgImageBounds.isEmpty())
		return;
	    
	    ZTransformGroup top = editor().getTransformGroup();
 	    imageWidth = ZalteVanImpl.THUMB_WIDTHS[0];
 	    imageHeight = (int)(ZalteVanImpl.THUMB_WIDTHS[0] / 
				photomesa.getAspectRatio());
 	    lastThumbWidth = imageWidth;
 	    lastThumbHeight = imageHeight;	    
	    // Placeholder: the group scale is set absolutely to this.scale and the group is centred in
	    // the original cell with no animation.
	    double scale = 1.0 * this.scale;
	    top.setScale(scale);
	    
	    updateBounds();
	    getBoundsReference();
   	    top.position(new Point2D.Double(0.5, 0.5), 
			 new Point2D.Double(0.5, 0.5), 
			 orgImageBounds, 0, 
 			 photomesa.getDrawingSurface());
	    
	    if (borderWidth == 0)
		return;

	    // With no stroke yet, or a width that changed with zoom, the stroke is rebuilt.
	    float strokeWidth =
		(float)((float)borderWidth / (top.getScale() * 
					      photomesa.getCamera().getMagnification()));
	    if ((stroke == null) || (strokeWidth != stroke.getLineWidth())) {
		stroke = 
		    new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT, 
				    BasicStroke.JOIN_MITER);
		reshape();
	    }

	    return;
	}

 	// Membership means a full image is installed; every later image is ignored until releaseBuffer
 	// or refresh removes the item.
 	if (photomesa.hiresImageItems.contains(this)) {
 	    loadingHires = false;
  	    return;
  	}
	recordBaseThumbnail(image, thumbLevel);

	ZTransformGroup top = editor().getTransformGroup();
	float magWidth = (float)(borderWidth / (top.getScale() * photomesa.getCamera().getMagnification()));
	
	// Same level: only the stroke is refreshed if the zoom changed its width.
	if ((getThumbLevel() == thumbLevel) &&
	    (stroke != null) &&
	    (magWidth != stroke.getLineWidth())) {
	    stroke = 
		new BasicStroke(magWidth, BasicStroke.CAP_BUTT, 
				BasicStroke.JOIN_MITER);
	    reshape();
 	} else if (getThumbLevel() != thumbLevel) {
	    double currentWidth = 0;
	    double currentHeight = 0;
	    currentWidth = image.getWidth(null);
	    currentHeight = image.getHeight(null);
	    // An image without a known size is not installed; the level stays as before.
	    if ((currentWidth <= 0) || (currentHeight <= 0))
		return;
	    ZBounds orgImageBounds = getOriginalBounds();
	    this.thumbLevel = thumbLevel;
		
 	    double thumbWidth = ZalteVanImpl.THUMB_WIDTHS[0];
 	    double thumbHeight = thumbWidth / photomesa.getAspectRatio();
	    double aspectRatio = photomesa.getAspectRatio();
	
 	    double imageAspectRatio = currentWidth / currentHeight;
	    lastThumbWidth = (int)currentWidth;
	    lastThumbHeight = (int)currentHeight;
	    if (thumbLevel == ORIGINAL_IMAGE) {
		fullSizeWidth = (int)currentWidth;
		fullSizeHeight = (int)currentHeight;
		photomesa.fireImageOnFocus(this, true);
	    }	    

	    //fit the image into the thumbnail cell
	    double scale;
	    // Fits the image into the base cell along its limiting side: with a 100×75 cell (ratio
	    // 1.33) and a 400×200 image (ratio 2) the width limits, so scale is 100 / 400 = 0.25 and
	    // the image shows as 100×50.
	    if (imageAspectRatio > aspectRatio) {
		scale = thumbWidth / currentWidth;
	    } else {
		scale = thumbHeight / currentHeight;
	    }
 	    if (thumbLevel == baseThumbLevel) {
 		currentImage = baseThumb;
	    } else if (thumbLevel == ORIGINAL_IMAGE) {
		this.currentImage = image;
	    } else if ((photomesa != null) &&
		       (photomesa.getCanvas() != null)) {
		// With hardware acceleration on, an image whose class differs from
		// ThumbnailUtil.nativeImage is copied into a canvas-created image of the same size;
		// otherwise it is used as is.
		if ((photomesa.getHardwareAcceleration()) &&
		    (!ThumbnailUtil.nativeImage.getClass().equals(image.getClass()))) {
		    //copy the image into an image created by the canvas
		    currentImage = (photomesa.getCanvas().createImage((int)currentWidth, (int)currentHeight));
		    Graphics g = currentImage.getGraphics();
		    g.drawImage(image, 0, 0, null);
		    g.dispose();
		} else {
 		    currentImage = image;
		}
	    } else {
 		currentImage = image;
	    }
	    
	    // scale() multiplies the current scale, so dividing by it first makes the result exactly
	    // scale × this.scale; e.g. current 0.5, target 0.25 and this.scale 1 multiply by 0.5.
	    top.scale((scale / top.getScale()) * this.scale);
	    updateBounds();
	    getBoundsReference();
	    // Centres the scaled group in the original cell, anchoring both centres at (0.5, 0.5) with
	    // zero duration.
	    top.position(new Point2D.Double(0.5, 0.5), 
			 new Point2D.Double(0.5, 0.5),  
			 orgImageBounds, 0, 
			 photomesa.getDrawingSurface());

	    float strokeWidth =
		(float)((float)borderWidth / 
			(top.getScale() * 
			 photomesa.getCamera().getMagnification()));
	    stroke = 
		new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT, 
				BasicStroke.JOIN_MITER);
	    reshape();
	}
	// Keeps hiresImageItems matching whether this item now shows its full image.
	if ((thumbLevel == ORIGINAL_IMAGE) && 
	    !photomesa.hiresImageItems.contains(this))
	    photomesa.hiresImageItems.add(this);
 	else {
	    photomesa.hiresImageItems.remove(this);
	}
	loadingHires = false;
    }

    /**
     * Clears the cache and empties the whole hiresImageItems list, not just this item's entry,
     * then rebuilds baseThumb from the top thumbnail level.
     */
    public void refresh() {
        ThumbnailUtil.refreshCache(this);
	photomesa.hiresImageItems.removeAllElements();
	
	fullSizeWidth = NO_THUMBNAIL;
	fullSizeHeight = NO_THUMBNAIL;

	ZBounds orgImageBounds = getOriginalBounds();
	if (orgImageBounds != null) {
	    Image image;
	    image = getThumbnail(ZalteVanImpl.THUMB_WIDTHS.length - 1);
	    //baseThumb has to be updated here to trigger a refresh of the
	    //thumbnail. Without a largest thumbnail the old baseThumb stays.
	    if ((image != null) && (image.getWidth(null) > 0)) {
		baseThumb = photomesa.getCanvas().createImage(image.getWidth(null),image.getHeight(null));
		Graphics2D g = (Graphics2D)baseThumb.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
	    }

	    baseThumbLevel = ZalteVanImpl.THUMB_WIDTHS.length - 1;
	    // A NO_THUMBNAIL level differs from every level, so the forced updateThumb goes through
	    // the full rescale in updateImage.
	    thumbLevel = NO_THUMBNAIL;

	    updateThumb(true);
	}	
    }

    public Image getThumbnail(int thumbLevel) {
	return ThumbnailManagerFactory.getInstance().getThumbnail(this, thumbLevel);
    }

    public void deleteThumbnail() {
	ThumbnailManager thumbnailManager = ThumbnailManagerFactory.getInstance();
	try {
	    thumbnailManager.deleteThumbnail(this);
	} catch (Exception e) {
	}
    }

    /**
     * Loads the full image, then returns view bounds centred on the item in which one image pixel
     * fills one screen pixel. E.g. an item 200 world units wide with a 2000 px image gives 0.1, so
     * an 800×600 camera gets 80×60 world units; returns null when no image could be installed.
     */
    public ZBounds getOneToOneBounds() {
	ZBounds globalBounds = getGlobalBounds();
	double globalWidth = globalBounds.getWidth();
	Point2D center = globalBounds.getCenter2D();
	double camWidth = photomesa.getCamera().getBoundsReference().getWidth();
	double camHeight = photomesa.getCamera().getBoundsReference().getHeight();

	updateImage(ThumbnailUtil.getFullImage(this), ORIGINAL_IMAGE);
	if (currentImage == null)
	    return null;
	double magnification = globalWidth / (double)currentImage.getWidth(null);
	
	double newWidth = camWidth * magnification;
	double newHeight = camHeight * magnification;
	
	ZBounds oneToOneBounds = new ZBounds();
	oneToOneBounds.setRect(center.getX() - newWidth / 2, center.getY() - newHeight / 2, 
			       newWidth, newHeight);
	return oneToOneBounds;
    }
   
    /**
     * The four cases reduce to: thumbnails go right when the image's width/height ratio is below
     * the region's and to the bottom when above; on an exact tie, landscape gives bottom and
     * portrait gives right. The final return is reached only when a ratio is NaN, for which every
     * comparison is false.
     */
    boolean thumbsOnRight() {
	ZBounds repBounds = 
 	    getRegion().getBounds();
	
	double imageWidth = getOriginalBounds().getWidth();
	double imageHeight = getOriginalBounds().getHeight();
	double repWidth = repBounds.getWidth();
	double repHeight = repBounds.getHeight();

	//If both image and region is landscape
	if (imageWidth / imageHeight >= 1 &&
	    repWidth / repHeight >= 1) {
	    if (imageWidth / imageHeight >= repWidth / repHeight) 
		//If the ratio of image is bigger than that of region
		return false;
	    else
		return true;
	}

	//If image is portrait, region is landscape
	if (imageWidth / imageHeight <  1 &&
	    repWidth / repHeight >= 1)
	    //always put on the right
	    return true;

	//If image is landscape, region is portrait
	if (imageWidth / imageHeight >= 1 &&
	    repWidth / repHeight < 1)
	    //always put on the bottom
	    return false;

	//If both image and region is portrait
	if (imageWidth / imageHeight < 1 &&
	    repWidth / repHeight < 1) {
	    if (imageWidth / imageHeight <= repWidth / repHeight) 
		//If the ratio of image is not bigger than that of region
		return true;
	    else 
		return false;
	}

	//By default, put on the right
	return true;
    }

    boolean thumbsOnBottom() {
	return !thumbsOnRight();
    }

    /**
     * The representative image fills the region's full height (thumbnails on the right) or full
     * width (on the bottom) at its own aspect ratio, and is cut to 75% of both sides when it would
     * exceed 75% of both. E.g. a 400×300 image in a 400×300 region goes bottom at 400×300 and is
     * shrunk to 300×225.
     */
    ZBounds getRepImageBounds() {
	ZBounds repBounds = 
 	    getRegion().getBounds();

 	double imageWidth = getOriginalBounds().getWidth();
	double imageHeight = getOriginalBounds().getHeight();
	double repWidth = repBounds.getWidth();
	double repHeight = repBounds.getHeight();
	
	double newRepWidth = 0;
	double newRepHeight = 0;
	if (thumbsOnRight()) {
	    newRepWidth = imageWidth * repHeight / imageHeight;
	    newRepHeight = repHeight;
	} else {
	    newRepWidth = repWidth;
	    newRepHeight = imageHeight * repWidth / imageWidth;
	}

	//If representative image's cell is too big, shrink it
	if ((newRepWidth > 0.75 * repWidth) && (newRepHeight > 0.75 * repHeight)) {
	    newRepWidth = 0.75 * repWidth;
	    newRepHeight = 0.75 * repHeight;
	} 

	ZBounds newRepBounds = new ZBounds();
	newRepBounds.setRect(repBounds.getX(), 
			     repBounds.getY(),
			     newRepWidth, 
			     newRepHeight);
	return newRepBounds;	
    }

    /**
     * Letterboxes the current image into smallBounds scaled by virtualSize, centring it along the
     * spare axis; a 400×400 image in a 200×100 box is drawn 100×100 with x moved by 50. The x and
     * y are cast to int before multiplying, so 1.6 with virtualSize 10 gives 10.
     */
    void updateRepresentativeImage(Graphics g, int virtualSize) {
	Image image = getImage();
	if (image == null)
	    return;
	double componentWidth = image.getWidth(null);
	double componentHeight = image.getHeight(null);

	ZBounds repBounds = smallBounds;
	double baseWidth = repBounds.getWidth() * virtualSize;
	double baseHeight = repBounds.getHeight() * virtualSize;
	int outerX = (int)repBounds.getX() * virtualSize;
	int outerY = (int)repBounds.getY() * virtualSize;
	int repWidth = (int)baseWidth;
	int repHeight = (int)baseHeight;
	if ((componentWidth / componentHeight) > 
	    (baseWidth / baseHeight)) {
	    repHeight = (int)(componentHeight * baseWidth/componentWidth);
	    outerY += (int)((baseHeight - repHeight) / 2);
	} else {
	    repWidth = (int)(componentWidth * baseHeight/componentHeight);
	    outerX += (int)((baseWidth - repWidth) / 2);
	}

	g.drawImage(image, outerX, outerY, repWidth, repHeight, photomesa.getCanvas());
	drawnInRepresentativeImage = true;
    }

    /**
     * Delegates to the thumbnail manager; its exceptions propagate to the caller.
     */
    public void createThumbs(boolean flushImage) 
 	throws Exception {
 	ThumbnailManagerFactory.getInstance().
 	    createThumbnail(this, flushImage);
     }

    public BufferedImage readImage(URL url) {
	return null;
    }

    public boolean usePrivateImageFunction() {
	return false;
    }

    //The information area
    public void addInformation(String key, Object value) {
	if ((key == null) || (value == null))
	    return;
	metaInformation.put(key, value);	
    }

    /**
     * A null key returns null instead of reaching Hashtable, which would throw.
     */
    public Object getInformation(String key) {
	if (key == null)
	    return null;
	return metaInformation.get(key);
    }

    public Hashtable getAllInformation() {
	return metaInformation;
    }

    //Matching methods
    public boolean matchWith(String key, Object value) {
	Object information = getInformation(key);
	if ((information != null) &&
	    (information.equals(value))) {
	    return true;
	}
	return false;
    }

    /**
     * Case-insensitive substring test on String values only; other value types never match.
     */
    public boolean partialMatchWith(String key, String value) {
	Object information = getInformation(key);
	if ((information != null) && 
	    (information instanceof String) &&
 	    (((new String((String)information)).toUpperCase()).indexOf((new String(value)).toUpperCase()) >=0))  {
	    return true;
	}
	return false;
    }

    /**
     * True when any String value in the metadata contains the text, ignoring case; non-String
     * values are skipped.
     */
    public boolean partialMatchWith(String valueStr) {
	valueStr = (new String(valueStr)).toUpperCase();
 	Iterator iterator = metaInformation.values().iterator();
 	while (iterator.hasNext()) {
 	    Object value = iterator.next();
 	    if (value instanceof String) {
 		String assignedValue = ((String)value).toUpperCase();
 		if ((assignedValue != null) &&
 		    (assignedValue.indexOf(valueStr) >= 0))
 		    return true;
 	    } 
 	}
 	return false;
    }

    /**
     * Both limits are inclusive; only Double values match, so an Integer stored under the key
     * fails.
     */
    public boolean matchWith(String key, double lowerLimit, double upperLimit) {
	Object information = getInformation(key);
	if ((information != null) &&
	    (information instanceof Double)) {
	    double value = ((Double)information).doubleValue();
	    if ((lowerLimit <= value) && (value <= upperLimit)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Both limits are inclusive; only Integer values match.
     */
    public boolean matchWith(String key, int lowerLimit, int upperLimit) {
	Object information = getInformation(key);
	if ((information != null) &&
	    (information instanceof Integer)) {
	    int value = ((Integer)information).intValue();
	    if ((lowerLimit <= value) && (value <= upperLimit)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Both limits are exclusive: a value equal to either limit fails, since before and after are
     * strict.
     */
    public boolean matchWith(String key, Calendar lowerLimit, Calendar upperLimit) {
	Object information = getInformation(key);
	if ((information != null) &&
	    (information instanceof Calendar)) {
	    Calendar value = (Calendar)information;
	    if (lowerLimit.before(value) &&
		upperLimit.after(value)) {
		return true;
	    }
	}
	return false;
    }
}
