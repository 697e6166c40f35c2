/*
 * Runs a full-screen slide show that centers one image after another. The region and
 * whole-interface entry points collect image items and pass them to the Vector version. That
 * version opens a borderless window whose new canvas shares the main canvas's scene root and
 * layer, and swaps this canvas and its camera into the ZalteVanImpl. A Swing timer then shows the
 * item at a shared static index every five seconds and prefetches the next one. Any mouse press or
 * key press stops the timer, restores the saved canvas and camera and closes the window.
 */
package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZCamera;
import edu.umd.cs.jazz.ZLayerGroup;
import edu.umd.cs.jazz.event.ZFilteredEventHandler;
import edu.umd.cs.jazz.event.ZMouseEvent;
import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZCanvas;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class SlideShow {
    /**
     * Delay between slides in milliseconds, here five seconds.
     */
    final static int SLIDESHOW_INTERVAL = 5000;
    /**
     * Index of the next item to show; it is reset to 0 at each start and wraps back to 0 past the
     * last item.
     */
    static int slideIndex;
    /**
     * Timer of the running show; starting a new show stops the old timer before replacing it, so
     * only one show advances at a time.
     */
    static Timer slideShowTimer;

    /**
     * Create a window and use it to show a slide show of all images in a region.
     */
    public static void show(Component invoker, final Region region) {
        if (region == null) {
            return;
        }
        show(invoker, region.getImageItems());
    }

    /**
     * Create a window and use it to show a slide show of all images in the
     * interface.
     */
    public static void show(Component invoker, final ZalteVanImpl photomesa) {
        Vector imageItems = new Vector();
        if (photomesa == null) {
            return;
        }
        Vector regions = photomesa.getRegions();
        if (regions == null) {
            return;
        }
        // Loop through all regions and get their imageItems
        for (int i = 0; i < regions.size(); i++) {
            // Items are appended region by region, so the show follows region order and then each
            // region's own item order.
            imageItems.addAll(((Region)(regions.get(i))).getImageItems());
        }
        show(invoker, imageItems);
    }

    /**
     * Create a window and use it to show a slide show of the given images.
     */
    public static void show(Component invoker, final Vector _imageItems) {
        if (_imageItems == null || _imageItems.size() == 0) {
            return;
        }

        // Locals used by the inner classes below must be final.
        final Vector imageItems = _imageItems;
        final ImageItem firstImageItem = (ImageItem)(_imageItems.get(0));
        // The first item's ZalteVanImpl supplies the main canvas and camera for the whole show.
        final ZalteVanImpl photomesa = firstImageItem.photomesa;

        // --- stop any existing timer
        if (slideShowTimer != null) {
            slideShowTimer.stop();
        }

        // --- Create the slide-show window with a correspond ZCanvas
        Window window = null;
        if (!(invoker instanceof Frame) && !(invoker instanceof Window)) {
            // A plain component is mapped to its enclosing window, which becomes the owner of the
            // JWindow.
            window = SwingUtilities.getWindowAncestor(invoker);
        } else {
            window = (Window)invoker;
        }
        final JWindow frame = new JWindow(window);

        ZLayerGroup layer = new ZLayerGroup();
        // Sharing the main canvas's root keeps the same scene graph; the fresh layer is only a
        // placeholder that is replaced below.
        final ZCanvas canvas = new ZCanvas(photomesa.getCanvas().getRoot(), layer);
        canvas.setNavEventHandlersActive(true); // Lets you navigate within this

        // Set window size early to avoid unnecessary repainting on the canvas.
        Dimension d = frame.getToolkit().getScreenSize();
        frame.setLocation(0, 0);
        frame.setSize(d);
        frame.setBackground(null);
        frame.getContentPane().add(canvas);

        final ZCanvas originalCanvas = photomesa.getCanvas();
        final ZCamera originalCamera = photomesa.getCamera();
        ZCamera camera = canvas.getCamera();
        // The slide camera is given the main layer and loses its own, and the canvas records the
        // main layer so that stop() later removes that same layer.
        canvas.getCamera().addLayer(photomesa.getCanvas().getLayer());
        camera.removeLayer(canvas.getLayer());
        canvas.setLayer(photomesa.getCanvas().getLayer());
        // From here ZalteVanImpl reports the slide-show canvas and camera, until stop() restores
        // the originals saved just above.
        photomesa.setCanvas(canvas);
        photomesa.setCamera(camera);
        KeyPan.lastMove = -1;

        frame.setVisible(true);
        // Focus is requested after the window is shown, so key presses reach this canvas and its
        // stop handler.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    canvas.requestFocus();
                }
            });

        // --- Create some event listeners so the slide show stops properly
        // on a mouse click or key press
        ZFilteredEventHandler eventHandler =
            new ZFilteredEventHandler(canvas.getCameraNode(), canvas) {
                public void filteredMousePressed(ZMouseEvent e) {
                    stop();
                }

                public void filteredKeyPressed(KeyEvent e) {
                    stop();
                }

                // The timer stops first, so no slide fires during teardown. The originals are
                // restored before the window is disposed, and focus returns to the main canvas
                // afterwards.
                void stop() {
                    slideShowTimer.stop();
                    canvas.getCamera().removeLayer(canvas.getLayer());
                    photomesa.setCanvas(originalCanvas);
                    photomesa.setCamera(originalCamera);
                    frame.dispose();
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                photomesa.getCanvas().requestFocus();
                            }
                        });
                }
            };
        // Accepting every mouse event type lets a press with any button end the show.
        eventHandler.getMouseFilter().acceptAllEventTypes();
        eventHandler.setActive(true);
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    canvas.requestFocus();
                }
            });

        // --- Create a slide show timer
        slideShowTimer = new Timer(SLIDESHOW_INTERVAL, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                canvas.requestFocus();
                // Shows the current index and then advances. With three items, showing index 2
                // sets the index to 3, which wraps to 0, and item 0 is prefetched for the next
                // tick.
                showImageItem((ImageItem)(imageItems.get(slideIndex)), canvas);
                slideIndex++;
                if (slideIndex >= imageItems.size()) {
                    slideIndex = 0;
                }
                ThumbnailUtil.prefetch((ImageItem)(imageItems.get(slideIndex)));
            }
        });

        // Perform an immediate update
        slideIndex = 0;
        // A zero initial delay shows the first image at once; later slides follow every
        // SLIDESHOW_INTERVAL milliseconds.
        slideShowTimer.setInitialDelay(0);
        slideShowTimer.start();
    }

    private static void showImageItem(ImageItem imageItem, ZCanvas canvas) {
        ZalteVanImpl photomesa = imageItem.photomesa;
        // Unless the item already has one of the two largest thumbnail levels or level -2, it is
        // asked to load the second-largest level.
        if (imageItem.getThumbLevel() != photomesa.THUMB_WIDTHS.length - 1 &&
            imageItem.getThumbLevel() != photomesa.THUMB_WIDTHS.length - 2 &&
            imageItem.getThumbLevel() != -2) {
            imageItem.updateThumb(photomesa.THUMB_WIDTHS.length - 2, true);
        }
        boolean shouldZoom = true;
        ZBounds loadZone = new ZBounds();
        ZBounds viewBounds = canvas.getCamera().getViewBounds();
        // The load zone is the view bounds doubled around the same center: a view at 0,0 sized 100
        // by 100 gives a zone at -50,-50 sized 200 by 200.
        loadZone.setRect(viewBounds.getX() - viewBounds.getWidth() / 2,
                         viewBounds.getY() - viewBounds.getHeight() / 2,
                         viewBounds.getWidth() * 2,
                         viewBounds.getHeight() * 2);
        if (loadZone.intersects(imageItem.getGlobalBounds())) {
            shouldZoom = false;
        }
        // For an image outside that zone, the camera first centers on a box that holds both the
        // zone and the image, and the final center then moves onto the image.
        if (shouldZoom) {
            ZBounds zb = new ZBounds(loadZone);
            zb.add(imageItem.getGlobalBounds());
            Zoom.center(photomesa, zb, false);
        }
        photomesa.fireSingleImageSelected(imageItem);
        photomesa.setHiresImageItem(imageItem);
        Zoom.center(photomesa, imageItem.getGlobalBounds());
    }
}
