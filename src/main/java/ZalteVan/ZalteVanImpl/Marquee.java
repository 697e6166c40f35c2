/*
 * Draws a rubber-band selection rectangle on the top layer and, while it is dragged, selects each
 * image in every region whose global bounds intersect it. Calls run beginSelection, then
 * updateSelection any number of times, then endSelection, which stops the dashed drawing but
 * leaves the node in the layer.
 */
package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZVisualLeaf;
import edu.umd.cs.jazz.util.ZBounds;

import java.awt.Color;
import java.util.Iterator;

public class Marquee extends ZVisualLeaf {
  static final Color MARQUEE_PEN_COLOR = Color.black;
  
  ZalteVanImpl photomesa;
  MarqueeRectangle marqueeRect;
  
  public Marquee(ZalteVanImpl photomesa) {
    this.photomesa = photomesa;
    marqueeRect = new MarqueeRectangle();
    marqueeRect.setPenPaint(MARQUEE_PEN_COLOR);
    marqueeRect.setFillPaint(null);
    setVisualComponent(marqueeRect);
    // Picking and finding skip the marquee, so it never competes with the images beneath it.
    setFindable(false);
    setPickable(false);
    photomesa.getTopLayer().addChild(this);
  }
  
  void beginSelection() {
    // Re-adds the node only if something removed it since construction, avoiding a duplicate
    // child.
    if(photomesa.getTopLayer().indexOf(this) < 0)
      photomesa.getTopLayer().addChild(this);
    marqueeRect.setDrawing();
    // Empty bounds keep the previous marquee from flashing before the first update.
    marqueeRect.setRect(new ZBounds());
  }
  
  // bounds are in Global Coordinates
  void updateSelection(ZBounds bounds) {
    marqueeRect.setRect(bounds);
    for(Iterator iter = photomesa.getRegions().iterator(); iter.hasNext(); ) {
      Region region = (Region)iter.next();
      for(Iterator iter2 = region.getImageItems().iterator(); iter2.hasNext(); ) {
        ImageItem image = (ImageItem)iter2.next();
        // Selection is recomputed for every image on each update, so images the shrinking
        // rectangle leaves become deselected.
        if(bounds.intersects(image.getGlobalBounds()) == true)
          image.setSelected(true);
        else
          image.setSelected(false);
      }
    }
  }
  
  void endSelection() {
    marqueeRect.unsetDrawing();
  }
}
