/*
 * Holds one shared ThumbnailManager, a DefaultThumbnailManager until setThumbnailLocator replaces
 * it for every later getInstance call.
 */
package ZalteVan.ZalteVanImpl;

import ZalteVan.ThumbnailManager;

public class ThumbnailManagerFactory {

    private static ThumbnailManager thumbnailLocator;

    static  {
        thumbnailLocator = new DefaultThumbnailManager();
    }

    public static void setThumbnailLocator(ThumbnailManager locator) {
        thumbnailLocator = locator;
    }

    public static ThumbnailManager getInstance() {
        return thumbnailLocator;
    }
}
