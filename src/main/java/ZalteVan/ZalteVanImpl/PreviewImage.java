package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.component.ZImage;

import java.awt.Image;

/**
 * Image component used for every preview node.
 */
class PreviewImage extends ZImage {
    public PreviewImage(Image image) {
	super(image);
    }

    // Keep the original image as is; no optimized copy is made
    protected void createOptimizedImage() {
    }
}
