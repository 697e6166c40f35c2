package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.util.ZBounds;

/** Implements keyboard panning and scrolling. 
    Works in the global coordinate space. */
public class KeyPan {

  // Values for the lastMove variable.
  static final int RIGHT = 0;
  /**
   * Codes for the last arrow move. findNeighborBasedOnLastMove switches on them, so each value
   * must stay distinct.
   */
  static final int LEFT = 1;
  static final int UP = 2;
  static final int DOWN = 3;

  /** Defines how far the ViewRegion should scroll for a single scroll.
   *	A value of 1 means 100%, i.e. moving 100% of the viewWidth, and a
   *	Value of 0.1 means moving 10% of the viewWidth. Lower values means 
   *  more granularity in the movement. 
   */
  static final double SCROLL_UNIT = .8;

  /** Left and Right will scroll by SCROLL_UNIT of the current view width.
      Up and Down will scroll by SCROLL_UNIT of the current view height.
      Left, Right, Up, Down are irregular for a variety of reasons:
      first, the current view does not have to be aligned with the grid. 
      second, we might be in single image view, so the desired view may
      have different dimensions than the current view. 
      In both cases, the current view is usually NOT aligned with the desired
      view, so we have slop. This is why it often takes multiple key presses
      to for a row or column of images. To fix this, we'd have to recenter
      the view whenever the current view did not contain the current image.
  */

  /** Indicates which key was pressed last */
  static int lastMove = RIGHT;
  
  /**
   * Moves the view one step left. In single image view it selects the left neighbor in the same
   * region. Otherwise it scrolls the camera over the global bounds and clears the event handler's
   * current image. A null pm does nothing.
   */
  public static void goLeft(ZalteVanImpl pm) {

    if (pm == null)
      return;
 
    // Get the current viewing camera's bounds, 
    // along with the bounds of the globalSpace

    ZBounds currentViewBounds = pm.getCamera().getViewBounds();

    // The bottom layer's bounds are added to the global bounds so the scroll limits also cover
    // what that layer holds.
    ZBounds globalBounds = pm.getGlobalBounds();
    globalBounds.add(pm.getBottomLayer().getBounds());

    ImageItem currentImageItem = pm.getHiresImageItem();
    // If single image view, get and center on the previous image in the region
    if (pm.viewSingleImage() && currentImageItem != null) {
      // Get the left neighbor (possibly "wrapping around")
      ImageItem imageItem = findLeftNeighbor(currentImageItem);
      // Null is returned if there is no other image in the region
      if (imageItem == null)
	return;

      // Requests the top thumbnail level for the new image unless it is already there or its level
      // is -2.
      if (imageItem.getThumbLevel() != ZalteVanImpl.THUMB_WIDTHS.length-1 && imageItem.getThumbLevel() != -2) {
	// Update the highres image
	imageItem.updateThumb(ZalteVanImpl.THUMB_WIDTHS.length-1, true);
      }
      
      // Update the value of the lastMove variable
      lastMove = LEFT;

      // Now zoom in the new image.
      // If the new image is a direct grid neighbor, we can just zoom to it
      boolean differentSibling = true;
      // Grid distance is columns plus rows apart. A sum of 0 or 1 means a direct neighbor, for
      // example (2,3) to (2,4). A wrap from (2,0) to (1,4) gives 4+1=5, which triggers the
      // two-stage zoom below.
      int colDifference = Math.abs(imageItem.getGridCol() - currentImageItem.getGridCol());
      int rowDifference = Math.abs(imageItem.getGridRow() - currentImageItem.getGridRow());
      if ((colDifference + rowDifference) <= 1) {
	differentSibling = false;
      }

      // If the new image is not a direct grid neighbor, we'll 
      // animate both image bounding boxes into view.
      if (differentSibling) {
	// The zoom to the union of both images must come before the zoom to the new image, so a long
	// jump shows where it goes.
	ZBounds unionedBounds = new ZBounds(currentImageItem.getGlobalBounds());
	unionedBounds.add(imageItem.getGlobalBounds());
	Zoom.center(pm, unionedBounds, false,false, -1, null, false);
      }

      // The new image is made the hires item before zooming and before the event handler and
      // listeners hear of it.
      pm.setHiresImageItem(imageItem);
      Zoom.center(pm, imageItem.getGlobalBounds());
      pm.getEventHandler().currentImageItem = imageItem;
      // Notify the environment that we have selected the image
      pm.fireSingleImageSelected(imageItem);

    } 

    // Otherwise, we are in overview mode, so scroll left in the
    // global space, or possibly jump to the end of the previous row
    // (if the view is anchored in the first column)
    else {
      // Don't try to move (or do anything) if we are in vertical layout, since 
      // horizontal scrolling here does not make sense.
      if ((pm.getLayoutType() == ZalteVanImpl.LAYOUT_BY_COLUMN)) {
	// Layout type 4 ignores horizontal moves completely, so neither the view nor the selection
	// changes.
	return;
      }

      else {
	// The view size is kept and only its origin moves. The zoom level does not change.
	double oldX = currentViewBounds.getX();
	double oldY = currentViewBounds.getY();
	double regionWidth = currentViewBounds.getWidth();
	double regionHeight = currentViewBounds.getHeight();
	double newX = oldX;
	double newY = oldY;
	
	// If we are in the first column of the global space and not in the first row,
	// shift up one row and jump to the end of that row
	if ((oldX <= globalBounds.getX()+1) && (newY > globalBounds.getY()+1)) {
	  // Reached only when the view's left edge is within 1 unit of the global left edge. The view
	  // then goes to the right end of the row one view height higher, and that row is clamped so
	  // it cannot go above the top edge.
	  newX = globalBounds.getX() + globalBounds.getWidth() - regionWidth;
	  newY = newY - currentViewBounds.getHeight();
	  if (newY < globalBounds.getY())
	    newY = globalBounds.getY();
	}
	// Otherwise, simply shift over by SCROLL_UNIT of the viewWidth
	else {
	  // Moves by 80% of the view width, so 20% of the old view stays visible. For example, with
	  // width 1000 at x=2000 the new x is 1200, then it is clamped to the global left edge.
	  newX = oldX - (regionWidth * SCROLL_UNIT);
	  if (newX < globalBounds.getX())
	    newX = globalBounds.getX();
	}

	// Now center on the new region while we have the chance
	ZBounds newBounds = new ZBounds();
	newBounds.setRect(newX, newY, regionWidth, regionHeight);

	// If the new bounds do not overlap the current viewing region, 
	// animate the new bounds into view before we zoom there
	currentViewBounds.setRect(oldX, oldY, regionWidth, regionHeight);
	// If the old and new views do not overlap, it first zooms to their union so the jump is
	// animated, then zooms to the target.
	if (!currentViewBounds.intersects(newX, newY, regionWidth, regionHeight)) {
	  currentViewBounds.add(newBounds);
	  Zoom.center(pm, currentViewBounds, false, false, -1, null, false);
	}
	Zoom.center(pm, newBounds);
	// The center of the new view is stored as the current region position.
	pm.setCurrentRegion(newBounds.getCenter2D());
	// Overview scrolling clears the event handler's current image.
	pm.getEventHandler().currentImageItem = null;
      }
    }
  }

  /**
   * Mirror of goLeft. It moves right, wraps to the start of the next row, and clamps against the
   * right and bottom edges.
   */
  public static void goRight(ZalteVanImpl pm) {

    // Get the current viewing camera's bounds, 
    // along with the bounds of the globalSpace
    ZBounds currentViewBounds = pm.getCamera().getViewBounds();

    ZBounds globalBounds = pm.getGlobalBounds();
    globalBounds.add(pm.getBottomLayer().getBounds());

    ImageItem currentImageItem = pm.getHiresImageItem();
    // If single image view, get and center on the next image in the region
    if (pm.viewSingleImage() && currentImageItem != null) {
      // Get the right neighbor (possibly "wrapping around")
      ImageItem imageItem = findRightNeighbor(currentImageItem);
      // Null is returned if there is no other image in the region
      if (imageItem == null)
	return;

      // Make sure that the current image is at the highres level
      if (currentImageItem.getThumbLevel() == -2)
	currentImageItem.updateThumb(ZalteVanImpl.THUMB_WIDTHS.length-1, true);

      if (imageItem.getThumbLevel() != ZalteVanImpl.THUMB_WIDTHS.length-1 && imageItem.getThumbLevel() != -2) {
	// Update the highres image
	imageItem.updateThumb(ZalteVanImpl.THUMB_WIDTHS.length-1, true);
      }
      
      // Update the value of the lastMove variable
      lastMove = RIGHT;

      // Now zoom in the new image.
      // If the new image is a direct grid neighbor, we can just zoom to it
      boolean differentSibling = true;
      int colDifference = Math.abs(imageItem.getGridCol() - currentImageItem.getGridCol());
      int rowDifference = Math.abs(imageItem.getGridRow() - currentImageItem.getGridRow());
      if ((colDifference + rowDifference) <= 1) {
	differentSibling = false;
      }
      // If the new image is not a direct grid neighbor, we'll 
      // animate both image bounding boxes into view.
      if (differentSibling) {
	ZBounds unionedBounds = new ZBounds(currentImageItem.getGlobalBounds());
	unionedBounds.add(imageItem.getGlobalBounds());
	Zoom.center(pm, unionedBounds, false, false, -1, null, false);
      }

      pm.setHiresImageItem(imageItem);
      Zoom.center(pm, imageItem.getGlobalBounds());
      pm.getEventHandler().currentImageItem = imageItem;
      // Notify the environment that we have selected the image
      pm.fireSingleImageSelected(imageItem);

    } 

    // Otherwise, we are in overview mode, so scroll right in the
    // global space, or possibly jump to the start of the next row
    // (if the view is anchored in the last column)
    else {
      
      // Don't try to move (or do anything) if we are in vertical layout, since 
      // horizontal scrolling here does not make sense.
 
      if ((pm.getLayoutType() == ZalteVanImpl.LAYOUT_BY_COLUMN)) {
	return;
      }

      else {
	double oldX = currentViewBounds.getX();
	double oldY = currentViewBounds.getY();
	double regionWidth = currentViewBounds.getWidth();
	double regionHeight = currentViewBounds.getHeight();
	double newX = oldX;
	double newY = oldY;

	// If we are in the last column of the global space and not in the last row,
	// shift down one row and jump to the first position in that row
	if ((oldX >= (globalBounds.getX() + globalBounds.getWidth() - regionWidth - 1)) && (oldY < (globalBounds.getY() + globalBounds.getHeight() - regionHeight - 1))) {
	  // Reached when the view is within 1 unit of the right edge and is not yet at the bottom. For
	  // example, with global x 0, width 5000 and view width 1000, this needs oldX >= 3999. The
	  // view moves down one view height and is clamped so its bottom stays inside.
	  newX = globalBounds.getX();
	  newY = newY + currentViewBounds.getHeight();
	  if ((newY + regionHeight) > (globalBounds.getY() + globalBounds.getHeight()))
	    newY = globalBounds.getY() +globalBounds.getHeight() - regionHeight;
	}
	// Otherwise, simply shift over by SCROLL_UNIT of the viewWidth
	else {
	  // For example, width 1000 at x=3500 gives 4300. That would pass the 5000 edge, so it is
	  // clamped to 4000.
	  newX = oldX + (regionWidth * SCROLL_UNIT);
	  if ((newX + regionWidth) > (globalBounds.getX() + globalBounds.getWidth()))
	    newX = globalBounds.getX()+globalBounds.getWidth() - regionWidth;
	}
	
	// Now center on the new region while we have the chance
	ZBounds newBounds = new ZBounds();
	newBounds.setRect(newX, newY, regionWidth, regionHeight);

	// If the new bounds do not overlap the current viewing region, 
	// animate the new bounds into view before we zoom there
	currentViewBounds.setRect(oldX, oldY, regionWidth, regionHeight);
	if (!currentViewBounds.intersects(newX, newY, regionWidth, regionHeight)) {
	  currentViewBounds.add(newBounds);
	  Zoom.center(pm, currentViewBounds, false, false, -1, null, false);
	}

	Zoom.center(pm, newBounds);
	pm.setCurrentRegion(newBounds.getCenter2D());
	pm.getEventHandler().currentImageItem = null;
      }	
    }
  }

  /**
   * Vertical version of goLeft. It moves up, or at the top it wraps to the bottom of the previous
   * column. It has no layout-type check, so it runs in every layout.
   */
  public static void goUp(ZalteVanImpl pm) {
    // Get the current viewing camera's bounds, 
    // along with the bounds of the globalSpace

    ZBounds currentViewBounds = pm.getCamera().getViewBounds();

    ZBounds globalBounds = pm.getGlobalBounds();
    globalBounds.add(pm.getBottomLayer().getBounds());

    ImageItem currentImageItem = pm.getHiresImageItem();
    // If single image view, get and center on the image above in the region
    if (pm.viewSingleImage() && currentImageItem != null) {
      // Get the up neighbor (possibly "wrapping around")
      ImageItem imageItem = findUpNeighbor(currentImageItem);
      // Null is returned if there is no other image in the region
      if (imageItem == null)
	return;

      if (imageItem.getThumbLevel() != ZalteVanImpl.THUMB_WIDTHS.length-1 && imageItem.getThumbLevel() != -2) {
	// Update the highres image
	imageItem.updateThumb(ZalteVanImpl.THUMB_WIDTHS.length-1, true);
      }
      
      // Update the value of the lastMove variable
      lastMove = UP;

      // Now zoom in the new image.
      // If the new image is a direct grid neighbor, we can just zoom to it
      boolean differentSibling = true;
      int colDifference = Math.abs(imageItem.getGridCol() - currentImageItem.getGridCol());
      int rowDifference = Math.abs(imageItem.getGridRow() - currentImageItem.getGridRow());
      if ((colDifference + rowDifference) <= 1) {
	differentSibling = false;
      }
      // If the new image is not a direct grid neighbor, we'll 
      // animate both image bounding boxes into view.
      if (differentSibling) {
	ZBounds unionedBounds = new ZBounds(currentImageItem.getGlobalBounds());
	unionedBounds.add(imageItem.getGlobalBounds());
	Zoom.center(pm, unionedBounds, false, false, -1, null, false);
      }

      pm.setHiresImageItem(imageItem);
      Zoom.center(pm, imageItem.getGlobalBounds());
      pm.getEventHandler().currentImageItem = imageItem;
      // Notify the environment that we have selected the image
      pm.fireSingleImageSelected(imageItem);

    } 
    // Otherwise, we are in overview mode, so scroll up in the
    // global space, or possibly jump to the bottom of the previous column
    // (if the view is anchored in the first row)
    else {
      double oldX = currentViewBounds.getX();
      double oldY = currentViewBounds.getY();
      double regionWidth = currentViewBounds.getWidth();
      double regionHeight = currentViewBounds.getHeight();
      double newX = oldX;
      double newY = oldY;
      
      // If we are in the first row of the global space and not in the first column,
      // shift to the left one and jump to the bottom of the previous column
      if ((oldY <= globalBounds.getY()+1) && (newX > globalBounds.getX()+1)) {
	// At the top edge with room to the left, it jumps to the bottom and one full view width left,
	// with x clamped to the global left edge.
	newY = globalBounds.getY() + globalBounds.getHeight() - regionHeight;
	newX = newX - currentViewBounds.getWidth();
	if (newX < globalBounds.getX())
	  newX = globalBounds.getX();
      }
      // Otherwise, simply shift over by SCROLL_UNIT of the viewHeight
      else {
	// Moves by 80% of the view height and is clamped to the top edge.
	newY = oldY - (regionHeight * SCROLL_UNIT);
	if (newY < globalBounds.getY())
	  newY = globalBounds.getY();
      }
      
      // Now center on the new region while we have the chance
      ZBounds newBounds = new ZBounds();
      newBounds.setRect(newX, newY, regionWidth, regionHeight);
      currentViewBounds.setRect(oldX, oldY, regionWidth, regionHeight);
      if (!currentViewBounds.intersects(newX, newY, regionWidth, regionHeight)) {
	currentViewBounds.add(newBounds);
	Zoom.center(pm, currentViewBounds, false, false, -1, null, false);
      }
      Zoom.center(pm, newBounds);
      pm.setCurrentRegion(newBounds.getCenter2D());
      pm.getEventHandler().currentImageItem = null;
    }
  }

  /**
   * Vertical version of goRight. It moves down, or at the bottom it wraps to the top of the next
   * column.
   */
  public static void goDown(ZalteVanImpl pm) {
    // Get the current viewing camera's bounds, 
    // along with the bounds of the globalSpace

    ZBounds currentViewBounds = pm.getCamera().getViewBounds();

    ZBounds globalBounds = pm.getGlobalBounds();
    globalBounds.add(pm.getBottomLayer().getBounds());

    ImageItem currentImageItem = pm.getHiresImageItem();
    // If single image view, get and center on the image below in the region
    if (pm.viewSingleImage() && currentImageItem != null) {
      // Get the down neighbor (possibly "wrapping around")
      ImageItem imageItem = findDownNeighbor(currentImageItem);
      // Null is returned if there is no other image in the region
      if (imageItem == null)
	return;

      if (imageItem.getThumbLevel() != ZalteVanImpl.THUMB_WIDTHS.length-1 && imageItem.getThumbLevel() != -2) {
	// Update the highres image
	imageItem.updateThumb(ZalteVanImpl.THUMB_WIDTHS.length-1, true);
      }
      
      // Update the value of the lastMove variable
      lastMove = DOWN;

      // Now zoom in the new image.
      // If the new image is a direct grid neighbor, we can just zoom to it
      boolean differentSibling = true;
      int colDifference = Math.abs(imageItem.getGridCol() - currentImageItem.getGridCol());
      int rowDifference = Math.abs(imageItem.getGridRow() - currentImageItem.getGridRow());
      if ((colDifference + rowDifference) <= 1) {
	differentSibling = false;
      }
      // If the new image is not a direct grid neighbor, we'll 
      // animate both image bounding boxes into view.
      if (differentSibling) {
	ZBounds unionedBounds = new ZBounds(currentImageItem.getGlobalBounds());
	unionedBounds.add(imageItem.getGlobalBounds());
	Zoom.center(pm, unionedBounds, false, false, -1, null, false);
      }

      pm.setHiresImageItem(imageItem);
      Zoom.center(pm, imageItem.getGlobalBounds());
      pm.getEventHandler().currentImageItem = imageItem;
      // Notify the environment that we have selected the image
      pm.fireSingleImageSelected(imageItem);

    } 
    // Otherwise, we are in overview mode, so scroll down in the
    // global space, or possibly jump to the top of the next column
    // (if the view is anchored in the last row)
    else {
      double oldX = currentViewBounds.getX();
      double oldY = currentViewBounds.getY();
      double regionWidth = currentViewBounds.getWidth();
      double regionHeight = currentViewBounds.getHeight();
      double newX = oldX;
      double newY = oldY;

      // If we are in the last row of the global space and not in the last column,
      // shift over one and jump to the top of the next column
      if ((oldY >= (globalBounds.getY() + globalBounds.getHeight() - regionHeight - 1)) && (oldX < (globalBounds.getX() + globalBounds.getWidth() - regionWidth - 1))) {
	// Within 1 unit of the bottom and not at the right edge, it jumps to the top and one view
	// width right. x is clamped so the view's right edge stays inside.
	newY = globalBounds.getY();
	newX = newX + currentViewBounds.getWidth();
	if ((newX + regionWidth) > (globalBounds.getX() + globalBounds.getWidth()))
	  newX = globalBounds.getX() +globalBounds.getWidth() - regionWidth;
      }
      // Otherwise, simply shift over by SCROLL_UNIT of the viewHeight
      else {
	// Moves by 80% of the view height, and is clamped so the view's bottom stays on the global
	// bottom edge.
	newY = oldY + (regionHeight * SCROLL_UNIT);
	if ((newY + regionHeight) > (globalBounds.getY() + globalBounds.getHeight()))
	  newY = globalBounds.getY()+globalBounds.getHeight() - regionHeight;
      }
      
      // Now center on the new region while we have the chance
      ZBounds newBounds = new ZBounds();
      newBounds.setRect(newX, newY, regionWidth, regionHeight);
      currentViewBounds.setRect(oldX, oldY, regionWidth, regionHeight);
      if (!currentViewBounds.intersects(newX, newY, regionWidth, regionHeight)) {
	currentViewBounds.add(newBounds);
	Zoom.center(pm, currentViewBounds, false, false, -1, null, false);
      }
      Zoom.center(pm, newBounds);
      pm.setCurrentRegion(newBounds.getCenter2D());
      pm.getEventHandler().currentImageItem = null;
    }
  }

  /** Scrolls up by the height of the smallest thumbnail plus padding.
      In single image view, moves to the image above only if it is a
      direct grid neighbor; otherwise does nothing.
  */
  public static void goUpOneClick(ZalteVanImpl pm) {

    ZBounds currentViewBounds = pm.getCamera().getViewBounds();
    ZBounds globalBounds = pm.getGlobalBounds();
    globalBounds.add(pm.getBottomLayer().getBounds());
    ImageItem currentImageItem = pm.getHiresImageItem();

    // If single image view, get and center on the image above in the region
    if (pm.viewSingleImage() && currentImageItem != null) {
      // Get the up neighbor (possibly "wrapping around")
      ImageItem imageItem = findUpNeighbor(currentImageItem);
      // Null is returned if there is no other image in the region
      if (imageItem == null)
	return;

      if (imageItem.getThumbLevel() != ZalteVanImpl.THUMB_WIDTHS.length-1 && imageItem.getThumbLevel() != -2) {
	// Update the highres image
	imageItem.updateThumb(ZalteVanImpl.THUMB_WIDTHS.length-1, true);
      }
      
      // Update the value of the lastMove variable
      lastMove = UP;

      // Check whether the new image is a direct grid neighbor
      boolean differentSibling = true;
      // Only a direct grid neighbor qualifies. A wrapped neighbor returns early and leaves the
      // view unchanged.
      int colDifference = Math.abs(imageItem.getGridCol() - currentImageItem.getGridCol());
      int rowDifference = Math.abs(imageItem.getGridRow() - currentImageItem.getGridRow());
      if ((colDifference + rowDifference) <= 1) {
	differentSibling = false;
      }
      // If the new image is not a direct grid neighbor, then do nothing
      if (differentSibling) {
	return;
      }

      pm.setHiresImageItem(imageItem);
      Zoom.center(pm, imageItem.getGlobalBounds());
      pm.getEventHandler().currentImageItem = imageItem;
      // Notify the environment that we have selected the image
      pm.fireSingleImageSelected(imageItem);

    } 
    // Otherwise, we are in overview mode, so scroll up by one small step
    else {
      // The step is the padding plus the height of the smallest thumbnail at the current aspect
      // ratio, with the height truncated by the int cast. For example, width 100, aspect 1.5 and
      // padding 4 give 4 + 66 = 70. There is no animated union zoom, because a step this small is
      // expected to overlap.
      double oldX = currentViewBounds.getX();
      double oldY = currentViewBounds.getY();
      double regionWidth = currentViewBounds.getWidth();
      double regionHeight = currentViewBounds.getHeight();
      double newX = oldX;
      // Scroll up length of smallest thumb + padding 
      double newY = oldY - (pm.getImagePadding() + (int)(ZalteVanImpl.THUMB_WIDTHS[0] / pm.getAspectRatio()));
      
      // If we are about to scroll beyond the first row just go to the first row
      if (newY < globalBounds.getY()) {
	newY = globalBounds.getY();
      }
      
      // Now center on the new region while we have the chance
      ZBounds newBounds = new ZBounds();
      newBounds.setRect(newX, newY, regionWidth, regionHeight);
      Zoom.center(pm, newBounds);
      pm.setCurrentRegion(newBounds.getCenter2D());
      pm.getEventHandler().currentImageItem = null;
    }
  }

  /** Scrolls down by the height of the smallest thumbnail plus padding.
      In single image view, moves to the image below only if it is a
      direct grid neighbor; otherwise does nothing.
  */
  public static void goDownOneClick(ZalteVanImpl pm) {

    ZBounds currentViewBounds = pm.getCamera().getViewBounds();
    ZBounds globalBounds = pm.getGlobalBounds();
    globalBounds.add(pm.getBottomLayer().getBounds());
    ImageItem currentImageItem = pm.getHiresImageItem();

    // If single image view, get and center on the image below in the region
    if (pm.viewSingleImage() && currentImageItem != null) {
      // Get the down neighbor (possibly "wrapping around")
      ImageItem imageItem = findDownNeighbor(currentImageItem);
      // Null is returned if there is no other image in the region
      if (imageItem == null)
	return;

      if (imageItem.getThumbLevel() != ZalteVanImpl.THUMB_WIDTHS.length-1 && imageItem.getThumbLevel() != -2) {
	// Update the highres image
	imageItem.updateThumb(ZalteVanImpl.THUMB_WIDTHS.length-1, true);
      }
      
      // Update the value of the lastMove variable
      lastMove = DOWN;

      // Check whether the new image is a direct grid neighbor
      boolean differentSibling = true;
      int colDifference = Math.abs(imageItem.getGridCol() - currentImageItem.getGridCol());
      int rowDifference = Math.abs(imageItem.getGridRow() - currentImageItem.getGridRow());
      if ((colDifference + rowDifference) <= 1) {
	differentSibling = false;
      }
      // If the new image is not a direct grid neighbor, then do nothing
      if (differentSibling) {
	return;
      }

      pm.setHiresImageItem(imageItem);
      Zoom.center(pm, imageItem.getGlobalBounds());
      pm.getEventHandler().currentImageItem = imageItem;
      // Notify the environment that we have selected the image
      pm.fireSingleImageSelected(imageItem);

    } 
    // Otherwise, we are in overview mode, so scroll down by one small step
    else {
      double oldX = currentViewBounds.getX();
      double oldY = currentViewBounds.getY();
      double regionWidth = currentViewBounds.getWidth();
      double regionHeight = currentViewBounds.getHeight();
      double newX = oldX;
      // Same step as goUpOneClick, added instead of subtracted. The view's bottom is then clamped
      // to the global bottom edge.
      double newY = oldY + (pm.getImagePadding() + (int)(ZalteVanImpl.THUMB_WIDTHS[0] / pm.getAspectRatio()));
      if ((newY + regionHeight) > (globalBounds.getY()+globalBounds.getHeight())) 
	newY = globalBounds.getY()+globalBounds.getHeight() - regionHeight; 
      
      // Now center on the new region while we have the chance
      ZBounds newBounds = new ZBounds();
      newBounds.setRect(newX, newY, regionWidth, regionHeight);
      Zoom.center(pm, newBounds);
      pm.setCurrentRegion(newBounds.getCenter2D());
      pm.getEventHandler().currentImageItem = null;
    }
  }


  /** Returns the ImageItem to the left of <code>currentImageItem</code>
      within its region. Wraps around if necessary. Returns null only if
      <code>currentImageItem</code> is the only image item in its region.
  */
  public static ImageItem findLeftNeighbor(ImageItem currentImageItem) {
    // Walks left through the region grid, stepping back one row from column 0. Empty cells are
    // skipped, and an exception from the lookup counts as empty.
    int row = currentImageItem.getGridRow();
    int col = currentImageItem.getGridCol();
    boolean wraparound = false;
    Region region = currentImageItem.getRegion();
    ImageItem imageItem = null;

    // While we dont find the left neighbor, go to the left.
    // Wrap around to the previous row if you can't go left anymore.
    // If you reach the first image, stop, and remember to wrap around.
    do {
      // If you can go backwards, go backwards.
      if (col > 0)
	col -= 1;

      // Else if you can wrap around, do so.
      else{
	// When stuck at (0,0), row and col stay unchanged and the loop ends on the wraparound flag,
	// whatever the lookup returned.
	if (row > 0){
	  col = region.numCols -1;
	  row -= 1;
	}
	// Else remember to wrap around.
	else
	  wraparound = true;
     }

      // Try to set the imageItem. If the layout has null entries, 
      //this will be null. If the layout is "1D", the row and col
      //will be -1 and so we'll get an exception rather than null.
      try{
	// Exceptions are swallowed so that a -1 row or column from a 1D layout counts as no image
	// instead of aborting the search.
	imageItem = region.getImageItemAt(row, col);
      }
      catch(Exception e){
	
      }
    }while (imageItem == null && !wraparound);

    // Wraparound means start at the bottom-right (as we would 
    // when we enter a region from *right*) and find the first
    // image. This could drop us far away, but it is the most
    // consistent method.
    if (wraparound){
      // The scan runs from the bottom-right cell, rows outer and columns inner. The first non-null
      // item wins. If every cell is empty, imageItem ends as null.
      boolean found = false;
      for(int r = region.numRows -1; r >= 0 && !found; r--)
	for(int c = region.numCols -1; c >= 0 && !found; c--){
	  // This scan has no try/catch, so a lookup exception here reaches the caller.
	  imageItem = region.getImageItemAt(r,c);
	  if (imageItem != null){
	    row = r;
	    col= c;
	    found = true;
	  }
	}
    }

    // Special case only one image item in its region.
    if (imageItem == currentImageItem)
      imageItem = null;

    // Returns null when nothing else was found. That covers a current image that is the only item,
    // or a wrap scan that lands back on it.
    return imageItem;
  }

  /** Returns the ImageItem to the right of <code>currentImageItem</code>
      within its region. Wraps around if necessary. Returns null only if
      <code>currentImageItem</code> is the only image item in its region.
  */
  public static ImageItem findRightNeighbor(ImageItem currentImageItem) {
    // Mirror of findLeftNeighbor. It walks right and moves to column 0 of the next row at a row's
    // end.
    int row = currentImageItem.getGridRow();
    int col = currentImageItem.getGridCol();
    boolean wraparound = false;
    Region region = currentImageItem.getRegion();
    ImageItem imageItem = null;

    // While we dont find the right neighbor, go to the right.
    // Wrap around to the next row if you can't go right anymore.
    // If you reach the last image, stop, and remember to wrap around.
    do {
      // If you can go forward, go forward.
      if (col < region.numCols - 1)
	col += 1;
      // Else if you can wrap around, do so.
      else{
	// At the last cell of the last row, the flag ends the loop without moving.
	if (row < region.numRows - 1){
	  col = 0;
	  row += 1;
	}
	// Else remember to wrap around.
	else
	  wraparound = true;
     }

      // Try to set the imageItem. If the layout has null entries, 
      //this will be null. If the layout is "1D", the row and col
      //will be -1 and so we'll get an exception rather than null.
      try{
	imageItem = region.getImageItemAt(row, col);
      }
      catch(Exception e){
	
      }
    }while (imageItem == null && !wraparound);

    // Wraparound means start at the top-left (as we would 
    // when we enter a region from *Left*) and find the first
    // image. This could drop us far away, but it is the most
    // consistent method.
    if (wraparound){
      // The wrap scan runs from the top-left, row by row.
      boolean found = false;
      for(int r = 0; r < region.numRows && !found; r++)
	for(int c = 0; c < region.numCols && !found; c++){
	  imageItem = region.getImageItemAt(r,c);
	  if (imageItem != null){
	    row = r;
	    col= c;
	    found = true;
	  }
	}
    }

    // Special case only one image item in its region.
    if (imageItem == currentImageItem)
      imageItem = null;

    return imageItem;
  }

  /** Returns the ImageItem above <code>currentImageItem</code>
      within its region. Wraps around if necessary. Returns null only if
      <code>currentImageItem</code> is the only image item in its region.
  */
  public static ImageItem findUpNeighbor(ImageItem currentImageItem) {
    // Walks up a column, moving to the bottom of the previous column at row 0. The traversal is
    // column-major, unlike the left and right finders.
    int row = currentImageItem.getGridRow();
    int col = currentImageItem.getGridCol();
    boolean wraparound = false;
    Region region = currentImageItem.getRegion();
    ImageItem imageItem = null;

    // While we dont find the up neighbor, go up.
    // Wrap around to the previous column if you can't go up anymore.
    // If you reach the first image, stop, and remember to wrap around.
    do {
      // If you can go up, go up.
      if (row > 0)
	row -= 1;
      // Else if you can, wrap around.
      else{
	// At (0,0) the wrap flag is set and the position is left unchanged.
	if (col > 0){
	  row = region.numRows - 1;
	  col -= 1;
	}
	// Else remember to wrap around.
	else
	  wraparound = true;
     }

      // Try to set the imageItem. If the layout has null entries, 
      //this will be null. If the layout is "1D", the row and col
      //will be -1 and so we'll get an exception rather than null.
      try{
	imageItem = region.getImageItemAt(row, col);
      }
      catch(Exception e){
	
      }
    }while (imageItem == null && !wraparound);

    // Wraparound means start at the bottom-right (as we would 
    // when we enter a region from *bottom right*) and find the first
    // image. This could drop us far away, but it is the most
    // consistent method.
    if (wraparound){
      // The wrap scan is column-major from the bottom-right, so it matches the up traversal order.
      boolean found = false;
      for(int c = region.numCols -1; c >= 0 && !found; c--)
	for(int r = region.numRows -1; r >= 0 && !found; r--){
	  imageItem = region.getImageItemAt(r,c);
	  if (imageItem != null){
	    row = r;
	    col= c;
	    found = true;
	  }
	}
    }

    // Special case only one image item in its region.
    if (imageItem == currentImageItem)
      imageItem = null;

    return imageItem;
  }

  /** Returns the ImageItem below <code>currentImageItem</code>
      within its region. Wraps around if necessary. Returns null only if
      <code>currentImageItem</code> is the only image item in its region.
  */
  public static ImageItem findDownNeighbor(ImageItem currentImageItem) {
    // Walks down a column, moving to the top of the next column at the last row.
    int row = currentImageItem.getGridRow();
    int col = currentImageItem.getGridCol();
    boolean wraparound = false;
    Region region = currentImageItem.getRegion();
    ImageItem imageItem = null;

    // While we dont find the down neighbor, go down.
    // Wrap around to the next column if you can't go down anymore.
    // If you reach the last image, stop, and remember to wrap around.
    do {
      // If you can go down, go down.
      if (row < region.numRows - 1)
	row += 1;

      // Else if you can wrap around, do so.
      else {
	// At the last row of the last column the wrap flag ends the loop.
	if (col < region.numCols - 1){
	  row = 0;
	  col += 1;
	}
	else
	  // Remember to wrap around.
	  wraparound = true;
      }

      // Try to set the imageItem. If the layout has null entries, 
      //this will be null. If the layout is "1D", the row and col
      //will be -1 and so we'll get an exception rather than null.
      try{
	imageItem = region.getImageItemAt(row, col);
      }
      catch(Exception e){
	
      }
    }while (imageItem == null && !wraparound);

    // Wraparound means start at the top-left (as we would 
    // when we enter a region from *top left*) and find the first
    // image. This could drop us far away, but it is the most
    // consistent method.
    if (wraparound){
	// The wrap scan is column-major from the top-left, so it matches the down traversal order.
	boolean found = false;
	for(int c = 0; c < region.numCols && !found; c++)
	  for(int r = 0; r < region.numRows && !found; r++){
	    imageItem = region.getImageItemAt(r,c);
	    if (imageItem != null){
	      row = r;
	      col= c;
	      found = true;
	    }
	  }
    }

    // Special case only one image item in its region.
    if (imageItem == currentImageItem)
      imageItem = null;

    return imageItem;
  }

  /** Finds the neighbor of <code>currentImageItem</code> based
      on the last move. The effect is that of browsing a line 
      of images (as opposed to an array of images). I.e. This 
      allows the user to use the arrow keys to "walk" through 
      a set of images.
   */
  public static ImageItem findNeighborBasedOnLastMove(ImageItem currentImageItem) {
    // Returns null if lastMove holds none of the four codes.
    ImageItem neighbor = null;

    // lastMove is static, so every ZalteVanImpl shares one direction.
    switch (lastMove){
    case RIGHT: neighbor = findRightNeighbor(currentImageItem); break;
    case LEFT: neighbor = findLeftNeighbor(currentImageItem);break;
    case UP: neighbor = findUpNeighbor(currentImageItem);break;
    case DOWN: neighbor = findDownNeighbor(currentImageItem);break;
    }
    

    return neighbor;
  }
}
