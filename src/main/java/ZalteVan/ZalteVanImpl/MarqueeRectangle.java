package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.component.ZRectangle;
import edu.umd.cs.jazz.util.ZRenderContext;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Rectangle that draws a dashed outline only while a selection is in progress, with a pen width
 * that stays fixed on screen.
 */
class MarqueeRectangle extends ZRectangle {

  /**
   * The dash array is reused, and its values are recomputed on each render.
   */
  float [] dash = new float[2];
  boolean drawing = false;

  /**
   * Default constructor. Creates a marquee rectangle with an absolute pen width.
   */
  public MarqueeRectangle() {
    penWidth = 2;
    // With an absolute pen width, the 2-unit width is kept on screen at any magnification.
    absPenWidth = true;
  }

  public void setDrawing() { drawing = true; }
  
  public void unsetDrawing() {
    drawing = false;
    // The repaint removes the outline once drawing stops.
    repaint();
  }
  
  /**
   * Draws the rectangle as a dashed outline while a selection is in progress.
   */
  public void render(ZRenderContext renderContext) {
    if(drawing) {
      Graphics2D g2 = renderContext.getGraphics2D();
      // The pen width is converted into local units. At magnification 4, a width of 2 becomes 0.5
      // local units.
      double localPenWidth = penWidth / renderContext.getCompositeMagnification();
      
      AffineTransform savedAt = g2.getTransform();
      
      AffineTransform StrokeAt = getStrokeTransformForAbsPenWidth(localPenWidth);
      double StrokeScale = StrokeAt.getScaleX();
      // With a non-positive stroke scale, no valid stroke width can be derived, so the bounds are
      // filled instead. It returns before g2's transform is changed, so nothing needs restoring.
      if (StrokeScale<=0) {
        // fill the bounds instead of stroking
        g2.setPaint(penPaint);
        g2.fill(getBoundsReference());
        return;
      }
      // Otherwise actually stroke the rectangle.
      double absPenWidth = localPenWidth * (1.0d/StrokeScale);
      // Dashes and gaps are each twice the pen width. For example, a width of 2 gives a 4-on,
      // 4-off pattern.
      dash[0] = (float) (2*absPenWidth);
      dash[1] = dash[0];
      g2.transform(StrokeAt);
      g2.setStroke(new BasicStroke((float)absPenWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dash, 0));
      
      g2.setPaint(penPaint);
      g2.draw(getShape());
      
      // Restores the transform saved before the stroke transform was applied, so later rendering
      // is not affected.
      g2.setTransform(savedAt);
    }    
  }
}
