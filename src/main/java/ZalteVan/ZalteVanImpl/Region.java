package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZDrawingSurface;
import edu.umd.cs.jazz.ZGroup;
import edu.umd.cs.jazz.ZNode;
import edu.umd.cs.jazz.ZTransformGroup;
import edu.umd.cs.jazz.ZVisualLeaf;
import edu.umd.cs.jazz.component.ZImage;
import edu.umd.cs.jazz.component.ZRectangle;
import edu.umd.cs.jazz.component.ZShape;
import edu.umd.cs.jazz.component.ZText;
import edu.umd.cs.jazz.util.ZBounds;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Vector;

/** 
*
* Region is the class that represents a collection of photos.
* It acts as a "model" for collections of photos. 
*
* <P> The class defines every aspect of objects called 'regions' managed by the Layout Manager:
* the grid of image items, the border, the label and the representative image.
*
* @see LayoutManager
*/

public class Region implements java.io.Serializable {
	// Colors for region labels
	static Color LABEL_PEN = new Color(0.65f, 0.65f, 0.65f);
	static Color LABEL_BACKGROUND = new Color(0.9f, 1.0f, 1.0f);
	static Color LABEL_SELECTED_PEN = Color.black;
	static Color LABEL_SELECTED_BACKGROUND = new Color(1.0f, 1.0f, 0.4f);

	/**
	 * Used by the switch in updateLabel.
	 */
	static final int LABELS_ON_BOTTOM = 1; // default
    static final int LABELS_IN_CENTER = 2; // around center of mass

	ZalteVanImpl photomesa;
	Vector imageItems;
	private ImageItem [][] imageItemsGrid = null;
	private Point [] gridPoints;
	int maxNumImages = 0;
	int numRows, numCols; // dimensions of grid
	int xoffset = 0; // pixel offset from origin of group before first row
	int yoffset = 0; // pixel offset from origin of group before first column
	double gw = 0.0; // width of grid (last col x offset)
	double gh = 0.0; // height of grid (last row y offset)
	boolean moreElements = false; // collection has more elements than addedToRegion
	ZGroup group;
	ZShape border;
	Color backgroundColor = null; // Color of border's background
	Color borderColor = ZalteVanImpl.REGION_BORDER_COLOR;
	Color originalBorderColor; // Used for hilites
	String name;
	ZVisualLeaf labelLeaf = null; // Used for region labels
	ZText labelText = null;
	ZRectangle labelRect = null;
	int labelPosition = LABELS_ON_BOTTOM;
	ZImage representativeImage = null;
	ImageItem representativeImageItem = null; // This thumb represents region when zoomed out
	int thumbScale = 1;

	private boolean removing = false; // true when being cleared out before removal

	ZVisualLeaf insertMarker = null;
	ZVisualLeaf moreMarker = null;

    URL url;
    File directory;
    long date;

	/** Contruct a Region with an empty Vector */
	public Region() {
		this.imageItems = new Vector();
	}

	/**
	 * The given Vector is used as is, and every item is assigned to this region.
	 */
	public Region(Vector imageItems) {
		this.imageItems = imageItems;
		for (int i = 0; i < imageItems.size(); i++) {
			((ImageItem) imageItems.get(i)).setRegion(this);
		}
	}

	/** Realizes the image items of this region with the given system.
	 * @param photomesa the original system
	 */
	public void realize(ZalteVanImpl photomesa) {
		// photomesa must be set here before locateImageItemOnFly or updateLabel is used.
		this.photomesa = photomesa;
		for (int i = 0; i < imageItems.size(); i++) {
			((ImageItem) imageItems.get(i)).realize(photomesa);
		}
	}

	public void addImageItem(ImageItem imageItem) {
		imageItems.add(imageItem);
		imageItem.setRegion(this);
	}

	public void locateImageItemOnFly(ImageItem imageItem) {
		imageItem.realize(photomesa);
		photomesa.layoutManager.relayoutRegion(this);
		// The thumb is refreshed only once the item's original bounds are known.
		if (imageItem.getOriginalBounds() != null) {
			imageItem.updateThumb(true);
		}
	}

	boolean getMoreElements() {
		return moreElements;
	}

	void setMoreElements(boolean newValue) {
		moreElements = newValue;
		if (moreElements) {
			showMoreMarker();
		} else {
			removeMoreMarker();
		}
	}

	// Stuuf for grid layout
	
	/**
	 * Sets the gridpoints attribute of the Region object
	 * @param newPoints A Point object with the new gridpoints for the layout
	 */
	void setGridPoints(Point [] newPoints) {
		gridPoints = newPoints;
	}

	/**
	 * Gets the gridpoints attribute of the Region object
	 * @return    A Point  object which is defined by an x and y coordinate
	 */
	Point [] getGridPoints() {
		return gridPoints;
	}

	/**
	 * Gets a specific gridpoint attribute 
	 * @param num the index number to retrive from the gridPoints data
	 * @return    A Point object which is defined by an x and y coordinate
	 */
	Point getGridPointAt(int num) {
		// An out-of-range index or unset array yields null instead of throwing.
		try {
			return gridPoints[num];
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Resets the positions of the grid
	 * @param newRows Number of new rows required by the grid
	 * @param newCols Number of new columns required by the grid
	 */
	void resetGrid(int newRows, int newCols) {
		// Discards all placements; items keep whatever grid position they last received.
		imageItemsGrid = new ImageItem[newRows][newCols];
		numRows = newRows;
		numCols = newCols;
	}

	/**
	 * Gets the imageItem at a specific row and column position in the grid
	 * @param row which row to retrieve imageItem from
	 * @param col which col to retrive imageItem from
	 * @return    Imageitem at row and col, returns null if outside of boundaries
   */
	ImageItem getImageItemAt(int row, int col) {
		// Out-of-range row or column, or no grid yet, returns null.
		try {
			return imageItemsGrid[row][col];
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sets the imageItem at the given position in the grid.
	 * @param imageItem ImageItem to be placed in grid
	 * @param row       Row to place image
	 * @param col       Column to place image
	 */
	void setImageItemAt(ImageItem imageItem, int row, int col) {
		// The cell is assigned first, so an out-of-range index throws before the item's grid
		// position changes; the failure is ignored.
		try {
			imageItemsGrid[row][col] = imageItem;
			imageItem.setGridPosition(row, col);
		}
		catch (Exception e) {}
	}

	/**
	 * Finds last row and column inhabited by an image in grid
	 * @return A point object indicating the last occupied location in grid
	 */
	public Point findLastImageItemLocation() {
		boolean found = false;
		int row, col = 0;

		// Scans from the bottom-right cell backwards; the labeled break leaves both loops with row
		// and col still on the found cell. The Point holds the column as x and the row as y.
		search:
		for (row = numRows - 1; row >= 0; row--) {
			for (col = numCols - 1; col >= 0; col--) {
				try {
					if (imageItemsGrid[row][col] != null) {
						found = true;
						break search;
					}
				}
				catch (Exception e) {
					continue;
				}
			}
		}

		if (found) {
			return new Point(col, row);
		} else {
	  		return null;
		}
	}

	/**
	 * Finds first empty location within grid
	 * @return A point object indicating the first empty location in grid. If there is no empty location,
	 *         null will be returned
	 */
	public Point findFirstEmptyLocation() {
		// This works from the last occupied cell, so holes left before it by remove() are never
		// reported. With 3 columns and the last item at column 2 of row 0, the result is column 0
		// of row 1.
		Point p = findLastImageItemLocation();
		if (p == null) {
			// no images in this region yet
			return new Point(0, 0);
		}
		int col = p.x;
		int row = p.y;
		if (col == numCols - 1 && row == numRows - 1) {
			// the region is full; all slots are taken
			return null;
		} else if (col == numCols - 1) {
			// this row is full; move to next row
			return new Point(0, row + 1);
		} else {
			// empty slot in this row
			return new Point(col + 1, row);
		}
	}

	/**
	 * Add row to Region's grid
	 */
	void addRow() {
		// Existing cells keep their indices, so stored item grid positions stay valid; the new row
		// is empty. Needs a grid sized numRows by numCols.
		ImageItem [][] newGrid = new ImageItem[numRows + 1][numCols];
		for (int row = 0; row < numRows; row++) {
			for (int col = 0; col < numCols; col++) {
				newGrid[row][col] = imageItemsGrid[row][col];
			}
		}
		numRows = numRows + 1;
		imageItemsGrid = newGrid;
	}

	/**
	 * Add column to Region's grid
	 */
	void addColumn() {
		// As in addRow, existing cells keep their indices and the new column is empty.
		ImageItem [][] newGrid = new ImageItem[numRows][numCols + 1];
		for (int row = 0; row < numRows; row++) {
			for (int col = 0; col < numCols; col++) {
				newGrid[row][col] = imageItemsGrid[row][col];
			}
		}
		numCols = numCols + 1;
		imageItemsGrid = newGrid;
	}

	/**
	 * The clone function 
	 * @return A clone of this
	 */
	public Object clone() {
		// The clone shares this region's imageItems Vector, and the constructor repoints every
		// item's region to the clone. Grid, group, border and URL are not copied.
		Region newRegion = new Region(imageItems);
		newRegion.setName(name);
		newRegion.setDirectory(directory);
		newRegion.setDate(date);
		newRegion.photomesa = this.photomesa;
		return newRegion;
	}

	/**
	 * Cause this region to clear itself and all it's image items. Region and image items
	 * should be unrenderable after this.
	 * @param isRemoving True if this region is about to be removed
	 */
	void clear(boolean isRemoving) {
		// Set first so updateLabel stops recreating the label while the region is torn down.
		removing = isRemoving;

		removeLabel();

		// Delete the representative imageItem
		try {
			// Detaches the representative image's top node; a missing image or parent is ignored,
			// and the field is cleared either way.
			ZNode topNode = ((ZVisualLeaf) representativeImage.getParents()[0]).editor().getTop();
		    topNode.getParent().removeChild(topNode);
	 		representativeImage = null;
		} catch (Exception e) {}
		
	   	representativeImage = null;

		// The rest of the clear should be done only if this
		// region is removing
		if (!removing) {
			return;
		}

		// Clear all imageItems from region (undisplay)
		border = null;
		group = null;
		for(int i = 0; i < imageItems.size(); i++) {
			((ImageItem)imageItems.get(i)).releaseForRemoving();
		}
	}

	/**
	 * Method to return representative image: the chosen representative
	 *   item, or else the first item in the region. if there are no thumbs
	 *   in the region, return null.
	 */
	public ImageItem getRepresentativeImageItem() {
		if (imageItems.size() == 0) {
			return null; // no image items within this region.
		}

		if (representativeImageItem == null) {
			// return the first imageItem
	    	return ((ImageItem)imageItems.elementAt(0));
		} else {
		    return representativeImageItem;
		}
	}


	/**
	 * set the representative Image for this region
	 */
	public void setRepresentativeImageItem(ImageItem im) {
		representativeImageItem = im;
	}


	public ZBounds getBounds() {
		// Needs a border already attached to a parent.
		return border.getParents()[0].getGlobalBounds();
	}

	/** return the center of this region's bounds */
	Point2D getCenterOfMass() {
		return (getBounds().getCenter2D());
	}

	/** 
	 * Gets the grid pt from a point on the screen.
	 *
	 * @param p2d The point in screen/global coords.
	 *
	 * @return The point in imageItems grid coords
	 * that p2d intersects, if any, or null.
	 */
	Point getGridPt(Point2D p2d) {
    	// The first item's larger side is the search radius. A point outside every item and
    	// farther than that from every item's center returns null, e.g. a 100x75 thumb gives a
    	// radius of 100.
    	if (getImageItems().size() == 0) {
       		return null;
    	}

    	ImageItem im = ((ImageItem)getImageItems().get(0));
    	ZBounds b = im.getGlobalBounds();
    	double bestDist = Math.max(b.getWidth(), b.getHeight());
    	int bestRow = -1;
    	int bestCol = -1;
    	// Cells are scanned column by column, and the first item whose bounds contain the point
    	// wins at once.
    	for (int col = 0; col < numCols; col++) {
        	for (int row = 0; row < numRows; row++) {
            	im = imageItemsGrid[row][col];
            	if (im != null) {

		           	// Is the point actually within the item's bounds?
		           	if (im.getGlobalBounds().contains(p2d)) {
		               // Yes--return
		               return(new Point(col, row));
		           	}

		           	// If the point isn't in the item's bounds, then we'll check
		           	// the distance from center of item
		           	//   NOTE: This assumes that the center of the imageItem
		           	//         actually falls within that imageItem
		           	Point2D itemPt = im.getGlobalBounds().getCenter2D();
		           	double dist = itemPt.distance(p2d);
		           	if (dist < bestDist) {
		               	bestDist = dist;
		               	bestRow = row;
		               	bestCol = col;
		           	}
            	}
        	}
    	}

    	return bestRow >= 0 ? new Point(bestCol, bestRow) : null;
	}

	/** 
	 * Set the background color for the Region. Tthe border may
	 * be filled with this color.
	 */
	public void setBackgroundColor(Color newColor) {
		backgroundColor = newColor;
		if (border != null) {
			border.repaint();
		}
	}

	/** 
	 * Gets the background color for the Region. The border may
	 * be filled with this color.
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * set the border color for the Region. Null is ignored.
	 */
	public void setBorderColor(Color newColor) {
		// Null is ignored, so setActive(false) before any setActive(true) leaves the color
		// unchanged.
		if (newColor != null) {
			borderColor = newColor;
			if (border != null) {
		    	border.setPenPaint(newColor);
			}
		}
	}

	/** 
	 * get border color for this region
	 */
	public Color getBorderColor() {
		return borderColor;
	}


	/**
	 * set label Position
	 */
	void setLabelPosition(int position) {
		labelPosition = position;
	}

	int getLabelPosition(){
	 	return labelPosition;
	}

	/** 
	 * set if the Region is active.
	 */
	void setActive(boolean active) {
		if (active) {
			// If this is the active region, change it's border
			// color
			originalBorderColor = getBorderColor();
			setBorderColor(Hilite.HILITE_PEN_COLOR);
			if (border != null) {
				// Raised so the highlighted border draws above neighboring regions.
				border.getParents()[0].raise();
			}

			// Update label
			updateLabel(true);
		} else {
			// Restore the original border color
			setBorderColor(originalBorderColor);

			// Update label
			updateLabel(false);
		}
	}

	/**
	 * Get the number of images in the region
	 */
	public int getNumImages() {
		return imageItems.size();
	}

	/** 
	 * Remove imageItem from region */ 
	void remove(ImageItem imageItem) {
		// Grid cells holding the item become null, and no other cells move.
		imageItems.remove(imageItem);

		// go through old grid and remove reference to imageItem
		for (int row = 0; row < numRows; row++) {
			for (int col = 0; col < numCols; col++) {
				if (imageItemsGrid[row][col] == imageItem) {
					imageItemsGrid[row][col] = null;
				}
			}
		}
	}
	
	/**
	 * Set the group attribute for the Region
	 */
	void setGroup(ZGroup group) {
		this.group = group;
	}

	/**
	 * Get the group attribute for the Region
	 */
	ZGroup getGroup() {
		return group;
	}

	/**
	 * Set the border attribute for the Region
	 */
	void setBorder(ZShape border) {
		this.border = border;
	}
	
	/**
	 * Get the border attribute for the Region
	 */
	ZShape getBorder() {
		return border;
	}

	/**
	 * Set the name attribute of the region - user-displayable name.
	 */
	public void setName(String newName) {
		name = newName;
	}
	
	/**
	 * Get the name attribute of the Region.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Updates the label, selected if this is the current region.
	 */
	void updateLabel() {
		if (photomesa.currentRegion == this) {
			updateLabel(true);
		} else {
			updateLabel(false);
		}
	}

	/**
	 * Updates the label attribute of the Region
	 */
	void updateLabel(boolean selected) {
		double scale, labelWidth;

		if (border == null) {
			return;
		}

		if (! photomesa.getShowLabels()) {
			removeLabel();
			return;
		}

		// If this region is in process of being removed, return
		if (removing) {
			return;
		}

		// If the label hasn't been created yet, do it now
		if (labelLeaf == null) {
			createLabel();
		}

		// Label is visible while we're updating it
		labelLeaf.editor().getFadeGroup().setAlpha(1.0);

		// Figure out how large the label will be zoomed in to
		// level 1.0. Also change the label text
		scale = 1.0 / photomesa.getCamera().getMagnification();
		labelText.setText(name);
		labelWidth = scale * labelText.getBounds().getWidth();

		// Hides an unselected label whose scaled height exceeds the border height.
		if (border.getHeight() / (scale * labelText.getBounds().getHeight()) < 1.0 && !selected) {
			// If the label is taller than the region border when zoomed in close (ie at level = 1.0)
			// and it's not selected, then don't show it anyway; just hide it.
			hideLabel();
			return;
		}

		// If zoomed out sufficiently, then abbreviate label.
		// Notice that the amount to abbreviate (scale) also
		// depends on the size of the font.
		String s = name;
		// The number of characters that fit is border width divided by full label width, times
		// name length, e.g. border 200, label 400, 20 characters gives 10, then one less, so 9 are
		// kept. A selected region always keeps its full name.
		if ((int)(border.getWidth() / labelWidth * s.length()) < name.length() && !selected) {
	    	// The selected condition exists so that the selected
	    	// region's name is always displayed in full
	    	int num = (int)(border.getWidth() / labelWidth * s.length());
	    	if (num > 0) {
				num--;
	    	}
	    	// At 3 characters or fewer the label is hidden, but the shortened text and position
	    	// are still updated below; num 0 yields an empty string.
	    	if (num <= 3) {
				hideLabel(); 
	    	}
	    	s = name.substring(0, num);
			}
		labelText.setText(s);

		// Based on width of the text, set the size of the rectangle
		ZBounds b = new ZBounds(labelText.getBounds().getX()-5, labelText.getBounds().getY(),
		labelText.getBounds().getWidth()+10, labelText.getBounds().getHeight());
		labelRect.setRect(b);

		// Set colors
		if (selected) {
		    labelRect.setFillPaint(LABEL_SELECTED_BACKGROUND);
		    labelRect.setPenPaint(LABEL_SELECTED_PEN);
		} else {
		    labelRect.setFillPaint(LABEL_BACKGROUND);
		    labelRect.setPenPaint(LABEL_PEN);
		}

		// Position label accordingly
		ZDrawingSurface surf = photomesa.getDrawingSurface();
		ZTransformGroup labelTransform = labelLeaf.editor().getTransformGroup();
		labelTransform.setScale(scale);
		
		// Any other labelPosition value leaves the label where it was.
		switch (labelPosition) {
			case LABELS_ON_BOTTOM:
				// Bottom-center of the label is pinned to bottom-center of the region, then moved
				// up by 2 / scale, e.g. 8 at scale 0.25.
				labelTransform.position(new Point2D.Double(0.5, 1.0), new Point2D.Double(0.5, 1.0), border.getParents()[0].getGlobalBounds(), 0, surf);
				labelTransform.translate(0, -2 / scale);
				break;
			case LABELS_IN_CENTER:
				Point2D p2d = getCenterOfMass();
				// A 1x1 box at the region's center serves as the target, so the label is centered
				// on that point.
				ZBounds b2 = new ZBounds(p2d.getX(), p2d.getY(), 1, 1);
				labelTransform.position(new Point2D.Double(0.5, 0.5), new Point2D.Double(0.5, 0.5), b2, 0, surf);
	
				break;
		}

		// If the label and the region it belongs to are within the boundaries of the
		// current view, but the label itself is outside the current view,
		// move the label into the visible area.
		ZBounds viewBounds = photomesa.getCamera().getViewBounds();
		ZBounds labelBounds = labelLeaf.getGlobalBounds();
		// Only when the region is in view; each edge overshoot is divided by the current scale
		// before translating. Both horizontal corrections can apply when the label is wider than
		// the view.
		if (viewBounds.intersects(getBounds()) && !viewBounds.contains(labelBounds)) {
	    	double currScale = labelTransform.getScale();
	    	if (labelBounds.getX() < viewBounds.getX()) {
				labelTransform.translate((viewBounds.getX() - labelBounds.getX()) / currScale, 0);
	    	}
	    	if (labelBounds.getY() < viewBounds.getY()) {
				labelTransform.translate(0, (viewBounds.getY() - labelBounds.getY()) / currScale);
	    	}
	    	if (labelBounds.getX() + labelBounds.getWidth() > viewBounds.getX() + viewBounds.getWidth()) {
				labelTransform.translate((viewBounds.getX() + viewBounds.getWidth() -
		     	(labelBounds.getX() + labelBounds.getWidth())) / currScale, 0);
	    	}
	    	if (labelBounds.getY() + labelBounds.getHeight() > viewBounds.getY() + viewBounds.getHeight()) {
				labelTransform.translate(0, (viewBounds.getY() + viewBounds.getHeight() -
		     	(labelBounds.getY() + labelBounds.getHeight())) / currScale);
	    	}
		}

		// Raised so the label draws above other nodes in its layer.
		labelLeaf.editor().getTop().raise();
	}

	/**
	 * Sets the visibility of the label to be off
	 */
	void hideLabel() {
		if (labelLeaf != null) {
			labelLeaf.editor().getFadeGroup().setAlpha(0.0);
		}
	}

	/**
	 * Removes the label from the region
	 */
	void removeLabel() {
		if (labelLeaf == null) {
			return;
		}

		// Failure to detach is ignored; references are cleared anyway so the next updateLabel
		// builds a new label.
		try {
			ZNode topNode = labelLeaf.editor().getTop();
			topNode.getParent().removeChild(topNode);
		}
		catch (Exception e) {}

		labelLeaf = null;
		labelText = null;
		labelRect = null;
	}

	/**
	 * Creates a new lable for a region
	 */
	void createLabel() {
		// If showing labels for regions is turned off, return.
		if (! photomesa.getShowLabels()) {
			return;
		}

		// Create label leaf to hold
		// the label rectangle and the text
		labelLeaf = new ZVisualLeaf();
		// Excluded from find and pick so the label does not take clicks.
		labelLeaf.setFindable(false);
		labelLeaf.setPickable(false);

		labelText = new ZText();//create a vis component with font
		labelText.setFont(ZalteVanImpl.font);

		labelRect = new ZRectangle();// for a nice background
		labelRect.setAbsPenWidth(1);
		// The rectangle is added before the text so the text draws on top of it.
		labelLeaf.addVisualComponent(labelRect);
		labelLeaf.addVisualComponent(labelText);
	    // Add the label to the top layer
	    photomesa.getTopLayer().addChild(labelLeaf);
	}

	/**
	 * Show the insertion marker next to the given imageItem, if it belongs to this region.
	 */
	void showInsertMarker(ImageItem im) {
		if (im.getRegion() != this) {
	    	return;
		}

		// Only one insert marker exists at a time.
		removeInsertMarker();

		// Get appropriate bounds to place the insert marker
		ZBounds imageBounds = im.getGlobalBounds();
		ZBounds markerBounds = new ZBounds();
		// The marker sits to the right of the image, offset by half the image padding, with the
		// image's height.
		markerBounds.setRect(imageBounds.getX() + imageBounds.getWidth()+photomesa.getImagePadding()/2.0, imageBounds.getY(), ZalteVanImpl.THUMB_WIDTHS[0]/20.0, imageBounds.getHeight());

		// Create the insert marker
		ZRectangle insertRect = new ZRectangle(0, 0, ZalteVanImpl.THUMB_WIDTHS[0]/40.0, imageBounds.getHeight());
		insertMarker = new ZVisualLeaf(insertRect);
		group.addChild(insertMarker);
		insertMarker.editor().getTransformGroup().position(new Point2D.Double(0,0), new Point2D.Double(0,0), markerBounds, 0, photomesa.getDrawingSurface());
	}

	/**
	 * insertMarker is not cleared, so later calls try the same node again and the failure is
	 * ignored.
	 */
	void removeInsertMarker() {
		try {
			ZNode topNode = insertMarker.editor().getTop();
			topNode.getParent().removeChild(topNode);	
		}
		catch (Exception e) {}
	}

	/**
	 * Show the moreMarger exists when there are still more elements in the collection.
	 * It's put on the lower right corner
	   of the lower right image.
	 */
	void showMoreMarker() {
		// Finds the bottom-right item that already has original bounds; foundOne ends the outer
		// loop once the inner one breaks.
		ImageItem lastIm = null;
		boolean foundOne = false;
		int row,col;
		for (row = numRows - 1; row >= 0; row--) {
	    	for (col = numCols - 1; col >= 0; col--) {
				try {
		    		if ((imageItemsGrid[row][col] != null) && (imageItemsGrid[row][col].getOriginalBounds()!= null)) {
						lastIm = imageItemsGrid[row][col];
						foundOne = true;
						break;
		    		}
				}
				catch (Exception e) {
		    		continue;
				}
		    	}
	   		if (foundOne) {
				break;
	    	}
		}
		// With no such item, any existing marker is left in place.
		if (lastIm == null) {
	    return;
		}

		// Remove the more marker, if any
		removeMoreMarker();

		ZBounds imageBounds = lastIm.getGlobalBounds();
		// Dividing by the group's scale converts the image size into group-local units.
		double scale = group.editor().getTransformGroup().getScale();
		double width = imageBounds.getWidth() / scale;
		double height = imageBounds.getHeight() / scale;

		// Create the more marker
		ZRectangle moreRect = new ZRectangle(width / 6.0, height / 6.0, width, height);
		moreRect.setPenPaint(Color.cyan);
		moreRect.setAbsPenWidth(5);
		moreMarker = new ZVisualLeaf(moreRect);

		ZRectangle moreRect2 = new ZRectangle(width / 10.0, height / 10.0, width, height);
		moreRect2.setPenPaint(Color.cyan);
		moreRect2.setAbsPenWidth(5);
		moreMarker.addVisualComponent(moreRect2);

		moreMarker.setFindable(false);
		moreMarker.setPickable(false);
		group.addChild(moreMarker);
		// The marker's origin goes 5% into the image bounds, and the image is raised above it.
		moreMarker.editor().getTransformGroup().position(new Point2D.Double(0,0), new  Point2D.Double(0.05, 0.05), imageBounds, 0, photomesa.getDrawingSurface());
		lastIm.editor().getTransformGroup().raise();
	}

	void removeMoreMarker() {
		try {
			ZNode topNode = moreMarker.editor().getTop();
			topNode.getParent().removeChild(topNode);	
		}
		catch (Exception e) {}
	}

	/** 
	 * Gets image items that belong to the Region.
	 */
	public Vector getImageItems() {
		return imageItems;
	}

	/**
	 * Sets the imageItems attribute of the Region object.
	 *
	 * @param vector The new ImageItems value
	 */
	public void setImageItems(Vector vector) {
		// Each new item is pointed at this region; items of the previous Vector keep their
		// reference.
		for (int i = 0; i < vector.size(); i++) {
	    	((ImageItem)vector.elementAt(i)).setRegion(this);
		}

		imageItems = vector;
	}

	/**
	 * Are we showing a representative image for this region?
	 * return true if the region is too small to show its images
	 */
	public boolean showingRepresentativeImage() {
		if (photomesa.isTooSmall(this)) {// are we zoomed out far enough ?
	    	return true;
		} else {
	    	return false;
		}
	}

	/**
	 * Method to hide the representative Image
	 */
	void hideRepresentativeImage() {
		if (representativeImage == null) {
	    	return;
		}

		// No parents means the image has not been attached to the scene yet.
		if (representativeImage.getParents() == null) {
			return; // not added to tree
		}

		((ZVisualLeaf)representativeImage.getParents()[0]).editor().getFadeGroup().setAlpha(0);
	}

	/**
	 * Sets the appropriate location and scale for representative Image when zoomed out of region
	 */
	void updateRepresentativeImage() {
		if (representativeImage == null) {
		    return;
		}
		
		// Attached lazily on the first update. The scale call multiplies the current scale, so the
		// result is 0.90 / thumbScale, e.g. 0.45 when thumbScale is 2; the image is then centered
		// on the border's parent bounds.
		if (representativeImage.getParents() == null) {
	    	// just created grpup not yet attached to scene graph
			photomesa.getLayer().addChild(new ZVisualLeaf(representativeImage));// to re parent
			
			// set scale and position
			ZBounds region = border.getParents()[0].getGlobalBounds();// disregard region group scale
			ZTransformGroup tg = ((ZVisualLeaf)representativeImage.getParents()[0]).editor().getTransformGroup();
			tg.scale(0.90 / tg.getScale() / thumbScale);
			tg.position(new Point2D.Double(0.5, 0.5), new Point2D.Double(0.5, 0.5), region, 0, photomesa.getDrawingSurface());
		}
		
		if (showingRepresentativeImage()) {
	     	// it is visible
			ZVisualLeaf imageLeaf = (ZVisualLeaf)representativeImage.getParents()[0];

			// Only change the alpha if it actually needs changing.
			if (imageLeaf.editor().getFadeGroup().getAlpha() != 1.0f) {
				imageLeaf.editor().getFadeGroup().setAlpha(1);
			}
		}
		else if (!showingRepresentativeImage()) {
			// hide it
			ZVisualLeaf imageLeaf = (ZVisualLeaf)representativeImage.getParents()[0];
			if (imageLeaf.editor().getFadeGroup().getAlpha() != 0) {
				imageLeaf.editor().getFadeGroup().setAlpha(0);
			}
		}
	}

	/**
	 * Make a thumb that represents the whole Group of images
	 */
	void makeRepresentativeImage() {
		ImageItem item = getRepresentativeImageItem();
		if (item == null) {
			return;
		}
		// In a folder seen for the first time the item has no thumbnail yet: it is made now.
		try {
			if (item.getImage() == null) {
				item.createThumbs(false);
				item.updateThumb(true);
			}
		} catch (Exception e) {}

		// The image covers the region at thumbScale pixels a global unit. The item is drawn in its
		// cell, in small bounds relative to the region's top-left, where findInRepresentativeImage
		// looks.
		ZBounds region = getBounds();
		ZBounds cell = item.getRepImageBounds();
		item.setSmallBounds(new ZBounds(cell.getX() - region.getX(), cell.getY() - region.getY(), cell.getWidth(), cell.getHeight()));
		BufferedImage image = new BufferedImage((int) Math.ceil(region.getWidth() * thumbScale),
				(int) Math.ceil(region.getHeight() * thumbScale), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		item.updateRepresentativeImage(g, thumbScale);
		g.dispose();
		representativeImage = new ZImage(image);
	}

	/**
	 * Only a tag string is written, so a deserialized Region gets none of its fields back and
	 * imageItems stays null.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject("region");
        System.out.println("out");
        return;
	}

	private void readObject(ObjectInputStream in) throws IOException,
	ClassNotFoundException {
	        String tag = (String) in.readObject();
	        System.out.println("read " + tag);
	    }

	public void setDate(long date) {
		this.date = date;
	}

	public long getDate() {
		return date;
	}

	public void setURL(URL url) {
		this.url = url;
	}

	public URL getURL() {
		return url;
	}

	public void setDirectory(File directory) {
	    this.directory = directory;
	} 

	public File getDirectory() {
	    return directory;
	}

	/**
	 * Returns the name of the region.
	 */
	public String toString() {
		return(name);
    }
}
