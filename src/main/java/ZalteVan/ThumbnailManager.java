package ZalteVan;

import ZalteVan.ZalteVanImpl.ImageItem;

import java.awt.Image;

/**
 * Finds, makes and changes the thumbnails of image items. The width index picks an entry of
 * ZalteVanImpl.THUMB_WIDTHS; -2 (ImageItem.ORIGINAL_IMAGE) means the full image.
 */
public interface ThumbnailManager {

    /** Returns the loaded thumbnail, or null when there is none. */
    Image getThumbnail(ImageItem item, int widthIndex);

    /** Makes the thumbnails of every width; existing ones are kept unless force is set. */
    void createThumbnail(ImageItem item, boolean force) throws Exception;

    /** Deletes the thumbnails and makes them again. */
    void refreshThumbnail(ImageItem item) throws Exception;

    void deleteThumbnail(ImageItem item) throws Exception;

    /** True when the thumbnail of this width is missing or out of date. */
    boolean missingThumbnail(ImageItem item, int widthIndex) throws Exception;

    /** Turns the image file: 0 right, 1 left, 2 flip. */
    void rotateImageItem(ImageItem item, int rotation) throws Exception;

    /** Rewrites the image file scaled to size pixels, with JPEG quality 0..1. */
    void resizeImageItem(ImageItem item, int size, float quality) throws Exception;
}
