package ZalteVan;

import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.Region;

import java.awt.Dimension;
import java.util.Vector;

/**
 * The images a ZalteVanImpl shows, as a list of regions (groups) of image items.
 * The defaults here serve data that has no files behind it.
 */
public abstract class PhotoMesaData {

    /** Returns the Vector of regions. */
    public abstract Vector getRegions();

    /** Puts an image item into the region and returns it. */
    public abstract ImageItem add(Region region, ImageItem item) throws Exception;

    /** Sorts the regions and their images; the regions stay in their order here. */
    public void sort() {
    }

    /** Removes an image item; nothing to remove here. */
    public void remove(ImageItem item) throws Exception {
    }

    public void rename(ImageItem item, String newName) throws Exception {
        throw new Exception("Renaming is not supported");
    }

    public void renameRegion(Region region, String newName) throws Exception {
        region.setName(newName);
    }

    /** Columns and rows for the picture layout; null when the data has none. */
    public Dimension getPreferredDimension() {
        return null;
    }

    /** Copies an image item into the region's folder and returns the new item. */
    public ImageItem copyImageItem(ImageItem item, Region region) throws Exception {
        throw new Exception("Copying is not supported");
    }

    /** Links an image item into the region's folder and returns the new item. */
    public ImageItem linkImageItem(ImageItem item, Region region) throws Exception {
        throw new Exception("Linking is not supported");
    }
}
