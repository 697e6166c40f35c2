/*
 * Static helpers for full-size images and thumbnails. The full-image, prefetch and cache calls
 * pass straight to one shared ImagePool. The two createScaledImage methods build RGB thumbnails:
 * they load or scale through the AWT toolkit, block on a MediaTracker until each image is
 * complete, and draw the result into a new BufferedImage. A hidden Frame, given a native peer once
 * at class load, is the component those trackers and draws need, and it also yields the offscreen
 * nativeImage.
 */
package ZalteVan.ZalteVanImpl;

import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

public class ThumbnailUtil {

    /**
     * Single pool behind getFullImage, prefetch, refreshCache and debug.
     */
    private static ImagePool imagePool = new ImagePool();
    /**
     * Never shown; it exists to observe image loading and drawing.
     */
    private final static Frame staticFrame;

    public static Image nativeImage = null;

    static {
        staticFrame = new Frame();
        // addNotify gives the frame a native peer, which createImage needs before it returns an
        // offscreen image.
        staticFrame.addNotify();
        nativeImage = staticFrame.createImage(10,10);
    }

    /**
     * Get a full hi-res image for the specified imageItem.
     */
    public static Image getFullImage(ImageItem imageItem, ImageItem focusedItem, boolean allowFullLookup) {
        return imagePool.getImage(imageItem, focusedItem, allowFullLookup);
    }

    /**
     * Get a full hi-res image for the specified imageItem.
     */
    public static Image getFullImage(ImageItem imageItem, ImageItem focusedItem) {
        // Full lookup is allowed by default.
        return getFullImage(imageItem, focusedItem, true);
    }

    /**
     * Get a full hi-res image for the specified imageItem.
     */
    public static Image getFullImage(ImageItem imageItem) {
        // No focused item is passed.
        return getFullImage(imageItem, null);
    }

    /**
     * Cache the imageItem that's about to be selected.
     */
    public static void prefetch(ImageItem imageItem) {
        imagePool.prefetch(imageItem);
    }

    /**
     * Update a cache for the specified imageItem
     */
    public static void refreshCache(ImageItem imageItem) {
        // Drops the pool entry keyed by the item's URL.
        imagePool.remove(imageItem.getURL());
    }

    // General debug stuff
    protected static void debug() {
        imagePool.debug();
    }

    /**
     * Create a scaled image from a URL.
     */
    public static BufferedImage createScaledImage(URL url, int thumbWidth) throws Exception {

        Image fullImage = Toolkit.getDefaultToolkit().createImage(url);

        MediaTracker mediaTracker = new MediaTracker(staticFrame);
        mediaTracker.addImage(fullImage, 0);
        try {
            // createImage loads in the background, so waiting here makes width and height known
            // before sizing; an interrupt returns null.
            mediaTracker.waitForID(0);
        }
        catch(InterruptedException ex) {
            return null;
        }
        if (fullImage == null) return null;

        int w = fullImage.getWidth(null);
        int h = fullImage.getHeight(null);

        // A failed or empty load reports a size of zero or less, and null is returned.
        if (w <= 0 || h <= 0) return null;

        int newWidth = thumbWidth;
        int newHeight = thumbWidth;
        // The longer side becomes thumbWidth and the other side keeps the aspect ratio by integer
        // division: 1600 by 1200 at width 200 gives 200 by 150.
        if (w > h) newHeight = newWidth * h / w;
        else newWidth = newHeight * w / h;

        BufferedImage img = new BufferedImage(newWidth, newHeight,
                                              BufferedImage.TYPE_INT_RGB);

        Image image2 = fullImage.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
        MediaTracker mediaTracker2 = new MediaTracker(staticFrame);
        // getScaledInstance also scales lazily, so the tracker waits until the scaled pixels exist
        // before they are drawn into the buffer.
        mediaTracker2.addImage(image2, 0);
        try {
            mediaTracker2.waitForID(0);
        }
        catch(InterruptedException ex) {
            return null;
        }
        img.getGraphics().drawImage(image2, 0, 0, staticFrame);
        mediaTracker2.addImage(img, 0);
        try {
            mediaTracker2.waitForID(0);
        }
        catch(InterruptedException ex) {
            return null;
        }
        return img;
    }

    /**
     * Create a scaled image from a full-resolution image.
     */
    public static BufferedImage createScaledImage(Image fullImage, int thumbLevel) {

        int w = fullImage.getWidth(null);
        int h = fullImage.getHeight(null);
        int largest = Math.max(w, h);

        // Pick the target size. Small images are scaled to the thumbnail width,
        // images close to the thumbnail size are copied as they are, and larger
        // ones are reduced by a whole factor; getScaledInstance does the scaling.

        int newWidth = w;
        int newHeight = h;
        int reductionFactor = -1;
        // The first two branches compare the width with 1.5 times the largest entry of
        // THUMB_WIDTHS, whatever thumbLevel is. Images that pass are scaled straight to the chosen
        // level's width on their longer side.
        if (w >= h && (double)w <= (double)ZalteVanImpl.THUMB_WIDTHS[ZalteVanImpl.THUMB_WIDTHS.length-1] * 1.5) {
            newWidth = ZalteVanImpl.THUMB_WIDTHS[thumbLevel];
            newHeight = newWidth * h / w;
            // Very thin images would round to zero: 1000 by 1 at width 100 gives 100*1/1000 = 0,
            // so that side is set to 2.
            if (newHeight == 0) {
                newHeight = 2;
            }
        }
        else if (w < h && (double)w <= (double)ZalteVanImpl.THUMB_WIDTHS[ZalteVanImpl.THUMB_WIDTHS.length-1] * 1.5) {
            newHeight = ZalteVanImpl.THUMB_WIDTHS[thumbLevel];
            newWidth = newHeight * w / h;
            if (newWidth == 0) {
                newWidth = 2;
            }
        }
        else if (largest <= (double)ZalteVanImpl.THUMB_WIDTHS[thumbLevel] * 1.5) {
            BufferedImage img = null;
            if (fullImage instanceof BufferedImage) {
                return (BufferedImage)fullImage;
            }
            else {
                img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                img.getGraphics().drawImage(fullImage, 0, 0, w, h, null);

                MediaTracker mediaTracker = new MediaTracker(staticFrame);
                mediaTracker.addImage(img, 0);
                try {
                    mediaTracker.waitForID(0);
                }
                catch(InterruptedException ex) {
                    return null;
                }
                return img;
            }
        }
        else if ((double)ZalteVanImpl.THUMB_WIDTHS[thumbLevel] * 1.5 < largest && largest <= (double)ZalteVanImpl.THUMB_WIDTHS[thumbLevel] * 2.5) {
            newWidth = w / 2;
            newHeight = h / 2;
            reductionFactor = 2;
        }
        else if ((double)ZalteVanImpl.THUMB_WIDTHS[thumbLevel] * 2.5 < largest && largest <= (double)ZalteVanImpl.THUMB_WIDTHS[thumbLevel] * 4) {
            newWidth = w / 3;
            newHeight = h / 3;
            reductionFactor = 3;
        }
        else if ((double)ZalteVanImpl.THUMB_WIDTHS[thumbLevel] * 4 < largest && largest <= (double)ZalteVanImpl.THUMB_WIDTHS[thumbLevel] * 6) {
            newWidth = w / 5;
            newHeight = h / 5;
            reductionFactor = 5;
        }
        else if ((double)ZalteVanImpl.THUMB_WIDTHS[thumbLevel] * 4 < largest && largest <= (double)ZalteVanImpl.THUMB_WIDTHS[thumbLevel] * 8) {
            newWidth = w / 7;
            newHeight = h / 7;
            reductionFactor = 7;
        }
        else if ((double)ZalteVanImpl.THUMB_WIDTHS[thumbLevel] * 8 < largest && largest <= (double)ZalteVanImpl.THUMB_WIDTHS[thumbLevel] * 11) {
            newWidth = w / 9;
            newHeight = h / 9;
            reductionFactor = 9;
        }
        else {
            // Past the factor ranges, the longer side goes straight to the level width, as in the
            // first two branches.
            if (w >= h) {
                newWidth = ZalteVanImpl.THUMB_WIDTHS[thumbLevel];
                newHeight = newWidth * h / w;
                if (newHeight == 0) {
                    newHeight = 2;
                }
            }
            else {
                newHeight = ZalteVanImpl.THUMB_WIDTHS[thumbLevel];
                newWidth = newHeight * w / h;
                if (newWidth == 0) {
                    newWidth = 2;
                }
            }
        }

        BufferedImage img = new BufferedImage(newWidth, newHeight,
                                              BufferedImage.TYPE_INT_RGB);

        int delta = reductionFactor/2 - 1;

        // The chosen size goes through a smooth scale that is waited on before drawing, so the
        // buffer receives complete pixels.
        Image image2 = fullImage.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);

        MediaTracker mediaTracker2 = new MediaTracker(staticFrame);
        mediaTracker2.addImage(image2, 0);
        try {
            mediaTracker2.waitForID(0);
        }
        catch(InterruptedException ex) {
            return null;
        }

        img.getGraphics().drawImage(image2, 0, 0, newWidth, newHeight, null);

        mediaTracker2.addImage(img, 0);
        try {
            mediaTracker2.waitForID(0);
        }
        catch(InterruptedException ex) {
            return null;
        }

        return img;
    }

    /**
     * Splits a packed pixel into three channels by base-256 division, lowest byte first into
     * rgb[2], then rgb[1], then rgb[0].
     */
    private static void translateColor(int[] rgb, int pixel) {
        rgb[2] = pixel % 256;
        pixel = (int)(pixel/256.0);
        rgb[1] = pixel % 256;
        pixel = (int)(pixel/256.0);
        rgb[0] = pixel % 256;
    }
}
