package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZCamera;
import edu.umd.cs.jazz.ZDrawingSurface;
import edu.umd.cs.jazz.ZTransformGroup;
import edu.umd.cs.jazz.util.ZBounds;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * Handles the actual zooming.
 */
public class Zoom {

	/**
	 * An msecs of -1 means the duration is worked out from the distance travelled.
	 */
	public static void center(ZalteVanImpl ph, Rectangle2D bounds) {
		Zoom.center(ph, bounds, true, true, -1);
	}

	public static void center(ZalteVanImpl ph, Rectangle2D bounds, Point2D viewPt) {
		Zoom.center(ph, bounds, true, true, -1, viewPt);
	}

	public static void center(ZalteVanImpl ph, Rectangle2D bounds, boolean updateThumbs) {
		Zoom.center(ph, bounds, updateThumbs, true);
	}

	public static void center(ZalteVanImpl ph, Rectangle2D bounds, boolean updateThumbs, boolean addToHistory) {
		Zoom.center(ph, bounds, updateThumbs, addToHistory, -1);
	}

	/**
	 * @param updateThumbs 
	 * If true, then after updating the camera bounds, call ph.updateThumbs(). 
	 * If false, you must call ph.updateThumbs() on your own at the end of this function.
	 * 
	 **/
	public static void center(ZalteVanImpl ph, Rectangle2D bounds, boolean updateThumbs, boolean addToHistory, int msecs) {
		Zoom.center(ph, bounds, updateThumbs, addToHistory, msecs, null);
	}

	public static void center(ZalteVanImpl ph, Rectangle2D bounds, boolean updateThumbs, boolean addToHistory, int msecs, Point2D viewPt) {
		Zoom.center(ph, bounds, updateThumbs, addToHistory, msecs, null, true);
	}

	public static void center(ZalteVanImpl ph, Rectangle2D bounds, boolean updateThumbs, boolean addToHistory, int msecs, Point2D viewPt, boolean animate) {
		// Zero width or height is rejected here because interruptableAnimate divides by both to
		// get the scale.
		if (bounds.getWidth() == 0 || bounds.getHeight() == 0) {
			return;
		}
		
		ZCamera camera = ph.getCamera();
		ZDrawingSurface surface = ph.getDrawingSurface();

		ZBounds newBounds = new ZBounds(bounds);
		
		/* Make sure there aren't any labels currently being displayed "on top". */
		ph.hideLabels();
		
		if (msecs < 0) {
			//animate based on distance, unless msecs is set
			msecs = (int) calculateAnimationTimeBasedOnDistance(ph, newBounds);
		}	

		// a negative duration means there is nothing to animate
		if (msecs < 0) {
			return;
		}

		//Change cursor
		Cursor prevCursor = ph.getCursor();
		// The wait cursor is restored on every path after this point.
		ph.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		//Do the actual animation
		ph.resetFPS();
		// If a mouse press interrupted the animation, or animate is false, this returns early. No
		// history entry is added, and thumbnails and labels are not updated.
		if (interruptableAnimate(ph, animate, camera, newBounds, msecs, surface) || !animate) {
			ph.setCursor(prevCursor);
			ph.showFPS();
			return;
		}
		
		if (addToHistory) {
			ph.historyAdd(newBounds);
		}
		ph.showFPS();
	
		//Change cursor back
		ph.setCursor(prevCursor);
		if (updateThumbs) {
			ph.updateThumbs();
		}

		//Update labels, unless a single image is being viewed
		if (!ph.viewSingleImage()) {
			ph.updateLabels();
		}
	}

	/**
	 * Do the actual animation in a interruptable fashion.
	 * 
	 * @param finishAtEnd
	 * 			  If true, then as a final step, change the ZCamera bounds to
	 *            be newBounds. 
	 * @param camera
	 * 			  Camera whose viewBounds are being changed by this method.
	 * @param newBounds
	 * 			  What the non-interrupted version would have the ZCamera bounds 
	 *            be 
	 * @param msecs
	 * 			  Length of time for the (non-interrupted) animation in
	 *            milliseconds
	 * @param surface
	 *            ZDrawingSurface containing the camera passed in.
	 * @return true if a mouse press interrupted the animation
	 */
	static boolean interruptableAnimate(ZalteVanImpl ph, boolean finishAtEnd, ZCamera camera, ZBounds newBounds, int msecs, ZDrawingSurface surface) {
		/*
		 * Calculate the transform that will take us between the old and new views.
		 */
		AffineTransform at = new AffineTransform();
		ZBounds refBounds = camera.getBoundsReference();

		// From these, we can calculate the scale we want to use.
		double xScale = refBounds.getWidth() / newBounds.getWidth();
		double yScale = refBounds.getHeight() / newBounds.getHeight();
		// The smaller scale makes all of newBounds fit. For example, a view of 800x600 and a
		// target of 400x100 give xScale 2 and yScale 6, so scale is 2.
		double scale = (xScale < yScale) ? (xScale) : (yScale);

		// This puts the centre of newBounds at the centre of the view. With view width 800, x 100,
		// width 400 and scale 2: 400 - 300*2 = -200, so x=300 maps to 300*2-200 = 400.
		double horizTrans = (0.5 * refBounds.getWidth()) + (-(newBounds.getX() + 0.5 * newBounds.getWidth()) * scale);
		double vertTrans = (0.5 * refBounds.getHeight()) + (-(newBounds.getY() + 0.5 * newBounds.getHeight()) * scale);
		at.translate(horizTrans, vertTrans);

		// The transform is going to zoom both X and Y the same, so this
		// transform should keep the aspect ratio of what we are looking at.
		at.scale(scale, scale);
		
		// initialize some arrays so they aren't dynamically created during
		// animation
		double oldMat[] = new double[6];
		double curMat[] = new double[6];
		double newMat[] = new double[6];
		camera.getMatrix(oldMat);
		at.getMatrix(newMat);

		ph.setAnimating(true);
		// animate from old view to new view
		boolean interrupted = false;
		
		if (msecs > 0) {
			// time/msecs
			double t = msecs / 30000.0;
			long mt = 0;
			long startTime = System.currentTimeMillis();
			
			while (true) {
				// Pending AWT events are pulled and dispatched by hand each frame, so other input
				// still runs during the loop. A mouse press ends the animation instead. It is
				// taken off the queue and never dispatched.
				EventQueue eventQ = Toolkit.getDefaultToolkit().getSystemEventQueue();
				boolean mouseTryingtoInterupt=false;
				while(eventQ.peekEvent() != null) {
					try {
						AWTEvent ne = eventQ.getNextEvent();
						if ((ne instanceof MouseEvent) && (ne.getID()==MouseEvent.MOUSE_PRESSED) ) {
							interrupted = true;
							mouseTryingtoInterupt = true;
							break;
						}
						Object source = ne.getSource();
						if (ne instanceof ActiveEvent) {
							((ActiveEvent)ne).dispatch();
						} else if (source instanceof Component) {
							((Component)source).dispatchEvent(ne);
						} else if (source instanceof MenuComponent) {
							((MenuComponent)source).dispatchEvent(ne);
						} else {
							System.err.println("unable to dispatch event: " + ne);
						}
					} catch (InterruptedException e) {}

				}

				if(mouseTryingtoInterupt) {
					break;
				}
				
				//No mouse press came in, so go on with the next frame.
				
				// currentMatrix = lerp(oldMatrix, newMatrix, t), element by element
				curMat[0] = lerp(t, oldMat[0], newMat[0]);
				curMat[1] = lerp(t, oldMat[1], newMat[1]);
				curMat[2] = lerp(t, oldMat[2], newMat[2]);
				curMat[3] = lerp(t, oldMat[3], newMat[3]);
				curMat[4] = lerp(t, oldMat[4], newMat[4]);
				curMat[5] = lerp(t, oldMat[5], newMat[5]);
				camera.setTransform(curMat[0], curMat[1], curMat[2], curMat[3], curMat[4], curMat[5]);

				// request a redraw
				surface.paintImmediately();

				// step to the next frame of the animation
				mt = System.currentTimeMillis() - startTime;

				double oldT = t;
				t = (double) mt / (double) msecs;
				// t never goes backwards, even if the clock does.
				if (t<oldT) t = oldT;

				// The loop breaks before drawing a frame with t >= 1. The exact target is applied
				// after the loop.
				if (mt  >= msecs) {
					break;
				}
			}
		}

		// The final transform is skipped here, so the camera stays on the last interpolated frame.
		if (!finishAtEnd) {
			ph.setAnimating(false);
			return interrupted;
		}
		
		// now make sure we're at the final transform
		if (!interrupted) {
			// After an interruption the camera stays wherever the last frame left it.
			camera.setTransform(newMat[0], newMat[1], newMat[2], newMat[3], newMat[4], newMat[5]);
		}

		ph.setAnimating(false);
		if (msecs > 0 && !interrupted) {
			surface.paintImmediately();
		}
		return interrupted;
	}
	
	/**
	 * t=0 gives min and t=1 gives max. Values outside 0..1 extrapolate.
	 */
	static double lerp(double t, double min, double max) {
		return min + t * (max - min);
	}

	static ZBounds lerp(double t, ZBounds min, ZBounds max) {
		ZBounds newBnd = new ZBounds();
		newBnd.setRect(
			lerp(t, min.getX(), max.getX()),
			lerp(t, min.getY(), max.getY()),
			lerp(t, min.getWidth(), max.getWidth()),
			lerp(t, min.getHeight(), max.getHeight()));
		return newBnd;
	}
	
	/**
	 * Moves each image of the region from its small bounds to its original bounds over 1000 ms. A
	 * mouse press sets ph.interrupted and returns at once, leaving the items part way.
	 */
	static void zoomInAnimate(ZalteVanImpl ph, Region r) {
		ZDrawingSurface surface = ph.getDrawingSurface();
		int msecs = 1000;
		boolean firstTime = false;
		
		//First, unlabel the region
		r.hideRepresentativeImage();
		
		if (msecs > 0) {
			// time/msecs
			double t = msecs / 30000.0;
			long mt = 0;
			long startTime = System.currentTimeMillis();
			while (true) {
				EventQueue eventQ = Toolkit.getDefaultToolkit().getSystemEventQueue();
				while(eventQ.peekEvent() != null) {
					try {
						AWTEvent ne = eventQ.getNextEvent();
						if ((ne instanceof MouseEvent) && (ne.getID()==MouseEvent.MOUSE_PRESSED) ) {
							ph.interrupted = true;
							break;
						}
						Object source = ne.getSource();
						if (ne instanceof ActiveEvent) {
							((ActiveEvent)ne).dispatch();
						} else if (source instanceof Component) {
							((Component)source).dispatchEvent(ne);
						} else if (source instanceof MenuComponent) {
							((MenuComponent)source).dispatchEvent(ne);
						} else {
							System.err.println("unable to dispatch event: " + ne);
						}
					} catch (InterruptedException e) {}

				}

				if(ph.interrupted) {
					return;
				}
				
				Iterator it = r.imageItems.iterator();
				while (it.hasNext()) {
					ImageItem item = (ImageItem) it.next();
					
					//Calculate where we need to be at this moment
					ZBounds newStartBounds = new ZBounds();
					// Small bounds are relative to the region, so the region's origin is added.
					newStartBounds.setRect(
						item.getSmallBounds().getX() + r.getBounds().getX(),
						item.getSmallBounds().getY() + r.getBounds().getY(),
						item.getSmallBounds().getWidth(),
						item.getSmallBounds().getHeight());
					ZBounds curBounds = lerp(t, newStartBounds, item.getOriginalBounds());
										
					double bwidth = curBounds.getWidth();
					double bheight = curBounds.getHeight();
					
					double scale = Math.max(bwidth / item.getOriginalBounds().getWidth(), bheight / item.getOriginalBounds().getHeight());
					
					//Move them to the new position
					ZTransformGroup trans = item.editor().getTransformGroup();
					if (firstTime) { 
						item.editor().getFadeGroup().setAlpha(1.0);
					}
					// Centre anchors on both sides and 0 ms place the item into curBounds at once,
					// with no animation of its own.
					trans.position(new Point2D.Double(0.5, 0.5), 
									new Point2D.Double(0.5, 0.5), 
									curBounds, 
									0, 
									surface);
				}
				
				System.out.println("lerp "+t);
				firstTime = false;
				// request a redraw
				surface.paintImmediately();

				// step to the next frame of the animation
				mt = System.currentTimeMillis() - startTime;

				double oldT = t;
				t = (double) mt / (double) msecs;
				if (t<oldT) t = oldT;

				if (mt  >= msecs) {
					break;
				}
			}
		}
	}
	
	/**
	 * Calculates a smooth amount of time to spend on an animation based on the distance involved.
	 * 
	 */
	public static double calculateAnimationTimeBasedOnDistance(ZalteVanImpl ph, Rectangle2D bnds) {
		ZCamera camera = ph.getCamera();
		ZDrawingSurface surface = ph.getDrawingSurface();

		ZBounds oldBounds = camera.getViewBounds();
		double curMag = camera.getMagnification();
		Point2D oldCenter = oldBounds.getCenter2D();
		
		ZBounds newBounds = new ZBounds(bnds);
		Point2D newCenter = newBounds.getCenter2D();

		if (bnds.getWidth() == 0 || bnds.getHeight() == 0) {
			return -1;
		}

		// The camera jumps to the target only to read its magnification, then jumps back to
		// oldBounds.
		camera.center(newBounds, 0, surface);
		double newMag = camera.getMagnification();
		double deltaMag;
		// deltaMag is always >= 1, so zooming in or out by the same factor takes the same time.
		if (newMag > curMag) {
			deltaMag = newMag / curMag;
		} else {
			deltaMag = curMag / newMag;
		}
		camera.center(oldBounds, 0, surface);
		
		double duration = 0.0;
		
		// Example: deltaMag 2, a distance of 500 and newMag 1 give d = 1 + 0.5 = 1.5, so the
		// duration is 750 + 0.15*0.5*750 = 806.25 ms.
		double d = deltaMag - 1 + oldCenter.distance(newCenter) * newMag / 1000.0;
		double baseDuration = ZalteVanImpl.ANIMATION_TIME;
		if (d<1) {
			duration = d * baseDuration;
		} else {
			baseDuration = baseDuration * 1.0;
			duration = baseDuration + 0.15 * (d-1) * baseDuration;
		}

		// Anything under 100 ms jumps straight to the target. For example, d=0.1 gives 75 ms,
		// which becomes 0.
		if (duration < 100) {
			duration = 0;
		}
		
		if (duration > ZalteVanImpl.MAX_ANIMATION_TIME) {
			duration = ZalteVanImpl.MAX_ANIMATION_TIME;
		}
		
		//Factor in the user's preference for animation speed
		duration = duration * ph.getAnimationSpeed();
		
		// A negative constant speed means no cap. Zero or more acts as an upper limit on the
		// duration.
		if (ph.getConstantAnimationSpeed() >= 0) {
			return Math.min(ph.getConstantAnimationSpeed(), duration);
		} else {
			return duration;
		}
	}
	
}
