package WelnoNor;

import ZalteVan.PhotoMesaData;
import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.Region;
import ZalteVan.ZalteVanImpl.ZalteVanImpl;
import ZalteVan.ZalteVan_2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.JFrame;

/** Delivers layout structures so that ZalteVan knows how to display the
 * images.
 * This example just simply puts up some images from specified URLs.
 */
public class SimplePhotoMesaData extends PhotoMesaData {

    /**
     * Regions are kept in creation order. getRegions returns this same Vector, so callers see
     * later additions.
     */
    private Vector          regions = new Vector();
    private ZalteVan_2    photomesa;

    public SimplePhotoMesaData(ZalteVan_2 photomesa) {
        this.photomesa = photomesa;
    }

    /**
     * Returns the Vector of regions created so far.
     */
    public Vector getRegions() {
        return regions;
    }

    /**
     * Add an image to the given region.  Here we just specify
     * the file where the image came from.
     */
    public ImageItem add(Region region, ImageItem item) throws Exception {
        // The File comes from the URL's path part. Percent escapes such as %20 are not decoded.
        item.setFile(new File(item.getURL().getFile()));

        region.addImageItem(item);
        return item;
    }

    /**
     * Returns a new region structure with the given name, added to the list
     * of regions.
     */
    public Region createRegion(String directoryName) {
        Region region = new Region();

        region.setName(directoryName);
        regions.add(region);
        return region;
    }

    /**
     * Adds the image at the URL to the region if it is a valid image.
     */
    public ImageItem addImage(Region region, URL imageSrc) throws Exception {
        // A null region adds nothing and returns null.
        if (region == null) return null;

        // determine whether this is an image file
        if (ZalteVanImpl.isValidImage(imageSrc)) {
            final ImageItem ii = new ImageItem(imageSrc);
            ii.setFile(new File(imageSrc.getFile()));

            region.addImageItem(ii);
            return ii;
        }
        else return null;
    }


    /**
     * Simple test example that lays out a fixed set of image URLs.
     */
    public static void main(String argv[]) {
        JFrame frame = new JFrame("SimplePhotoMesaData Test");

        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                System.exit(0);
            }
        });

        // Images are added after the frame is shown, and the layout is built only once every
        // region is filled.
        PhotoMesaPanel panel = new PhotoMesaPanel();
        SimplePhotoMesaData photoMesa = new SimplePhotoMesaData(panel.getZalteVan());

        frame.setContentPane(panel);
        frame.pack();
        frame.setBounds(100,100,500,500);
        frame.setVisible(true);
        try {
            // The URLs are made from the file paths, as "file://c:..." would take the drive for a
            // host.
            Region dirs = photoMesa.createRegion("Frog");
            photoMesa.addImage(dirs, new File("c:\\queryKidsImages\\umich\\brown bat.jpg").toURL());
            photoMesa.addImage(dirs, new File("c:\\queryKidsImages\\umich\\green frog.jpg").toURL());
            photoMesa.addImage(dirs, new File("c:\\queryKidsImages\\umich\\wood frog.jpg").toURL());
            photoMesa.addImage(dirs, new File("c:\\queryKidsImages\\umich\\wood frog3.jpg").toURL());

            Region dirs2 = photoMesa.createRegion("Fish");
            photoMesa.addImage(dirs2, new File("c:\\queryKidsImages\\fish\\aba aba.jpg").toURL());
            photoMesa.addImage(dirs2, new File("c:\\queryKidsImages\\fish\\albino protopterus.jpg").toURL());
            photoMesa.addImage(dirs2, new File("c:\\queryKidsImages\\fish\\snail.jpg").toURL());
            photoMesa.addImage(dirs2, new File("c:\\queryKidsImages\\fish\\silver arowana.jpg").toURL());
            photoMesa.addImage(dirs2, new File("c:\\queryKidsImages\\fish\\rainford's butterflyfish.jpg").toURL());

            panel.getZalteVan().clear(true);
            panel.getZalteVan().layout(photoMesa);
        }
        catch (Exception e) {
            // Any exception lands here, not only a malformed URL, and prints this same message.
            System.out.println("Error: Invalid URL");
        }
    }
}
