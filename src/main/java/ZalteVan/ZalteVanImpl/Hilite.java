package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZNode;
import edu.umd.cs.jazz.ZVisualLeaf;
import edu.umd.cs.jazz.component.ZRectangle;
import edu.umd.cs.jazz.util.ZBounds;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Focusing mechanism code
 * - Using the location of the mouse, determine which images in which regions are selected (highlighted)
 * - selection grows larger as zoom level decreases
 * - selection will range from a single image to a whole region
 *
 * Focus up and down change the way the displayed focus or selection walks up and down the layers of image
 * selection based upon mouse position.
 *
 */
 
public class Hilite {

    ZalteVanImpl photomesa;

    //
    // Focusing Constants
    //
    // HILITE_PEN_COLOR really sets the color of the outline of the focus-rectangle
    static final Color HILITE_PEN_COLOR = new Color(208,118,6);  // orange (dark orange)

    // HILITE_FILL_COLOR sets the color of the fill inside the focus-rectangle
    static final Color HILITE_FILL_COLOR = new Color(208,118,6);  // orange  (dark orange)

    // HILITE_PEN_WIDTH sets the width of the outline of the focus-rectangle
    static final int HILITE_PEN_WIDTH = 5; // (pixels)
    /**
     * DELAY_TIME is how long the hilite stays fully visible after the last startDelayedFade.
     * HILITE_FADE_TIME is the length of the fade that follows.
     */
    static final int DELAY_TIME = 2000;  // 2 secs.(in millisecs)
    static final int HILITE_FADE_TIME = 500;  // 0.5 secs. (in millisecs)
    /**
     * If at most this many of the smallest thumbnails fit across the view's larger dimension, and
     * thumbnails are over 100 pixels wide on screen, calculateRadius returns 0.
     */
    static final int SINGLE_FOCUS_CUTOFF = 9;
    //
    // End of focusing constants
    //

    static Color penColor;
    static Color fillColor;
    Color color = HILITE_FILL_COLOR;

    /** Rectangles indicating the hilited region */
    ZRectangle hiliteRect1;
    ZRectangle hiliteRect2;
    ZRectangle hiliteRect3;
    ZRectangle hiliteRect4;
    ZRectangle hiliteRect1a;
    ZRectangle hiliteRect1b;
    ZRectangle hiliteRect2a;
    ZRectangle hiliteRect2b;
    ZRectangle hiliteRect3a;
    ZRectangle hiliteRect3b;
    ZRectangle hiliteRect4a;
    ZRectangle hiliteRect4b;

    /**
     * Holds only the leaf added in the constructor. Fading sets the alpha of each node's fade
     * group.
     */
    Vector fadeNodes = new Vector();   // vector of all possible hilite rects

    boolean isHiliteOn = false;

    // Fade Methods
    //
    Timer fadeTimer = null;
    ActionListener fadeTask = null;

    boolean isFadingHilite = false;
    long fadeStartTime;

    // Hilite Functions
    //
    boolean active = true;

    /**
     * Stays true until an area is computed. While true, getBounds returns null and
     * startDelayedFade does nothing.
     */
    boolean emptyBounds = true;
    boolean onSingleImage = false;
    ImageItem lastSingleFocusedImageItem = null;

    /**
     * Added to the computed radius and layer. calculateBounds may pull it back so that steps past
     * either limit do not build up.
     */
    int stepDelta = 0;    // Used to focus up or down from "standard" focus determination

    private ZBounds bounds = new ZBounds();

    /**
     * Constructor - create a new Hilite with various rectangles and place it in the
     * hilite layer.
     */
    public Hilite(ZalteVanImpl photomesa) {
        this.photomesa = photomesa;

        // These colors are static, so every new Hilite resets them for all instances.
        penColor = HILITE_PEN_COLOR;
        fillColor = HILITE_FILL_COLOR;
        color = fillColor;

        hiliteRect1 = new ZRectangle();
        // The pen is unused. Outlines and corners are all filled rectangles, so only the fill
        // color shows.
        hiliteRect1.setPenPaint(null);
        hiliteRect1.setFillPaint(color);

        hiliteRect2 = new ZRectangle();
        hiliteRect2.setPenPaint(null);
        hiliteRect2.setFillPaint(color);

        hiliteRect3 = new ZRectangle();
        hiliteRect3.setPenPaint(null);
        hiliteRect3.setFillPaint(color);

        hiliteRect4 = new ZRectangle();
        hiliteRect4.setPenPaint(null);
        hiliteRect4.setFillPaint(color);

        hiliteRect1a = new ZRectangle();
        hiliteRect1a.setPenPaint(null);
        hiliteRect1a.setFillPaint(color);

        hiliteRect1b = new ZRectangle();
        hiliteRect1b.setPenPaint(null);
        hiliteRect1b.setFillPaint(color);

        hiliteRect2a = new ZRectangle();
        hiliteRect2a.setPenPaint(null);
        hiliteRect2a.setFillPaint(color);

        hiliteRect2b = new ZRectangle();
        hiliteRect2b.setPenPaint(null);
        hiliteRect2b.setFillPaint(color);


        hiliteRect3a = new ZRectangle();
        hiliteRect3a.setPenPaint(null);
        hiliteRect3a.setFillPaint(color);

        hiliteRect3b = new ZRectangle();
        hiliteRect3b.setPenPaint(null);
        hiliteRect3b.setFillPaint(color);


        hiliteRect4a = new ZRectangle();
        hiliteRect4a.setPenPaint(null);
        hiliteRect4a.setFillPaint(color);

        hiliteRect4b = new ZRectangle();
        hiliteRect4b.setPenPaint(null);
        hiliteRect4b.setFillPaint(color);


        ZVisualLeaf hilite = new ZVisualLeaf();
        hilite.addVisualComponent(hiliteRect1);
        hilite.addVisualComponent(hiliteRect2);
        hilite.addVisualComponent(hiliteRect3);
        hilite.addVisualComponent(hiliteRect4);
        hilite.addVisualComponent(hiliteRect1a);
        hilite.addVisualComponent(hiliteRect1b);
        hilite.addVisualComponent(hiliteRect2a);
        hilite.addVisualComponent(hiliteRect2b);
        hilite.addVisualComponent(hiliteRect3a);
        hilite.addVisualComponent(hiliteRect3b);
        hilite.addVisualComponent(hiliteRect4a);
        hilite.addVisualComponent(hiliteRect4b);
        // Not findable or pickable, so picks and finds pass through to the images beneath.
        hilite.setFindable(false);
        hilite.setPickable(false);
        photomesa.getHiliteLayer().addChild(hilite);

        fadeNodes.add(hilite);
    }  // end method Hilite


    /**
     *  For setting the fill color of the focus-rectangle
    */
    public void setColor(Color color) {

        this.color = color;
        // A null color is stored, but the rectangles keep their old fill. setBounds then hides the
        // hilite instead of laying it out; a color set again lays out the stored bounds.
        if (color != null) {
            hiliteRect1.setFillPaint(color);
            hiliteRect2.setFillPaint(color);
            hiliteRect3.setFillPaint(color);
            hiliteRect4.setFillPaint(color);
            hiliteRect1a.setFillPaint(color);
            hiliteRect1b.setFillPaint(color);
            hiliteRect2a.setFillPaint(color);
            hiliteRect2b.setFillPaint(color);
            hiliteRect3a.setFillPaint(color);
            hiliteRect3b.setFillPaint(color);
            hiliteRect4a.setFillPaint(color);
            hiliteRect4b.setFillPaint(color);
            // a null color recorded the bounds without laying them out, so lay them out again
            ZBounds area = new ZBounds(bounds);
            bounds.setRect(new ZBounds());
            setBounds(area);
        }
    }

    /**
     * Sets the bounds of the hilite and lays out the outline rectangles and the
     * thicker corner rectangles around them.  With no color set the hilite is hidden.
     *
    **/
  void setBounds(ZBounds newBounds) {
    // Null only marks the area empty. The rectangles keep their previous geometry, and visibility
    // is left to the fade code.
    if(newBounds == null) {
      emptyBounds = true;
      return;
    }
    // With no color every fade group is made transparent, and the bounds are recorded without
    // laying out any rectangle.
    if (color == null) {
      for (Enumeration e = fadeNodes.elements(); e.hasMoreElements();) {
        ZNode n = (ZNode)e.nextElement();
        if (n.editor().getFadeGroup().getAlpha() != 0)
          n.editor().getFadeGroup().setAlpha(0);
      }

        bounds.setRect(newBounds);
      return;
    }
    // Layout depends on the camera magnification too, but it is redone only when the bounds differ
    // from those stored last.
    if(!bounds.equals(newBounds)) {

      double bX = newBounds.getX();
      double bY = newBounds.getY();
      double bW = newBounds.getWidth();
      double bH = newBounds.getHeight();

      bounds.setRect(bX, bY, bW, bH);

      // Corner arm length is 40% of the width, capped at half the smallest thumbnail width and
      // truncated. If THUMB_WIDTHS[0] were 100, a 200-wide box would give min(80, 50) = 50.
      int cSide = (int)Math.min(bW * 0.4, ZalteVanImpl.THUMB_WIDTHS[0] * .5);
      // The vertical arm is 40% of the height, capped at cSide divided by the aspect ratio. For
      // example, cSide 50 with ratio 1.25 caps it at 40.
      int cTall = (int)Math.min(bH * 0.4, cSide / photomesa.getAspectRatio());

      // Dividing by magnification keeps the outline 2 screen pixels and the corners
      // HILITE_PEN_WIDTH pixels at any zoom. At magnification 0.5, NS is 4 global units.
      double NS = 2.0 / photomesa.getCamera().getMagnification();
      double EW = HILITE_PEN_WIDTH / photomesa.getCamera().getMagnification();
      // Half the corner thickness. It centers each corner bar on the box edge, so the bar sticks
      // out by EWO.
      double EWO = EW / 2.0d;

      // Draw the regular rectangles
      // Draw Top/Bottom
      hiliteRect1.setRect(bX, bY, bW, NS);
      // The bottom and right bars start NS/2 inside the far edge so they straddle it. The top and
      // left bars lie fully inside.
      hiliteRect4.setRect(bX, bY + bH - NS/2.0d, bW, NS);

      // Draw left/right
      hiliteRect2.setRect(bX, bY, NS, bH);
      hiliteRect3.setRect(bX + bW - NS/2.0d, bY, NS, bH);

      // Draw the extra `corner' rectangles
      // Top Left
      hiliteRect1a.setRect(bX - EWO, bY - EWO, EW, cTall);
      hiliteRect1b.setRect(bX - EWO, bY - EWO, cSide, EW);

      // Top Right
      hiliteRect2a.setRect(bX + bW - cSide + EWO, bY - EWO, cSide, EW);
      hiliteRect2b.setRect(bX + bW - EWO, bY - EWO, EW, cTall);

      // Bottom Right
      hiliteRect3a.setRect(bX + bW - EWO, bY + bH - cTall + EWO, EW, cTall);
      hiliteRect3b.setRect(bX + bW - cSide + EWO, bY + bH - EWO, cSide, EW);

      // Bottom Left
      hiliteRect4a.setRect(bX - EWO, bY + bH - EWO, cSide, EW);
      hiliteRect4b.setRect(bX - EWO, bY + bH - cTall + EWO, EW, cTall);
    }
  }

  /**
   * Returns the stored ZBounds itself. A caller changing it alters the state that setBounds
   * compares against.
   */
  ZBounds getBounds() {
    if (emptyBounds)
      return null;
    else
      return bounds;
  }

    //
    // Fade methods
    //


    public void setActive(boolean active) {
        if (active) {
          this.active = true;
        } else {
          // if the user turns hiliting off, then stop any fading
          stopFade();
          // Cleared only after stopFade, because stepFade returns early when inactive and would
          // leave the hilite visible.
          this.active = false;
        }
    }

  /**
   *
   * Show the hilite and start fading it out after a delay.
   *
   **/
  public void  startDelayedFade() {
    // bail out if hiliting not turned on or hilite is empty
    if (!active)
      return;
    if (emptyBounds)
      return;

    // Opacity is restored and labels updated on the off-to-on transition, and a running fade is
    // cancelled. Calls made while the hilite is shown in full just restart the timer.
    if (!isHiliteOn || isFadingHilite) {
      isHiliteOn = true;
      isFadingHilite = false;
      // set the fade group back to able to be seen
      for (Enumeration e = fadeNodes.elements(); e.hasMoreElements();) {
        ZNode n = (ZNode)e.nextElement();
        n.editor().getFadeGroup().setAlpha(1.0);
      }

      // update any possible labels
      photomesa.updateLabels();
    }

    // if there is already a fadeTimer going
    // stop it
    if (fadeTimer != null) {
      // Restarting the single-shot timer keeps the hilite fully visible for another DELAY_TIME
      // after each call.
      fadeTimer.stop();
    }

    // Setup and Start FadeTimer
    fadeTask = new ActionListener() {
      public void actionPerformed(ActionEvent timerAction) {
        // Cleared first so a later stopFade does not act on a timer that has already fired.
        fadeTimer = null;
        startFade();
      }
    };
    fadeTimer = new Timer(DELAY_TIME, fadeTask);
    fadeTimer.setRepeats(false);
    fadeTimer.start();
  }    // end method startDelayedFade

    /**
     * Records the time that stepFade measures elapsed time against, then applies the first step at
     * once.
     */
    public void startFade() {
      isFadingHilite = true;
      fadeStartTime = System.currentTimeMillis();
      stepFade();
    }  // end method startFade


    /**
     * public method to stop the fade in the middle (generally because the
     * hilite is being reshown or hidden
    **/
  public void stopFade() {
    isFadingHilite = false;
    // if there is a timer going, then stop it right away
    if (fadeTimer != null) {
      fadeTimer.stop();
      fadeTimer = null;
    }
    stepFade();   // complete the last step of the fade, i.e. to 0
  }   // end method stopFade

  /**
   * "step" the fade.  Reschedules itself about every 20 msec until the fade is complete.
   */
  private void stepFade() {
      boolean completed = false;

      // don't continue fading if active is false
      if (!active) return;

    if (isFadingHilite) {
      // fraction of the fade time elapsed so far
      double alpha = ((double)System.currentTimeMillis() - fadeStartTime) / ((double)HILITE_FADE_TIME);

      // Here alpha is the elapsed fraction and the opacity is 1 - alpha. For example, 250 ms into
      // a 500 ms fade gives opacity 0.5. Past 500 ms the fade completes and the hilite is hidden.
      if (alpha <= 1.0) {
        for (Enumeration e = fadeNodes.elements(); e.hasMoreElements();) {
          ZNode n = (ZNode)e.nextElement();
          n.editor().getFadeGroup().setAlpha((1 - alpha));
        }

        try {
          // Sleeps on the calling thread, which is the event thread when the Swing timer drives
          // it, then queues the next step. Steps are therefore at least 20 ms apart.
          Thread.sleep(20);
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              // a fade cancelled by startDelayedFade takes no further step
              if (isFadingHilite) stepFade();
            }
          });
        } catch (InterruptedException ie) {
          // An interrupt ends the fade, and the block below hides the hilite at once.
          isFadingHilite = false;
        }
      } else {
        completed = true;
      }
    }

    // This also runs when no fade is in progress, which is how stopFade hides the hilite
    // immediately.
    if (!isFadingHilite || completed) {
      isHiliteOn = false;       // let anything interested know

      // hide the fade group
      for (Enumeration e = fadeNodes.elements(); e.hasMoreElements();) {
        ZNode n = (ZNode)e.nextElement();
        n.editor().getFadeGroup().setAlpha(0.0);
      }
    }
  }    // end method stepFade

    boolean onSingleImage() {
        return onSingleImage;
    }

  /**
   * Compute the screen-based bounds.
   */
   private ZBounds computeScreenBasedBounds(ZBounds localBounds, Point2D pos, ImageItem item) {
     // calculate screen-based sizes
     double globalWidth = 0.0;
     double globalHeight = 0.0;
     int jump = 0;   //e.g. 1 to jump directly to large layer, -1 to jump directly to medium
     boolean screenShowable = false;

     // With no item, globalWidth stays 0, jump stays 0 and screenShowable stays false. Only the
     // fixed fractions chosen by stepDelta then apply.
     if (item != null) {
       // test if item is the entire screen or not
       //
       ZBounds pBounds = item.getOriginalBounds();
       if (pBounds == null) return null;   // just in case
       double originalWidth = pBounds.getWidth();

       Image im = item.getImage();
       if (im == null) return null;   // just in case
       double imSize = (double)im.getWidth(null);

       // width of the item on the screen if displayed at original size
       globalWidth = (photomesa.getCamera().getBoundsReference().getWidth() * originalWidth) / imSize;


       // height of the item on the screen if displayed at original size - maintaining aspect ratio
       globalHeight = globalWidth * localBounds.getHeight() / localBounds.getWidth();

       // fraction along horizontal axis representing how much the image fills the screen
       double fraction = globalWidth / localBounds.getWidth();

       // The fill bands map to jumps as follows: (0.1, 0.2] gives -2, (0.2, 0.3] gives -1, (0.3,
       // 0.4] gives 0, (0.4, 0.6] gives 1 and (0.6, 0.99] gives 2. Outside (0.1, 0.99], jump stays
       // 0 and screenShowable stays false.
       double minFill = .1;
       if ((minFill < fraction) && (fraction <= .99)) {
         // set jump up or jump down based upon the the fill fraction of the image item
         if ((minFill < fraction) && (fraction <= .2))
           jump = -2;
         else
           if ((.2 < fraction) && (fraction <= .3))
             jump = -1;
           else
             if ((.3 < fraction) && (fraction <= .4))
               jump = 0;
             else
               if ((.4 < fraction) && (fraction <= .6))
                 jump = 1;
               else
                 if ((.6< fraction) && (fraction <= .99))
                   jump = 2;
         screenShowable = true;
       } else {
         screenShowable = false;
       }  // end if

     } // end if item != null

     // calculate the jump
     int layer = jump + stepDelta;
     // layer is jump + stepDelta clamped to [-2, 2]. For example, jump 1 with stepDelta 3 gives 2.
     if(layer < -2) {       // don't allow more below level -2
         layer = -2;
     } else {
         if(layer > 2) {
           layer = 2;     //  don't allow more above level 2
         }
     }

     // fraction of the local bounds covered by the hilite in each direction
     double fraction = 0;
     double fractionsq = 0;
     // When layer equals jump, the box takes the item's on-screen size. Because globalHeight uses
     // the proportions of localBounds, fractionsq then equals fraction. Otherwise each layer uses
     // a fixed share from 0.15 to 0.75.
     switch(layer) {
       case -2:
            if(jump == -2) {  // if requesting image item size
                fraction = globalWidth / localBounds.getWidth();
                fractionsq = globalHeight / localBounds.getHeight();
            } else {          // or requesting l thumb size
                fraction = 1.0 * 0.15;
                fractionsq = 1.0 * 0.15;
            }
            break;
       case -1:
            if(jump == -1) {  // if requesting image item size
                fraction = globalWidth / localBounds.getWidth();
                fractionsq = globalHeight / localBounds.getHeight();
            } else {         // or requesting m thumb size
                fraction = 1.0 * 0.25;
                fractionsq = 1.0 * 0.25;
            }
            break;
       case 0:
            // jump 0 is also what an item outside the fill bands gets, so screenShowable tells the
            // two cases apart.
            if((jump == 0) && (screenShowable)) {   // if requesting image item size
                fraction = globalWidth / localBounds.getWidth();
                fractionsq = globalHeight / localBounds.getHeight();
            } else {         // or requesting s thumb size
                fraction = 1.0 * 0.33;
                fractionsq = 1.0 * 0.33;
            }
            break;
       case 1:
            if(jump == 1) {  // if requesting image item size
                fraction = globalWidth / localBounds.getWidth();
                fractionsq = globalHeight / localBounds.getHeight();
            } else {         // or selected or hover
                fraction = 1.0 * 0.5;
                fractionsq = 1.0 * 0.5;
            }
            break;
       case 2:
            if(jump == 2) {  // if requesting image item size
                fraction = globalWidth / localBounds.getWidth();
                fractionsq = globalHeight / localBounds.getHeight();
            } else {          // or entire screen
                fraction = 1.0 * 0.75;
                fractionsq = 1.0 * 0.75;
            }
            break;
       default:
         fraction = 1.0 * 0.33;
         fractionsq = 1.0 * 0.33;
     }

     // The box is centered on pos. For example, 1000x800 local bounds at layer 1 without a match
     // give a 500x400 box.
     return new ZBounds(pos.getX() - (fraction * localBounds.getWidth()) / 2.0 ,
                        pos.getY() - (fractionsq * localBounds.getHeight()) / 2.0 ,
         (fraction * localBounds.getWidth()),
                        (fractionsq * localBounds.getHeight()));
   }   // end method computeScreenBasedBounds


  /**
   * Calculate the radius - how far out to look from the pos
   */
  private int calculateRadius() {
      ZBounds viewBounds = photomesa.getCamera().getViewBounds();

      // Calculate the size to use for each potential image
      // this has to work for all layout types so we must assume
      // the lowest size in calculating the radius
      double thumbWidth = ZalteVanImpl.THUMB_WIDTHS[0];
      // Sizes assume the smallest thumbnail plus padding, so the counts are the most that could
      // fit in the view.
      double imageWidth = thumbWidth + (double)photomesa.getImagePadding();
      double imageHeight = (thumbWidth / photomesa.getAspectRatio()) + (double)photomesa.getImagePadding();

      // How many rows and columns of images can fit in the viewBounds
      double columnsToViewWindow = viewBounds.getWidth() / imageWidth;
      double rowsToViewWindow = viewBounds.getHeight() / imageHeight;

      double globalImageWidth = thumbWidth * photomesa.getCamera().getMagnification();

      int radius;

      int factor = 3;

      // Assign the radius to a third of the maximum of
      // the numbers of rows and columns that actually fit
      radius = (int)(Math.max(columnsToViewWindow, rowsToViewWindow)/factor);
      // For example, 30 columns and 20 rows give 30 / 3 = 10, halved to 5, which is an 11 by 11
      // block. With at most 9 fitting and thumbnails over 100 screen pixels wide, the radius is 0,
      // a single image.
      if(((int)Math.max(columnsToViewWindow, rowsToViewWindow) <= SINGLE_FOCUS_CUTOFF)  // if smallish number of thumbs on the screen
              && (globalImageWidth > 100.0)) {  // and you are zoomed in enough
          radius = 0;                 // get 1 at a time
      } else if(radius == 1) {
          radius = 1;
      } else {
          // Radius 1 is kept, 2 or 3 become 1, and 0 stays 0.
          radius = radius/2;
      }
      return radius;
  }


    /**
     * Calculate the new bounds of the hilited region
     *
     * Return null if no hilite area should be displayed
     */
    private ZBounds calculateBounds(Point2D pos, int radius) {
          Region currentRegion = photomesa.currentRegion;
          if(currentRegion == null) return null;

        // Construct a square the size of the radius centered at pos and gather
        // up all the images within that square

        // Adjust radius and pos by focus-up or -down value
        int qRadius = radius + stepDelta; // query radius
        if(qRadius < 0) {      // don't allow qRadius to drop below 0
            qRadius = 0;
        }

      // The query square is 2*qRadius+1 cells on a side. Once it spans every column and row, the
      // whole region is the answer. A 3 by 3 region is covered from qRadius 1.
      if (qRadius*2+1 >= currentRegion.numCols && qRadius*2+1 >= currentRegion.numRows) {
          // If even 2*qRadius-1 cells span both dimensions, stepDelta is pulled back one so
          // focusing up past the whole region does not build up.
          if(qRadius*2-1 >= Math.max(currentRegion.numCols, currentRegion.numRows)) { // if attempting spherical selctions outside the current display area
              --stepDelta;
          }

          // A region with a single image falls through to the per-cell path below.
          if(currentRegion.getImageItems().size() != 1) {   // if you have more images than one...
              // This tests radius, not qRadius. At radius 0, a pointer over a hires item selects
              // that item; otherwise the whole region is selected.
              if(radius == 0) {
                ImageItem selImageItem = null;
                for(int i = 0; i < currentRegion.getImageItems().size(); i++) {
                    ImageItem tempImageItem = (ImageItem)currentRegion.getImageItems().elementAt(i);
                    if(tempImageItem.getGlobalBounds().contains(pos)) {
                        selImageItem = tempImageItem;
                        break;
                    }
                }
                if(selImageItem != null && photomesa.hiresImageItems.contains(selImageItem)) {
                    return selImageItem.getGlobalBounds();
                }
                return currentRegion.getBounds();
              } else {
                   return currentRegion.getBounds();
              }
          }
      }

      // to make sure we don't fill the screen up take a snapshot of the view
      // bounds
      ZBounds viewBounds = photomesa.getCamera().getViewBounds();

      ZBounds newBounds = new ZBounds();

      // gridPt.x is the column and gridPt.y the row. getImageItemAt takes the row first.
      Point gridPt = currentRegion.getGridPt(pos);
      int intersectingItems = 0;
      ImageItem lastAddedItem = null;

      /**
       * Screen based layout focusing
       */

      if(photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_PICTURE) {    // screen based layout type
          if(gridPt == null) {
              return null;
          } else {
              return computeScreenBasedBounds(viewBounds, pos, null);
          }
      }

      /**
       * Grid-based layout focusing
       */
      if(gridPt == null) {      // gridPt is null when mouse is in an empty region of canvas
          onSingleImage = false;
          return currentRegion.getBounds();
      } else if((currentRegion.getImageItemAt(gridPt.y, gridPt.x) != null) &&  // otherwise, it could be in a partially filled panel
              !viewBounds.intersects(currentRegion.getImageItemAt(gridPt.y, gridPt.x).getGlobalBounds())) {  // when mouse is in an empty rect of the region drawn half or more off screen
              onSingleImage = false;
              return null;
      }

      // Cells that throw, such as an empty cell whose null item fails on getGlobalBounds, are
      // skipped. They are neither counted nor added.
      for (int col = gridPt.x - qRadius; col <= gridPt.x + qRadius; col++) {
           for (int row = gridPt.y - qRadius; row <= gridPt.y + qRadius; row++) {
               try {
                   ImageItem im = currentRegion.getImageItemAt(row, col);
                   newBounds.add(im.getGlobalBounds());
                   lastAddedItem = im;
                   intersectingItems++;
               }
               catch (Exception e) {
               }
           }
       }


      // This is decided before the hires check below, so onSingleImage is also set on that path.
      if(intersectingItems == 1) { // special work if we are only selecting a single image
          onSingleImage = true;
          lastSingleFocusedImageItem = lastAddedItem;
      } else {
          onSingleImage = false;
      }

      // Empty when no cell in the square held an item.
      if (newBounds.isEmpty()) {
          return null;
      }

      ImageItem imageItemAtPos = null;
      try {
        imageItemAtPos = currentRegion.getImageItemAt(gridPt.y, gridPt.x);
      } catch (Exception e) {
        imageItemAtPos = null;
      }

      // At radius 0 over the hires item, the box is sized from how large that image is on screen.
      // A pointer outside its bounds, for example in the padding, gets no hilite.
      if ((radius == 0) && (imageItemAtPos != null) && (photomesa.getHiresImageItem() == imageItemAtPos)) {
        if (imageItemAtPos.getGlobalBounds().contains(pos))
          return computeScreenBasedBounds(viewBounds, pos, imageItemAtPos);
        else
          return null;
      }

      // expand newBounds to include some padding
      int e = photomesa.getImagePadding()/4;

      // The margin is the image padding integer-divided by 4, so padding 10 gives 2 units per
      // side. A single image gets no margin.
      if(onSingleImage) {   // no padding around a single image
          e = 0;
      }

      ZBounds paddedBounds = new ZBounds(newBounds.getX()-e, newBounds.getY()-e, newBounds.getWidth()+2*e, newBounds.getHeight()+2*e);

      // Holds radius + stepDelta at 0 or above, so extra focus-down steps do not accumulate and
      // one step up takes effect at once.
      if(radius + stepDelta < 0) {
          stepDelta = -radius;
      }
      return paddedBounds;
    }   // end method calculateBounds


    /**
     * Compute the hilited region given a center location.
     *
     * Based upon location find the ImageItem, the Region containing that ImageItem
     * and draw a ZBounds that highlights some number of surrounding ImageItems.
     */
    void computeHiliteArea(Point2D pos) {

        // Get the current region
        Region currentRegion = photomesa.currentRegion;
        // No region, or a region without a group, hides the hilite immediately.
        if (currentRegion == null) {
          emptyBounds = true;
          onSingleImage = false;
            stopFade();
            return;
        }

        if (currentRegion.getGroup() == null) {
          emptyBounds = true;
          onSingleImage = false;
            stopFade();
            return;
        }

        int radius = 0;
        if(photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_BY_COLUMN) {  // if lens layout, don't do anything clever just highlight the displayed image
            radius = 0;
        } else {
            radius = this.calculateRadius();
        }

        ZBounds viewBounds = this.photomesa.getCamera().getViewBounds();
        ZBounds newBounds = calculateBounds(pos, radius);

        // make sure the radius hasn't blown up too big.
        if(radius != 0 && newBounds != null && ((newBounds.getWidth() >= (0.95 * viewBounds.getWidth())) || (newBounds.getHeight() >= (0.95 * viewBounds.getHeight())))) {
            // Retried once only. The second result is used even if it still spans 95% or more of
            // the view; for example, 960 of a 1000-wide view triggers the retry.
            radius = radius - 1;
            newBounds = calculateBounds(pos, radius);
        }


        if (newBounds == null) {
          emptyBounds = true;
          onSingleImage = false;
          stopFade();  // stop fade right away
        } else {
          // Cleared before setBounds, which only ever sets emptyBounds on null, so getBounds and
          // startDelayedFade see the new area.
          emptyBounds = false;
          // Set the Bounds to draw right away
          setBounds(newBounds);
        }
    }


    /**
     * Increase the radius within which currently focussed images are considered to be selected
     */
    void focusStepUp(Point2D pos) {
      // stepDelta changes first because calculateBounds reads it and may pull it back.
      // startDelayedFade then shows the new area and restarts the delay.
      this.stepDelta++;
      computeHiliteArea(pos);
      startDelayedFade();
    }

    void focusStepDown(Point2D pos) {
        this.stepDelta--;
        computeHiliteArea(pos);
        startDelayedFade();
    }

    void focusNormal() {
        // Only resets the offset. The area changes on the next computeHiliteArea.
        this.stepDelta = 0;
    }


    public boolean focusChanged() {
        if(this.stepDelta == 0) {
            return false;
        } else {
            return true;
        }
    }


}     // end class Hilite
