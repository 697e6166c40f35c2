package ZalteVan;

import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.KeyPan;
import ZalteVan.ZalteVanImpl.Progress;
import ZalteVan.ZalteVanImpl.Region;
import ZalteVan.ZalteVanImpl.SlideShow;
import ZalteVan.ZalteVanImpl.ThumbnailManagerFactory;
import ZalteVan.ZalteVanImpl.ZalteVanEventHandler;
import ZalteVan.ZalteVanImpl.ZalteVanImpl;
import ZalteVan.ZalteVanImpl.Zoom;

import edu.umd.cs.jazz.ZCamera;
import edu.umd.cs.jazz.util.ZCanvas;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * The browsing component the programs use: ZalteVanImpl plus the actions of the menus.
 */
public class ZalteVan_2 extends ZalteVanImpl {

    public ZalteVan_2(ZCanvas canvas) {
        super(canvas);
    }

    public ZalteVan_2(ZCanvas canvas, ZCamera camera) {
        super(canvas, camera);
    }

    /** Sets the thumbnail manager used by every component. */
    public void setThumbnailManager(ThumbnailManager thumbnailManager) {
        ThumbnailManagerFactory.setThumbnailLocator(thumbnailManager);
    }

    /** Zooms, animated, to the given bounds. */
    public void center(Rectangle2D bounds) {
        Zoom.center(this, bounds);
    }

    /** Turns the image file of an ImageItem: 0 right, 1 left, 2 flip. Anything else is ignored. */
    public static void rotateImage(Object item, int rotation) {
        if (!(item instanceof ImageItem)) {
            return;
        }
        ImageItem imageItem = (ImageItem) item;
        try {
            ThumbnailManagerFactory.getInstance().rotateImageItem(imageItem, rotation);
            imageItem.refresh();
        } catch (Exception e) {
        }
    }

    /** Makes the thumbnails of the given images again, with a progress window if shown. */
    public static void refreshThumbnails(ZalteVan_2 photomesa, Vector imageItems) {
        if (imageItems == null || imageItems.size() == 0) {
            return;
        }
        Progress progress = null;
        if (photomesa.getShowProgress()) {
            progress = new Progress(photomesa, "PhotoMesa");
            progress.setLabel("Recreating " + imageItems.size() + " Images");
            progress.setMinimum(0);
            progress.setMaximum(imageItems.size());
        }
        // An interruption (the progress window's cancel) or a failure ends the loop; images
        // already done keep their new thumbnails.
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem imageItem = (ImageItem) imageItems.elementAt(i);
            try {
                ThumbnailManagerFactory.getInstance().refreshThumbnail(imageItem);
                imageItem.refresh();
                if (progress != null) {
                    progress.setValue(i + 1);
                }
                photomesa.processQueuedEvents();
            } catch (InterruptedException e) {
                photomesa.setInterrupted(false);
                break;
            } catch (Exception e) {
                break;
            }
        }
        if (progress != null) {
            progress.dispose();
        }
    }

    public static void refreshAllThumbnails(ZalteVan_2 photomesa) {
        refreshThumbnails(photomesa, getAllImageItems(photomesa));
    }

    /** Deletes the thumbnails of all loaded images; they are made again when the folder is reopened. */
    public static void deleteAllThumbnails(ZalteVan_2 photomesa) {
        Vector imageItems = getAllImageItems(photomesa);
        for (int i = 0; i < imageItems.size(); i++) {
            ((ImageItem) imageItems.elementAt(i)).deleteThumbnail();
        }
    }

    private static Vector getAllImageItems(ZalteVan_2 photomesa) {
        Vector imageItems = new Vector();
        Vector regions = photomesa.getRegions();
        for (int i = 0; i < regions.size(); i++) {
            imageItems.addAll(((Region) regions.get(i)).getImageItems());
        }
        return imageItems;
    }

    public static void goLeft(ZalteVan_2 photomesa) {
        KeyPan.goLeft(photomesa);
    }

    public static void goRight(ZalteVan_2 photomesa) {
        KeyPan.goRight(photomesa);
    }

    public static void goUp(ZalteVan_2 photomesa) {
        KeyPan.goUp(photomesa);
    }

    public static void goDown(ZalteVan_2 photomesa) {
        KeyPan.goDown(photomesa);
    }

    /** Shows a slide show of all images. */
    public static void slideshow(JFrame frame, ZalteVan_2 photomesa) {
        // Setting the preview type again stops a running preview, as the context menu does first.
        photomesa.setPreviewType(photomesa.getPreviewType());
        SlideShow.show(frame, photomesa);
    }

    /** Shows a slide show of the given images; nothing for an empty list. */
    public static void slideshow(JFrame frame, Vector imageItems) {
        SlideShow.show(frame, imageItems);
    }

    /** Lets the component's mouse and key handling work on another canvas too (full screen). */
    public static void addNewEventHandler(ZalteVan_2 photomesa, ZCanvas canvas) {
        ZalteVanEventHandler eventHandler = new ZalteVanEventHandler(photomesa, canvas);
        eventHandler.setEventMode(photomesa.getEventHandler().getEventMode());
        eventHandler.activateEventHandlers();
    }
}
