// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.component;

import edu.umd.cs.jazz.ZVisualComponent;
import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZRenderContext;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Image drawn at (0, 0) at its own size. An image still loading is reshaped once its size is
 * known and repainted as its pixels arrive.
 */
public class ZImage extends ZVisualComponent {
    private final Image image;
    private final ImageObserver observer = new ImageObserver() {
        public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
            if ((flags & (WIDTH | HEIGHT)) != 0) {
                reshape();
            } else if ((flags & (ALLBITS | FRAMEBITS | SOMEBITS)) != 0) {
                repaint();
            }
            return (flags & (ALLBITS | ABORT | ERROR)) == 0;
        }
    };

    public ZImage(Image img) {
        image = img;
        createOptimizedImage();
    }

    /** Hook to replace the image with a copy that draws faster; the stand-in keeps it as given. */
    protected void createOptimizedImage() {
    }

    protected void computeBounds() {
        Image img = image;
        int w = img == null ? -1 : img.getWidth(observer);
        int h = img == null ? -1 : img.getHeight(observer);
        bounds = (w > 0 && h > 0) ? new ZBounds(0, 0, w, h) : new ZBounds();
    }

    public void render(ZRenderContext renderContext) {
        Image img = image;
        if (img != null) {
            renderContext.getGraphics2D().drawImage(img, 0, 0, observer);
        }
    }
}
