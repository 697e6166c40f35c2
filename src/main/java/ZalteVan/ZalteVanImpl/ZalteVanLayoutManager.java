package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZGroup;
import edu.umd.cs.jazz.ZLayerGroup;
import edu.umd.cs.jazz.ZNode;
import edu.umd.cs.jazz.ZVisualLeaf;
import edu.umd.cs.jazz.component.ZPolygon;
import edu.umd.cs.jazz.component.ZRectangle;
import edu.umd.cs.jazz.util.ZBounds;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Manages the layout of the Regions.
 *
 */
public class ZalteVanLayoutManager {

    /**
     * The photo mesa parent
     */
    ZalteVanImpl photomesa;
    
    /**
     * The last Quantum Strip Tree Map layout.
     */
    QuantumStripTreemap qt;
    
    /**
     * The last Bubble Map layout.
     */
    BubbleMap bm;
    
    /**
     * The maximum number of images across a region in a column layout.
     */
    public static final int MAX_COLUMN_WHEN_COLUMN_LAYOUT = 8;
      
    /**
     * The number of images across each region in a column layout.
     */
    int columnWidth = 1;
    
    /**
     * The progress bar that indicates progress when laying out the display.
     */
    Progress progress;
    
    /**
     * Set only for layout type 5 from the data's preferred grid. A value of 0 or less means no
     * grid, and layout() then shows an error and stops.
     */
    int pictureRow = -1;
    int pictureCol = -1;

    int numRegions;
    int numImages;
    
    /**
     * Create a new layout manager for the given photo mesa.
     *
     * @param photomesa The photo mesa being managed.
     */
    public ZalteVanLayoutManager(ZalteVanImpl photomesa) {
        this.photomesa = photomesa;
    }

    /**
     * Update the layout of the Group.  This needs the Regions to have imageitems.
     * Assumes the regions contain the images in the proper order.
     */
    public void layout() {
        // With no regions the previous layout is left as it is.
        if (photomesa == null || photomesa.getRegions() == null ||
                photomesa.getRegions().isEmpty()) {
            return;
        }
        
        numRegions = 0;
        numImages = 0;
		for (Iterator i=photomesa.getRegions().iterator(); i.hasNext();) {
			Region r = (Region)i.next();
			// Every region starts without the more-elements flag. relayoutRegion sets it again
			// when items overflow.
			r.setMoreElements(false);
			numRegions += 1;
			numImages += r.getNumImages();
                        for (Iterator j=r.getImageItems().iterator(); j.hasNext();) {
                            ImageItem item=(ImageItem)j.next();
                            item.setRegion(r);
                        }
		}
        
		// First set up the layout for each region
	    calculateLayout(photomesa.getRegions());
        
		// Now put the region definitions in place
        int w = ZalteVanImpl.THUMB_WIDTHS[0] + photomesa.getImagePadding();  // width of cell
        // Cell height including padding. For example, with width 100, aspect 1.5 and padding 4,
        // cells are 104x70.
        int h = (int)(ZalteVanImpl.THUMB_WIDTHS[0]/photomesa.getAspectRatio()) + photomesa.getImagePadding();   // height
        ZBounds bounds;
        // Layout types are 1 and 2 strip, 3 bubble, 4 column and 5 picture. Any other value skips
        // image layout. Bubble and strip boxes are in cells, so they are multiplied by the cell
        // size.
        if (photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_BY_RECTANGULAR_BUBBLEMAP) {  // bubble
            bounds = new ZBounds();
            // bm and qt are the results calculateLayout has just built, so that call must come
            // first.
            java.awt.Rectangle r = bm.getResultBox();
            bounds.setRect(0,0,r.getWidth()*w,r.getHeight()*h);
            photomesa.getCamera().center(bounds, 0, 
                    photomesa.getDrawingSurface());     // center display so we can see everything
        } else if ((photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP) ||
                (photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP)) {  // strip
            bounds = new ZBounds();
            java.awt.Rectangle r = qt.getResultBox();
            bounds.setRect(0,0,r.getWidth()*w,r.getHeight()*h);
            photomesa.getCamera().center(bounds, 0, 
                    photomesa.getDrawingSurface());    // center display so we can see everything
        } else if (photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_BY_COLUMN) {  // column
            bounds = new ZBounds();
            ZBounds c = photomesa.getCamera().getViewBounds();
            // The bounds are as wide as columnWidth cells, with height taken from the view's
            // aspect, so the column width fills the view.
            double maxw = columnWidth * w;
            bounds.setRect(0,0,maxw, maxw *c.getHeight()/c.getWidth());
            photomesa.getCamera().center(bounds, 0, 
                    photomesa.getDrawingSurface());
        } else if (photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_PICTURE) {  // picture
            if (pictureRow <= 0 || pictureCol <= 0) {
                JOptionPane.showMessageDialog(photomesa.getCanvas(), 
                "Cannot layout images correctly", 
                "Invalid Layout", 
                JOptionPane.ERROR_MESSAGE);
                return;
            }
            bounds = new ZBounds();
            bounds.setRect(0,0,pictureCol*ZalteVanImpl.THUMB_WIDTHS[0], 
                    pictureRow*(int)(ZalteVanImpl.THUMB_WIDTHS[0]/photomesa.getAspectRatio()));
            photomesa.getCamera().center(bounds, 0, photomesa.getDrawingSurface());
        } else return;
		
		// Now lay out the ImageItems
		if (photomesa.getShowProgress()) {
			progress = new Progress(photomesa, "PhotoMesa");
			progress.setLabel("Locating images");
			progress.setMinimum(0);
			// Two phases share the bar. Locating adds each region's count to the current value,
			// and loading then sets the value to numImages plus the images loaded so far, ending
			// near numImages*2.
			progress.setMaximum(numImages*2);
		} else {
			progress = null;
		}
        try {
            layoutImages(photomesa.getRegions(), numImages);
        } catch (InterruptedException e) {
            // Clears the interrupted flag so the next layout is not cut short. labels are not
            // updated on this path.
            photomesa.setInterrupted(false);
            if (progress != null) progress.dispose();
            return;
        } catch (Exception et) {  // something went wrong with layout
            if (progress != null) progress.dispose();
            return;
        }
        if (progress != null) progress.dispose();
		photomesa.updateLabels();
	}

    /**
     * Redo the layout, with possible different attributes.
     */
    void relayout() {
        if (photomesa == null || photomesa.getRegions() == null ||
                photomesa.getRegions().isEmpty()) {
            return;
        }
        layout();
    }
        
    /**
	 * Determine the layout of the ImageItems according to the layout type.
	 * Note the regions have the image items and the number of images.
         *@param regions The regions to layout
     */
	void calculateLayout(Vector regions) {		
        
        if (regions == null || regions.size() == 0) return;
                
        ZBounds bounds = photomesa.getCamera().getViewBounds();
        Rectangle2D allRect = new ZBounds(bounds);
        
        // Counts stay in region order. The layout results are indexed by the same order when
        // regions are placed.
        int[] cts = new int[regions.size()];
        int max = 0;
		for (int i=0; i<cts.length; i++) {
			cts[i] = ((Region)regions.elementAt(i)).getNumImages();
			if (cts[i] > max) max = cts[i];
		}
		// Cell width over cell height, both padded. For example, width 100, aspect 1.5 and padding
		// 4 give 104/70.67, about 1.47.
		double aspectCellRatio = (ZalteVanImpl.THUMB_WIDTHS[0] + photomesa.getImagePadding())/
			((ZalteVanImpl.THUMB_WIDTHS[0]) / photomesa.getAspectRatio() + photomesa.getImagePadding());

        java.awt.Rectangle r;
        switch (photomesa.getLayoutType()) {
        case ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP:
        case ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP:
            // The view bounds are truncated to whole units for the layout rectangle.
            r = new java.awt.Rectangle((int)allRect.getX(), (int)allRect.getY(), 
                    (int)allRect.getWidth(), (int)allRect.getHeight());
            qt = new QuantumStripTreemap(cts, aspectCellRatio, r);
            qt.quantumStripLayout();
            break;
        case ZalteVanImpl.LAYOUT_BY_RECTANGULAR_BUBBLEMAP:
            r = new java.awt.Rectangle((int)allRect.getX(), (int)allRect.getY(), 
                    (int)allRect.getWidth(), (int)allRect.getHeight());
            bm = new BubbleMap(cts, aspectCellRatio, r);
            bm.setLayoutType(2);
            bm.bubbleMapLayout();
            break;
        case ZalteVanImpl.LAYOUT_BY_COLUMN:
            // Column width is the largest region's image count clamped to 4..8. For example, max 2
            // gives 4, max 6 gives 6 and max 20 gives 8.
            if (max < MAX_COLUMN_WHEN_COLUMN_LAYOUT) {
                int c = max;
                if (c < ZalteVanLayoutManager.MAX_COLUMN_WHEN_COLUMN_LAYOUT / 2)
                    c = ZalteVanLayoutManager.MAX_COLUMN_WHEN_COLUMN_LAYOUT / 2;
                columnWidth = c;
            } else columnWidth = MAX_COLUMN_WHEN_COLUMN_LAYOUT;
            break;
        case ZalteVanImpl.LAYOUT_PICTURE:
			// Reset first, so a failed read leaves -1 and picture layout is refused.
			pictureRow = -1;
            pictureCol = -1;
            // the data supplies the preferred grid dimensions
            try {
                Dimension d = photomesa.getPhotoMesaData().getPreferredDimension();
                pictureRow = (int)d.getHeight();
                pictureCol = (int)d.getWidth();
			} catch (Exception e) {
			}
            break;
        default: return;
        }
	}

	/**
	 * Layout the ImageItems according to the regions
     * @param regions The regions to layout
     * @param pg used for the progess bar
     * @throws InterruptedException If something goes wrong
	 */
	void layoutImages(Vector regions, int pg) throws InterruptedException {
        
        if (regions == null || regions.size() == 0) return;
        
		switch (photomesa.getLayoutType()) {
        case ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP:
        case ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP:
			layoutStrip(regions, qt.getResult());
			break;
        case ZalteVanImpl.LAYOUT_BY_RECTANGULAR_BUBBLEMAP:
            layoutBubble(regions, bm.getResult());
            break;
        case ZalteVanImpl.LAYOUT_BY_COLUMN:
            layoutColumn(regions);
            break;
        case ZalteVanImpl.LAYOUT_PICTURE:
            if (pictureRow > 0 && pictureCol > 0)
                layoutPicture((Region)regions.elementAt(0));
            else layoutStrip(regions, qt.getResult());
            break;
        default: break;
        }
		
		int progressCount = 0;

		// Now load the thumbnails of each region
		for (Iterator i=photomesa.getRegions().iterator(); i.hasNext();) {
			Region r = (Region)i.next();
			Vector v = r.getImageItems();
			
			// Events are processed once per region, or once per item when images load one by one.
			if (!photomesa.getLoadImageOneByOne()) 
                photomesa.processQueuedEvents();
			if (progress != null) {
				progress.setValue(pg+progressCount);
				progress.setLabel("Loading " + r.getName());
			}
			progressCount += r.getNumImages();

            // Read after the layout has moved the camera, so the visibility test uses the final
            // view.
            ZBounds cameraViewBounds = photomesa.getCamera().getViewBounds();
            
            Iterator j=v.iterator();
            while (j.hasNext()) {
                if (photomesa.getLoadImageOneByOne())  
                    photomesa.processQueuedEvents();
                
                ImageItem item=(ImageItem)j.next();
                
                // now fill out thumbnails according to the region
                // which has the thumbnail sizes
                ZBounds b = item.getGlobalBounds();
                
                try {
                    // Items that already have bounds, an image and a thumb level only get their
                    // new bounds. Their thumbnail is not rebuilt.
                    if (item.getOriginalBounds() != null && item.getImage() != null &&
                            item.getThumbLevel() != -1) {  // already done
                        // still need bounds
                        item.setOriginalBounds(b);
                        continue;
                    }
                    item.setOriginalBounds(b);
                    // -1 makes updateThumb pick the level itself.
                    item.thumbLevel = -1;  // will set in updateThumb
                    // Items in view get a full thumbnail update, and items out of view are loaded
                    // at level 1.
                    if (b.intersects(cameraViewBounds)) {
                        item.updateThumb(true);
                    } else item.updateThumb(1, true);
                    
                } catch (Exception e) {
                    // One failing item stops loading for all remaining items and regions. The
                    // exception is not passed on, so layout() still updates labels.
                    return;
                }
            }

            // In layout type 2, a region judged too small shows its representative image and fades
            // its images to alpha 0. Otherwise the images show and the representative image is
            // hidden.
            if (photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP) {
                r.makeRepresentativeImage();
            }
            if (photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP && 
                        photomesa.isTooSmall(r)) {
                r.updateRepresentativeImage();
                r.getGroup().editor().getFadeGroup().setAlpha(0);
                r.getGroup().editor().getFadeGroup().setMaxMag(ZalteVanImpl.MAX_MAG);
            } else {
                r.hideRepresentativeImage();
                r.getGroup().editor().getFadeGroup().setAlpha(1);
                r.getGroup().editor().getFadeGroup().setMaxMag(ZalteVanImpl.MAX_MAG);
            }
        }       
	}

	/**
	 * Layout the regions using a strip layout.
	 *
	 * @param regions A Vector of Region objects.
	 * @param res An array of rectangles where the regions go.
     * @throws InterruptedException If something goes wrong
	 */
	void layoutStrip(Vector regions, Rectangle[] res) throws InterruptedException {
        
        int w = ZalteVanImpl.THUMB_WIDTHS[0];   // all local regions same size
        int h = (int)(w/photomesa.getAspectRatio());
        double imw, imh;				  // imw is width with padding, imh height
        
		imw = w + photomesa.getImagePadding();
		imh = h + photomesa.getImagePadding();
                
        int i = 0;
        // now scale in place
        if (photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP
                || photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP) {
            java.awt.Rectangle r = qt.getResultBox();  // what region boxes fill
            // The result box is measured in cells. extraHeight holds the leftover view height and
            // extraWidth the leftover view width. Half of each is shifted into the camera, and the
            // rest is spread over the cells so the boxes fill the view. For example, a 1000x800 view
            // with a 10x8 box of 104x70 cells gives extraWidth=-40 and extraHeight=240, so imw
            // becomes 100 and imh becomes 100.
            double extraHeight = photomesa.getCamera().getViewBounds().getHeight() - r.getHeight()*imh;
            double extraWidth = photomesa.getCamera().getViewBounds().getWidth() - r.getWidth()*imw;
            photomesa.getCamera().translate(-extraWidth/2, -extraHeight/2);  // center updates down and right
            imh += extraHeight/r.getHeight();
            imw += extraWidth/r.getWidth();
        }
        
        // each rectangle corresponds to a region
        double pgscale;
        for (Iterator m=photomesa.getRegions().iterator(); m.hasNext();i++) {

            Region r = (Region)m.next();
            r.setLabelPosition(Region.LABELS_ON_BOTTOM);   
                
            if (progress != null) progress.setLabel("Locating " + r.getName());
            
            photomesa.processQueuedEvents();
                
			// Default shrink for a region one cell long on its longer side. Otherwise the group
			// shrinks by group-padding cells along its longer side. For example, width 5 with
			// padding 0.2 gives 0.96.
			pgscale = 1 - 0.5*photomesa.getGroupPadding();  // padding is only on width.height
				
			if (res[i].width > res[i].height) {
                    if (res[i].width > 1)
                        pgscale = (res[i].width-photomesa.getGroupPadding())/res[i].width; 
                } else { //go vertical
                    if (res[i].height > 1)
                        pgscale = (res[i].height - photomesa.getGroupPadding())/res[i].height; 
				}
				
				// place border and image items
                ZRectangle rect = new CushionRectangle(photomesa, r, res[i].x*imw, res[i].y*imh, 
                        res[i].width*imw, res[i].height*imh);
                    // layout the images
                ZGroup gr = layoutImagesInRectangle(r, res[i].x, 
                        res[i].y, res[i].width, res[i].height, imw, imh);
                    // border
                rect.setPenWidth(ZalteVanImpl.REGION_BORDER_WIDTH);
                rect.setPenPaint(r.getBorderColor());
                rect.setFillPaint(null);    
                    // add to layer and store
                ZVisualLeaf b = new ZVisualLeaf(rect);
                b.setPickable(false);
                b.setFindable(false);
                photomesa.getBottomLayer().addChild(b);
                r.setBorder(rect);
                    // now scale group to fill area of region box and shift right or down
				gr.editor().getTransformGroup().scale(pgscale, 0,
                        photomesa.getDrawingSurface());
				
                // Aligns the scaled group's top-left with the border's top-left.
                gr.editor().getTransformGroup().position(new Point2D.Double(0,0), 
                        new Point2D.Double(0,0), rect.getBounds(), 
                        0, photomesa.getDrawingSurface());
                
				double xoffset, yoffset;
                    // shift the scaled group so it is centered within the border
				yoffset = (2.0+ photomesa.getImagePadding()+(gr.getBounds().getHeight())*(1-pgscale))*0.5;
				xoffset = (2.0+ photomesa.getImagePadding()+(gr.getBounds().getWidth())*(1-pgscale))*0.5;
				gr.editor().getTransformGroup().translate(xoffset,yoffset);
				    
            if (progress != null) {
                // Locating progress advances by the region's image count.
                progress.setValue(progress.getValue()+r.getNumImages());
            }
        }
    }

    /**
	 * Layout the regions using a bubble layout.
	 *
	 * @param regions A Vector of Region objects.
	 * @param res An array of array of points where the images go.
     * @throws InterruptedException If something goes wrong
	 */
	void layoutBubble(Vector regions, Vector res) throws InterruptedException {
	    
        ZLayerGroup layer = photomesa.getBottomLayer();
            
        int w = ZalteVanImpl.THUMB_WIDTHS[0];   // all local regions same size
        int h = (int)(w/photomesa.getAspectRatio());
        double imw, imh;				  // imw is width with padding, imh height
        
        imw = w + photomesa.getImagePadding();
        imh = h + photomesa.getImagePadding();
        
        int i = 0;
        // now scale in place
        java.awt.Rectangle r = bm.getResultBox();  // what region boxes fill
        double extraHeight = photomesa.getCamera().getViewBounds().getHeight() - r.getHeight()*imh;
        double extraWidth = photomesa.getCamera().getViewBounds().getWidth() - r.getWidth()*imw;
        photomesa.getCamera().translate(-extraWidth/2, -extraHeight/2);  // center updates down and right
        imh += extraHeight/r.getHeight();
        imw += extraWidth/r.getWidth();
        
        // each rectangle corresponds to a region
        for (Iterator m=photomesa.getRegions().iterator(); m.hasNext();i++) {
            Region reg = (Region)m.next();
            if (progress != null) progress.setLabel("Locating " + reg.getName());
            photomesa.processQueuedEvents();
            
            // Boundary points are in cell units, scaled here by the adjusted cell size.
            Vector points = bm.getBoundary(i);  // sides of bubble
            ZPolygon rect = new ZPolygon();
            for (Iterator j = points.iterator(); j.hasNext();) {
                Point point = (Point)j.next();
                rect.add(point.x*imw,point.y*imh);   // using imagesize, not region size to place it
            }
            
            // place border and image items
            ZPolygon border = new CushionPolygon(photomesa, reg, rect);
            // border
            border.setPenWidth(ZalteVanImpl.REGION_BORDER_WIDTH);
            border.setPenPaint(reg.getBorderColor());
            border.setFillPaint(null);  
            ZVisualLeaf b = new ZVisualLeaf(border);
            b.setPickable(false);
            b.setFindable(false);
            layer.addChild(b);
            reg.setBorder(border);  
            // layout the images
            Point[] ps = (Point[])res.get(i);  // where the image display points are
            layoutImagesInBubble(reg,ps,imw,imh);
		   
            double localscale = 1 - 0.5*photomesa.getGroupPadding();  // padding is only on width.height
            if (reg.numCols > reg.numRows) {
                if (reg.numCols > 1)
                    localscale = (reg.numCols - photomesa.getGroupPadding())/reg.numCols; 
            } else {
                if (reg.numRows > 1)
                    localscale = (reg.numRows - photomesa.getGroupPadding())/reg.numRows; 
            }
            // do the label
            reg.getCenterOfMass();
            // Bubble regions use label position 2, and the rectangular layouts use 1.
            reg.setLabelPosition(Region.LABELS_IN_CENTER);

            if (progress != null) {
                progress.setValue(progress.getValue()+reg.getNumImages());
            }
        }
    }	
    
    /**
     * Layout a Region in a column.
     *
     *@param regions The regions to layout
     *@throws InterruptedException If something goes wrong
     */
    void layoutColumn(Vector regions) throws InterruptedException {
        int w = ZalteVanImpl.THUMB_WIDTHS[0];   // all regions same size
        int h = (int)(w/photomesa.getAspectRatio());
        int xp, yp; // xp is width with padding, yp height
        
		xp = w + photomesa.getImagePadding();
		yp = h + photomesa.getImagePadding();
		// Regions are stacked from the top. ht is the next free row in cells, and every region
		// starts at column 0.
		int ht = 0;
        int wd = 0; // always zero
        int nw = columnWidth;
        double pgscale = (columnWidth-photomesa.getGroupPadding())/columnWidth; 
        int rowCount;
        
		// make each region, and add to view
        for (Iterator m=photomesa.getRegions().iterator(); m.hasNext();) {
            Region g = (Region)m.next();                        
            if (progress != null) progress.setLabel("Locating " + g.getName());
            photomesa.processQueuedEvents();
            // For example, 10 images in 4 columns need 3 rows. An empty region still gets one row
            // so its border has height.
            rowCount = (int)Math.ceil((double)g.getNumImages()/nw);
            if (rowCount == 0) rowCount = 1;
            
				// place border and image items
            ZRectangle rect = new CushionRectangle(photomesa, g, wd*xp, ht*yp, nw*xp, rowCount*yp);
			ZGroup gr = layoutImagesInRectangle(g, wd, ht, nw, rowCount, xp, yp);
			
			gr.editor().getTransformGroup().scale(pgscale, 0,
                    photomesa.getDrawingSurface());
			
			gr.editor().getTransformGroup().position(new Point2D.Double(0,0), 
                    new Point2D.Double(0,0), rect.getBounds(), 0, 
                    photomesa.getDrawingSurface());

			double xoffset, yoffset;
			// shift the scaled group so it is centered within the border
			yoffset = (2.0+ photomesa.getImagePadding()+(gr.getBounds().getHeight())*(1-pgscale))*0.5;
			xoffset = (2.0+ photomesa.getImagePadding()+(gr.getBounds().getWidth())*(1-pgscale))*0.5;
			gr.editor().getTransformGroup().translate(xoffset,yoffset);
            rect.setPenWidth(ZalteVanImpl.REGION_BORDER_WIDTH);
            rect.setPenPaint(g.getBorderColor());
            rect.setFillPaint(null);    // border
            ZVisualLeaf b = new ZVisualLeaf(rect);
            b.setPickable(false);
            b.setFindable(false);
            photomesa.getBottomLayer().addChild(b);
            g.setBorder(rect);
            g.setLabelPosition(Region.LABELS_ON_BOTTOM);
			// The next region starts right below this one.
			ht += rowCount;
			
            if (progress != null) {
                progress.setValue(progress.getValue()+g.getNumImages());
            }
        }
    }
    
    void layoutPicture(Region r) throws InterruptedException {
        
            if (progress != null) progress.setLabel("Locating " + r.getName());
                
            // Picture layout uses the unpadded thumbnail size as the cell size.
            int w = ZalteVanImpl.THUMB_WIDTHS[0];   // all local regions same size
            int h = (int)(w/photomesa.getAspectRatio());
           
            r.setLabelPosition(Region.LABELS_ON_BOTTOM);   
                
				// place border and image items
                ZGroup gr = layoutImagesInRectangle(r, 0, 0, 
                        pictureCol, pictureRow, w, h);
                ZBounds rect = gr.getGlobalBounds();
                // The border expands the images' bounds by the group padding on every side. With a
                // null pen and fill it is invisible but still serves as the region's bounds.
                ZRectangle zrect = new ZRectangle(rect.getX()-photomesa.getGroupPadding(),
					rect.getY() - photomesa.getGroupPadding(),
                        rect.getWidth()+2*photomesa.getGroupPadding(),
					rect.getHeight()+2*photomesa.getGroupPadding());
                    // border
                zrect.setPenWidth(ZalteVanImpl.REGION_BORDER_WIDTH);
                zrect.setPenPaint(null);
                zrect.setFillPaint(null);   
                    // add to layer and store
                ZVisualLeaf b = new ZVisualLeaf(zrect);
                b.setPickable(false);
                b.setFindable(false);
                photomesa.getBottomLayer().addChild(b);
                r.setBorder(zrect);
                
                if (progress != null) {
                    progress.setValue(progress.getValue()+r.getNumImages());
                }
    }

	/**
	 * Layout the images in a region using a bubblemap layout.
	 *
	 * @param grp     The region whose images are to be laid out.
	 * @param points  Grid locations of the items in the bubble
	 * @param xp      Element width inluding padding 
	 * @param yp      Element hight inluding padding
     *
     * @return The group of images
	 */
    ZGroup layoutImagesInBubble(Region grp, Point[] points, 
            double xp, double yp) {
        
        Vector v = grp.getImageItems();
        // Records how many items this bubble holds. Relayout and relayoutRegion use it as the
        // region's capacity.
        grp.maxNumImages = v.size();
		ZGroup gr = new ZGroup();
		int w = ZalteVanImpl.THUMB_WIDTHS[0];   // all local regions same size
        int h = (int) (w / photomesa.getAspectRatio());
		
        int mxx, mnx, mny, mxy;
        // Bounding box of the grid points in global cell units. points must not be empty.
        mxx = mnx = points[0].x;
        mny = mxy = points[0].y;
        for (int i = 1; i < points.length; i++) {
            Point p = points[i];
            if (p.x < mnx) {
                mnx = p.x;
            }
            if (p.y < mny) {
                mny = p.y;
            }
            if (p.x > mxx) mxx = p.x;
            if (p.y > mxy) mxy = p.y;
        }
        // Inclusive extent. For example, x from 3 to 6 gives 4 columns.
        int nw = mxx - mnx + 1;
        int ht = mxy - mny + 1;
        // these set indexes with respect to all regions
        grp.xoffset = mnx;
        grp.yoffset = mny;
        grp.gw = xp;
        grp.gh = yp;
        grp.resetGrid(ht,nw);
        grp.setGridPoints(points);  // save the points for relayout
        int it = 0;
        // First pass only marks the occupied cells. points needs at least one entry per image
        // item, or points[it] runs past the end.
        for (Iterator i = v.iterator(); i.hasNext(); it++) {
            ImageItem ii = (ImageItem)i.next();
            Point p = points[it];
            grp.setImageItemAt(ii,p.y - mny, p.x-mnx);
            ii.removeFromScreen();
        }
		// Detaches the previous group's top node so the old layout does not stay on screen. Any
		// failure here is ignored.
		if (grp.getGroup() != null) {
			try {
				ZNode top = grp.getGroup().editor().getTop();
				ZGroup parent = top.getParent();
				parent.removeChild(top);
			} catch (Exception e) { }
		}
		grp.setGroup(gr);
        
        int col = 0;
		int row = 0;
		// Second pass walks the grid row by row and takes the next item only at cells the first
		// pass marked. Items therefore land in grid order, which need not match the order of the
		// points.
		for (Iterator i = v.iterator(); i.hasNext(); ) {
            if (grp.getImageItemAt(row, col) != null) {
                ImageItem item = (ImageItem)i.next();
                grp.setImageItemAt(item, row, col);
                gr.addChild(item);
                // it is part of a group and translate is applied to a single item
                item.editor().getTransformGroup().setTransform(new AffineTransform());
                
                int imageWidth = (int) item.getImageBounds().getWidth();
                int imageHeight = (int) item.getImageBounds().getHeight();
                // Fits the image inside a w by h box while keeping its aspect. Images wider than
                // the display aspect are bound by width, the rest by height. For example, a
                // 400x200 image with aspect 1.5 and w=100 scales by 0.25 to 100x50.
                if (((double) imageWidth / imageHeight) >=
                        photomesa.getAspectRatio()) {
                    item.editor().getTransformGroup().scale((double) w / imageWidth);
                } else {
                    item.editor().getTransformGroup().scale((double) h / imageHeight);
                }
                
                item.editor().getTransformGroup().position(new Point2D.Double(0.5, 0.5),
                        new Point2D.Double(0.5, 0.5), new ZBounds(xp * (mnx + col),
                        yp * (mny + row), xp, yp), 0, 
                        photomesa.getDrawingSurface());
            }
            col++;
		    if (col < nw || !i.hasNext()) continue;
			col = 0;
			row++;
        }
        
        // need to center large rows and columns on the center
        // the row centers are the sum of the centerXes divided by the number
        // of boxes on that row, the column is the sum of the center y's
        // divided by the number of boxes in that column
        // boxes in grid that are empty have no contribution
        int rowBoxes[] = new int[ht];  // number of display boxes in a row
        int colBoxes[] = new int[nw];  // number of display boxes in a column
        int rowSum[] = new int[ht];  // sum of centers
        int colSum[] = new int[nw];
        for (int r = 0; r < ht; r++) {
            for (int c = 0; c < nw; c++) {
                ImageItem item = grp.getImageItemAt(r,c);
                if (item != null) {
                    rowBoxes[r]++;
                    colBoxes[c]++;
                    ZBounds b = item.getGlobalBounds();
                    // The sums are int arrays, so the centre coordinates and their means are
                    // truncated to whole units.
                    rowSum[r] += b.getCenterX();
                    colSum[c] += b.getCenterY();
                }
            }
        }
        for (int r = 0; r < ht; r++) {
            if (rowBoxes[r] > 0) rowSum[r] /= rowBoxes[r];
            else rowSum[r] = 0;
        }
        for (int c = 0; c < nw; c++) {
            if (colBoxes[c] > 0) colSum[c] /= colBoxes[c];
            else colSum[c] = 0;
        }
        
        for (int r = 0; r < ht; r++) {
            for (int c = 0; c < nw; c++) {
                ImageItem item = grp.getImageItemAt(r,c);
                if (item != null) {

                    double mscalex = 1 - 0.5*photomesa.getGroupPadding();
                    if (rowBoxes[r] > 1)
                        mscalex = (rowBoxes[r] - photomesa.getGroupPadding())
                        /rowBoxes[r];
                    
                    double mscaley = 1 - 0.5*photomesa.getGroupPadding();
                    if (colBoxes[c] > 1)
                        mscaley = (colBoxes[c] - photomesa.getGroupPadding())
                        /colBoxes[c];
                    // Using the smaller of the row and column factors keeps the item's aspect. For
                    // example, 5 boxes with group padding 0.2 give 0.96, and a lone box gives 0.9.
                    double scale = java.lang.Math.min(mscalex,mscaley);
                    item.scale = scale;
                    
                    ZBounds b = item.getGlobalBounds();
                    AffineTransform tr = new AffineTransform();
                    // Read right to left: move the item's centre to the origin, scale it, move it
                    // back, then pull it toward the row's mean X and the column's mean Y by the
                    // fraction the row or column shrank. For example, with mscalex 0.96 and a
                    // centre 100 units right of the row mean, the item moves 4 units left.
                    tr.translate((1-mscalex)*(rowSum[r]-b.getCenterX()), 
                            (1-mscaley)*(colSum[c]-b.getCenterY()));
                    tr.translate(b.getCenterX(), b.getCenterY());  // the scale point
                    tr.scale(scale, scale);
                    tr.translate(-b.getCenterX(), -b.getCenterY());

                    // preConcatenate applies this after the item's existing scale and position, so
                    // it works on the item's placed global bounds.
                    item.editor().getTransformGroup().preConcatenate(tr);
                }
            }
        }
        
        // Image groups go on the default layer, and borders go on the bottom layer.
        photomesa.getLayer().addChild(gr);  // default layer
		return gr;
	}
	
	ZGroup layoutImagesInRectangle(Region r, int xx, int yy, int wd, int ht, 
            double imw, double imh) {
		Vector v = r.getImageItems();
		ZGroup gr = new ZGroup();
		int w = ZalteVanImpl.THUMB_WIDTHS[0];   // all local regions same size
        int h = (int) (w / photomesa.getAspectRatio());
        ImageItem ii;
		
		// The grid must be sized before the loop, which wraps at r.numCols. Unlike relayout, this
		// places every item without a capacity check.
		r.resetGrid(ht,wd);
        r.xoffset = xx;
        r.yoffset = yy;
        r.gw = imw;
        r.gh = imh;
		if (r.getGroup() != null) {
			try {
				ZNode top = r.getGroup().editor().getTop();
				ZGroup parent = top.getParent();
				parent.removeChild(top);
			} catch (Exception e) { }
		}
        try {
            // Starts the new group at scale 1 so the caller's padding scale is applied only once.
            gr.editor().getTransformGroup().setScale(1.0, 0, 
                    photomesa.getDrawingSurface());
        } catch (Exception e) { }
                
		r.setGroup(gr);
        
        int col = 0;
		int row = 0;
		
		Iterator i = v.iterator();
        while (i.hasNext()) {
            ii = (ImageItem)i.next();
            r.setImageItemAt(ii,row,col);
            ii.removeFromScreen();
            gr.addChild(ii);
            // it is part of a group and translate is applied to a single item
            
            int imageWidth = (int) ii.getImageBounds().getWidth();
            int imageHeight = (int) ii.getImageBounds().getHeight();
            // Clears any shrink factor a bubble layout left on the item.
            ii.scale = 1.0;
            if (((double) imageWidth / imageHeight) >= photomesa.getAspectRatio()) {
                ii.editor().getTransformGroup().setScale((double) w / imageWidth);
            } else {
                ii.editor().getTransformGroup().setScale((double) h / imageHeight);
            }
            
            ii.editor().getTransformGroup().position(new Point2D.Double(0.5, 0.5),
                new Point2D.Double(0.5, 0.5), 
                    new ZBounds(imw * (xx + col), imh * (yy + row), imw, imh), 
                    0, photomesa.getDrawingSurface());
            
            // up the row
            col += 1;
		    if (col >= r.numCols) {
                col = 0;
                row += 1;
            }
        }
        photomesa.getLayer().addChild(gr);  // default layer
		return gr;
	}
	
    /**
     * Relayout image items in area.  Handles more items than fit, but items not
     * in group.
     */
	void relayoutImagesInRectangle(Region r) {
		Vector v = r.getImageItems();
		ZGroup gr = r.getGroup();
		int w = ZalteVanImpl.THUMB_WIDTHS[0];   // all local regions same size
        int h = (int) (w / photomesa.getAspectRatio());   // required spaces
        ImageItem ii;
        double pgscale;
        pgscale = 1 - 0.5 * photomesa.getGroupPadding();
                      // calculated based on the larger of rows and columns
        if (r.numCols > r.numRows) {
            if (r.numCols > 1)
                pgscale = (r.numCols - photomesa.getGroupPadding()) / r.numCols;
        } else {
            if (r.numRows > 1)
                pgscale = (r.numRows - photomesa.getGroupPadding()) / r.numRows;
        }
        // Scale is reset to 1 so items are positioned in unscaled cells. The group padding scale
        // is applied once afterwards.
        gr.editor().getTransformGroup().setScale(1.0, 0,
                photomesa.getDrawingSurface());

        int col = 0;
		int row = 0;
        
        Vector skipped = new Vector();
		
		Iterator i = v.iterator();  // locate image node in correct position in group
        while (i.hasNext()) {
            ii = (ImageItem) i.next();
            ii.removeFromScreen();
            // Items past the grid's capacity are not added to the group. They are collected so
            // their original bounds can be cleared below.
            if (row < r.numRows && col < r.numCols) {
                r.setImageItemAt(ii, row, col);
                gr.addChild(ii);
                // it is part of a group and translate is applied to a single item

                int imageWidth = (int) ii.getImageBounds().getWidth();
                int imageHeight = (int) ii.getImageBounds().getHeight();
                ii.scale = 1.0;
                if (((double) imageWidth / imageHeight) >=
                    photomesa.getAspectRatio()) {
                    ii.editor().getTransformGroup().setScale((double) w / imageWidth);
                } else {
                    ii.editor().getTransformGroup().setScale((double) h / imageHeight);
                }
                
                // Uses the cell size and global offsets stored on the region by the last full
                // layout.
                ii.editor().getTransformGroup().position(new Point2D.Double(0.5, 0.5),
                    new Point2D.Double(0.5, 0.5), new ZBounds(r.gw * (r.xoffset + col),
                        r.gh * (r.yoffset + row), r.gw, r.gh), 
                    0, photomesa.getDrawingSurface());

                // up the row
                col += 1;
                if (col >= r.numCols) {
                    col = 0;
                    row += 1;
                }
            } else {
                skipped.add(ii);
            }
        }
        gr.editor().getTransformGroup().scale(pgscale, 0,
                photomesa.getDrawingSurface());

        // place the group in the region's bounds
        gr.editor().getTransformGroup().position(new Point2D.Double(0, 0), new Point2D.Double(0, 0), 
                r.getBounds(),
                0, photomesa.getDrawingSurface());

        double xoffset, yoffset;
        // shift the scaled group so it is centered within the border
        yoffset = (2.0 + photomesa.getImagePadding() + 
                (gr.getBounds().getHeight()) * (1 - pgscale)) * 0.5;
        xoffset =  (2.0 + photomesa.getImagePadding() + 
                (gr.getBounds().getWidth()) * (1 - pgscale)) * 0.5;
        gr.editor().getTransformGroup().translate(xoffset, yoffset);
        
        // now rebuild thumbs for the images in the group
        for (i = v.iterator();i.hasNext();) {
            ii = (ImageItem) i.next();
            if (skipped.contains(ii)) {
                // Clearing the bounds marks a skipped item as off-display, and it gets no
                // thumbnail.
                ii.setOriginalBounds(null);
                continue;
            }
            ii.setOriginalBounds(ii.getGlobalBounds());
            ii.thumbLevel = -1;  // will set in updateThumb
	    ii.updateThumb(true);
        }
	}

    /**
     * Relayout image items in  bubble area.
     */
    void relayoutImagesInBubble(Region r) {
        int nrows, nw;
        nrows = r.numRows;
        nw = r.numCols;
        Vector v = r.getImageItems();
        ZGroup gr = r.getGroup();
        Point[] points = r.getGridPoints();
        int w = ZalteVanImpl.THUMB_WIDTHS[0];   // all local regions same size
        int h = (int) (w / photomesa.getAspectRatio());
        
        // clear it out
        for (int row = 0; row < nrows; row++) {
            for (int col = 0; col < nw; col++) {
                r.setImageItemAt(null,row,col);
            }
        }
        
        // place image items using the stored grid points in reverse order
        Point[] rPoints = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            rPoints[i] = points[points.length-i-1];
        }
        
        int it = 0;
        Iterator i = v.iterator();
        // Caps placement at the number of items the bubble held when it was laid out. rPoints has
        // that many entries only because layoutImagesInBubble stored one point per item.
        while (i.hasNext() && it < r.maxNumImages) {
            ImageItem ii = (ImageItem)i.next();
            Point p = rPoints[it];
            r.setImageItemAt(ii,p.y - r.yoffset, p.x-r.xoffset);
            // put it in correct location
            ii.removeFromScreen();
            it += 1;
        }
        
        // Scale is reset to 1 so the positions are computed in unscaled cells. A failure here is
        // ignored.
        try {
            gr.editor().getTransformGroup().setScale(1.0, 0,
                    photomesa.getDrawingSurface());
        } catch (Exception e) { }
        
        // now fill in to the ends
        
        int col = 0;
		int row = 0;
        boolean found;
        
        Vector skipped = new Vector();
        
        // Each item goes to the next marked cell in row-major order after the previous placement.
        // When none is left, the item is skipped and is not added to the group.
        for (int i2 = 0; i2 < v.size(); i2++) {
            found = false;
            while (row < nrows) {
                while (col < nw) {
                    if (r.getImageItemAt(row,col) != null) {
                        found = true;
                        break;
                    }
                    col += 1;
                }
                if (found) break;
                col = 0;
                row += 1;
            }
            if (!found) {
                // no place left to put it, so skip it
                skipped.add(v.get(i2));
                continue;
            }
            
            ImageItem ii = (ImageItem)v.get(i2);
            r.setImageItemAt(ii, row, col);
            gr.addChild(ii);
            // it is part of a group and translate is applied to a single item
            
            int imageWidth = (int) ii.getImageBounds().getWidth();
            int imageHeight = (int) ii.getImageBounds().getHeight();
            if (((double) imageWidth / imageHeight) >=
                    photomesa.getAspectRatio()) {
                ii.editor().getTransformGroup().setScale((double) w / imageWidth);
            } else {
                ii.editor().getTransformGroup().setScale((double) h / imageHeight);
            }
                
            ii.editor().getTransformGroup().position(new Point2D.Double(0.5, 0.5),
                    new Point2D.Double(0.5, 0.5), 
                        new ZBounds(r.gw * (r.xoffset + col),
                        r.gh * (r.yoffset + row), r.gw, r.gh), 
                        0, photomesa.getDrawingSurface());
            
            // up the row
            col += 1;
            if (col >= nw) {
                row += 1;
                col = 0;
            }
        }
        
        // need to center large rows and columns on the center
        // the row centers are the sum of the centerXes divided by the number
        // of boxes on that row, the column is the sum of the center y's
        // divided by the number of boxes in that column
        // boxes in grid that are empty have no contribution
        int rowBoxes[] = new int[nrows];  // number of display boxes in a row
        int colBoxes[] = new int[nw];  // number of display boxes in a column
        int rowSum[] = new int[nrows];  // sum of centers
        int colSum[] = new int[nw];
        for (int t = 0; t < nrows; t++) {
            for (int tt = 0; tt < nw; tt++) {
                ImageItem item = r.getImageItemAt(t,tt);
                if (item != null) {
                    rowBoxes[t]++;
                    colBoxes[tt]++;
                    ZBounds b = item.getGlobalBounds();
                    rowSum[t] += b.getCenterX();
                    colSum[tt] += b.getCenterY();
                }
            }
        }
        for (int t = 0; t < nrows; t++) {
            if (rowBoxes[t] > 0) rowSum[t] /= rowBoxes[t];
            else rowSum[t] = 0;
        }
        for (int tt = 0; tt < nw; tt++) {
            if (colBoxes[tt] > 0) colSum[tt] /= colBoxes[tt];
            else colSum[tt] = 0;
        }
        
        for (int t = 0; t < nrows; t++) {
            for (int tt = 0; tt < nw; tt++) {
                ImageItem item = r.getImageItemAt(t,tt);
                if (item != null) {

                    double mscalex = 1 - 0.5*photomesa.getGroupPadding();
                    if (rowBoxes[t] > 1)
                        mscalex = (rowBoxes[t] - photomesa.getGroupPadding())
                        /rowBoxes[t];
                    
                    double mscaley = 1 - 0.5*photomesa.getGroupPadding();
                    if (colBoxes[tt] > 1)
                        mscaley = (colBoxes[tt] - photomesa.getGroupPadding())
                        /colBoxes[tt];
                    double scale = java.lang.Math.min(mscalex,mscaley);
                    item.scale = scale;
                    
                    ZBounds b = item.getGlobalBounds();
                    AffineTransform tr = new AffineTransform();
                    tr.translate((1-mscalex)*(rowSum[t]-b.getCenterX()), 
                            (1-mscaley)*(colSum[tt]-b.getCenterY()));
                    tr.translate(b.getCenterX(), b.getCenterY());  
                        // the scale point
                    tr.scale(scale, scale);
                    tr.translate(-b.getCenterX(), -b.getCenterY());

                    item.editor().getTransformGroup().preConcatenate(tr);
                }
            }
        }
        
        for (i = v.iterator();i.hasNext();) {
            ImageItem ii = (ImageItem) i.next();
            if (skipped.contains(ii)) {
                ii.setOriginalBounds(null);
                continue;
            }
            // Items that were placed get fresh bounds and a thumbnail rebuilt at a level
            // updateThumb chooses.
            ii.setOriginalBounds(ii.getGlobalBounds());  // now refresh
            ii.thumbLevel = -1;  // will set in updateThumb
	    ii.updateThumb(true);
        }
    }

    /**
     * Whether and how to recalculate the layout in response to a change in the data.
     */
    void relayoutRegion(Region r) {
        relayoutRegion(r, false);
    }
    
    /**
     * Whether and how to recalculate the layout in response to a change in the data.
     * @param r The region which needs to be redone.
     * @param relayoutOverfull If true, relayout the region even when it has more items than fit
     *
     */
    void relayoutRegion(Region r, boolean relayoutOverfull) {
        
        switch (photomesa.getLayoutType()) {
        case ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP:
        case ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP:
        case ZalteVanImpl.LAYOUT_BY_COLUMN:

            int wd, ht;
            wd = r.numCols;
            ht = r.numRows;
            // Capacity is numCols*numRows. For example, a 4x3 grid holds 12 items, so a 13th sets
            // the more-elements flag. The region is re-laid out then only when relayoutOverfull is
            // true.
            if (r.getImageItems().size() > wd * ht) {
                if (relayoutOverfull) relayoutImagesInRectangle(r);
                r.setMoreElements(true);
			} else {
                relayoutImagesInRectangle(r);
                r.setMoreElements(false);
			}
            break;
        case ZalteVanImpl.LAYOUT_BY_RECTANGULAR_BUBBLEMAP:
            // Bubble capacity is the item count stored by the last bubble layout, not the grid
            // size.
            if (r.getImageItems().size() > r.maxNumImages) {
                if (relayoutOverfull) relayoutImagesInBubble(r);
                r.setMoreElements(true);
			} else {
                relayoutImagesInBubble(r);
                r.setMoreElements(false);
			}
            break;
        // Layout types without an in-place relayout redo the whole display.
        default: relayout();
        }
    }
    
}
