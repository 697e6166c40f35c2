/*
 * Offers a set of image items to AWT clipboard and drag-and-drop transfers, either as one DIB byte
 * stream built from the first item or as a file list of the original files or of scaled JPEG
 * copies. The static block fixes the flavor table once per class, with the DIB flavor listed first
 * and registered only when JAVA1_4ABOVE holds. The constructor makes itself
 * photomesa.currentTransferable, and getTransferData caches each result in a field so repeated
 * requests reuse it. lostOwnership drops the items and cached data, after which every request
 * yields an empty Vector.
 */
package ZalteVan.ZalteVanImpl;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

/**
 * A class using AWT DataTransfer to allow transfer images.
 */
public class ImageTransferable implements Transferable, ClipboardOwner {
    ZalteVanImpl  photomesa;
    static DataFlavor[] flavors;
    public static DataFlavor dibFlavor;
    public static DataFlavor localImageItemFlavor;
    ByteArrayInputStream  bais;
    Vector fileList = null;
    Vector urlList = null;
    ExportScaledImage exportScaledImage;
    Vector imageItems;

    private boolean showMenuOnDrop = false;

    // custom flavor for getting references to ImageItem objects
    static {
	try {
	    dibFlavor =
	        new DataFlavor("image/x-java-image; class=java.io.ByteArrayInputStream", "Custom DIB");
	    localImageItemFlavor =
		new DataFlavor("application/x-java-jvm-local-objectref; class=java.util.Vector", "Local ImageItem");
	    if (ZalteVanImpl.JAVA1_4ABOVE) {
		// Array order is the preference order reported to receivers, so DIB comes first when
		// present.
		flavors = new DataFlavor[3];
		flavors[0] = dibFlavor;
		flavors[1] = DataFlavor.javaFileListFlavor;
		flavors[2] = localImageItemFlavor;
		VersionUtil.registerDIBFlavor(dibFlavor);
	    }
	    else {
		flavors = new DataFlavor[2];
		flavors[0] = DataFlavor.javaFileListFlavor;
		flavors[1] = localImageItemFlavor;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
        }
    }

    /**
     * construct an transferable object from the provided imageItems.
     */
    public ImageTransferable(ZalteVanImpl photomesa, Vector imageItems) {
	this.photomesa = photomesa;
	this.imageItems = imageItems;
	
	// Only a transferable that actually has items replaces the application's current one.
	if (photomesa != null && (imageItems != null)) {
	    photomesa.currentTransferable = this;
	}
    }

    public DataFlavor[] getTransferDataFlavors() {
	return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
	for (int i = 0; i < flavors.length; i++) {
	    if (flavors[i] != null && flavor.equals(flavors[i])) return true;
	}
	return false;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {	
	// An empty or released item list returns an empty Vector for any flavor, even one that is not
	// supported.
	if (imageItems == null || imageItems.size() == 0) {
	    return new Vector();
	}

	/*
	 * fetch in dib format; the data is kept in bais so later
	 * calls return it without rebuilding it
	 */
	if (flavor.equals(dibFlavor)) {
	    // The DIB stream is built only on the first request; later requests get the same stream
	    // object back.
	    if (bais == null) {
		ByteArrayOutputStream baos = null;
		Progress progress = null;
		if (photomesa.getShowProgress()) {
		    progress = new Progress(photomesa, "PhotoMesa", false);
		    progress.setLabel("Preparing images");
		    progress.setMinimum(0);
		    progress.setMaximum(imageItems.size());
		}
		
		try {
		    baos = getNativeDIBStream();
		    if (baos == null) {
			throw new IOException("Cannot get DIB from " + imageItems.get(0).toString());
		    }
		    bais = new ByteArrayInputStream(baos.toByteArray());
		    baos.close();
		} finally {
		    // The finally block runs even when building the DIB throws, so the interrupted flag is
		    // cleared and the progress window is always disposed.
		    if (photomesa.isInterrupted()) photomesa.setInterrupted(false);

		    if (progress != null) {
			progress.dispose();
			progress = null;
		    }
		}
	    }
	    return bais; 
	}

	/*
	 * else the local flavor: returns the (empty) url list
	 */
	else if (flavor.equals(localImageItemFlavor)) {
	    // This flavor answers with a cached empty Vector; the image items themselves are not put
	    // into it.
	    if (urlList != null) return urlList;
	    urlList = new Vector();
	    return urlList;
	}

	/*
	 * else get file list of the original images
	 */
	else if (flavor.equals(DataFlavor.javaFileListFlavor) && !photomesa.getResizingEnabled()) {
	    // Used only when resizing is off, so receivers get the original files.
	    if (fileList != null)
		return fileList;
	    fileList = new Vector();
	    Iterator iterator = imageItems.iterator();
	    while (iterator.hasNext()) {
		ImageItem imageItem  = (ImageItem)iterator.next();
	        try {
		    File file;
		    URL url = imageItem.getURL();
		    // URL.getFile returns the path plus any query as written, without decoding; an item
		    // whose URL lookup throws is skipped and left out of the list.
		    file = new File(url.getFile());
		    if (file != null) fileList.add(file);
	        } catch (Exception e) {
	        }
	    }
	    return fileList;
	}

	/*
	 * resize images
	 */
	else if (flavor.equals(DataFlavor.javaFileListFlavor) && photomesa.getResizingEnabled()) {
	    // The exporter is created once and joined right away, so this call blocks until every item
	    // has been scaled; interruption surfaces as an IOException.
	    if (exportScaledImage == null) {
		try {
		    exportScaledImage = new ExportScaledImage(this, photomesa, imageItems);
		    exportScaledImage.start();
		    exportScaledImage.join();
		}
		catch (InterruptedException e) {
		    throw new IOException("time out");
		}
	    }
	    return exportScaledImage.getList();
	}
	
	throw new UnsupportedFlavorException(flavor);
    }

    /**
     * fileList and urlList are kept; after this, the empty-item check in getTransferData returns
     * before any of them is reached.
     */
    public void lostOwnership(Clipboard cb, Transferable t) {
	imageItems = null;
	bais = null;
	exportScaledImage = null;
    }

    public void setShowMenuOnDrop(boolean b) {
	showMenuOnDrop = b;
    }

    public boolean getShowMenuOnDrop() {
	return showMenuOnDrop;
    }

    /**
     * Only the first item is converted, whatever the size of the selection.
     */
    ByteArrayOutputStream getNativeDIBStream() throws IOException {
	Image fullImage = null;
	ImageItem imageItem = (ImageItem)imageItems.get(0);
	fullImage = ThumbnailUtil.getFullImage(imageItem, null, false);
	if (fullImage == null) throw new IOException("Could not read " + imageItem.getURL());
	int w = fullImage.getWidth(null);
	int h = fullImage.getHeight(null);
	if (photomesa.getResizingEnabled()) {
	    int w0 = w;
	    int h0 = h;
	    // The longer side is set to the resizing size and the other side keeps the ratio. For
	    // example, 1600x1200 with size 800 gives w=800 and h=800*1200/1600=600; integer division
	    // can make a very thin side 0, which the next check rejects.
	    if (w0 > h0) {	
	        w = photomesa.getResizingImageSize();
		h = w * h0 / w0;
	    }
	    else {
		h = photomesa.getResizingImageSize();
		w = h * w0 / h0;
	    }
	}
	if (w <= 0 || h <= 0) return null;
	BufferedImage scaledImage = null;
	scaledImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
	scaledImage.getGraphics().drawImage(fullImage, 0, 0, w, h, photomesa.getCanvas());
	MediaTracker mt = new MediaTracker(imageItem.photomesa.getCanvas());
	mt.addImage(scaledImage, 0);
	try { mt.waitForID(0); } catch (InterruptedException e) { return null; }

	/*
	 * write DIB header
	 */
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	// A 40-byte BITMAPINFOHEADER with no palette; its positive height means rows are stored
	// bottom-up.
	byte[] header = new byte[40];
	int bytesPerPixel = 3;
	// Each row is padded with zero bytes to a multiple of 4 bytes, as a DIB requires.
	int padding = (4 - (w * bytesPerPixel) % 4) % 4;
	translateInt(header, 0, 40); //biSize
	translateInt(header, 4, w); //biWidth
	translateInt(header, 8, h); //biHeight
	header[12] = (byte) 1; //biPlanes
	header[13] = (byte) 0; //
	header[14] = (byte) (bytesPerPixel * 8); //biBitCount
	header[15] = (byte) 0; //
	translateInt(header, 16, 0); //biCompression - 0 == BI_RGB (uncompressed) default
	// For example, 800x600 at 3 bytes per pixel gives 1,440,000; 21x15 gives rows of 64 bytes, 960.
	translateInt(header, 20, (w * bytesPerPixel + padding) * h); //biSizeImage
	translateInt(header, 24, 0); //biXPelsPerMeter
	translateInt(header, 28, 0); //biYPelsPerMeter
	translateInt(header, 32, 0); //biClrUsed:  if 0 assumes 2^n where n = biBitCount (16, 24,...)
	translateInt(header, 36, 0); //biClrImportant

	baos.write(header, 0, 40);
	
	/*
	 * write DIB pixel data, bottom row first, in BGR order
	 */
	byte[] color = new byte[bytesPerPixel];

	for (int y = 0; y < h; y++) {
	    for (int x = 0; x < w; x++) {
		// Reads row h-y-1 so the bottom image row is written first, matching the positive
		// biHeight.
		int i = scaledImage.getRGB(x, h-y-1);

		// For a TYPE_INT_RGB image getRGB has alpha 0xFF, so the hex string always has 8 digits.
		// For example, 0xff102030 gives "ff102030", and the bytes are written as 0x30, 0x20, 0x10,
		// that is blue, green, red.
		String st = Integer.toHexString(i);
		color[2] = (byte) (Integer.parseInt(st.substring(2, 4), 16));
		color[1] = (byte) (Integer.parseInt(st.substring(4 ,6), 16));
		color[0] = (byte) (Integer.parseInt(st.substring(6), 16));

		if (bytesPerPixel == 3) {
		    baos.write(color, 0, 3);
		}
		else {
		    color[3] = (byte) (Integer.parseInt(st.substring(0,2), 16));
		    baos.write(color, 0, 4);
		}
	    }
	    // Adds the row padding computed above after every row, so each row's length is a multiple
	    // of 4.
	    baos.write(new byte[padding], 0, padding);
	}
	scaledImage = null;
	mt = null;
	return baos;
    }

    /**
     * Repeated division by 256 yields the bytes from least to most significant. For example,
     * 1440000 gives 0x00, 0xF9, 0x15, 0x00; callers here pass only non-negative values.
     */
    private void translateInt(byte[] buf, int pos, int n) {
	/*
	 * write n into buf at pos as 4 little-endian bytes
	 */
	int i = n;
	buf[pos+0] = (byte) (i % 256);
	int j = (int) (i / 256.0);
	buf[pos+1] = (byte) (j % 256);
	int k = (int) (j / 256.0);
	buf[pos+2] = (byte) (k % 256);
	int l = (int) (k / 256.0);
	buf[pos+3] = (byte) (l % 256);
    }

    /**
     * Thread that writes a scaled JPEG copy of each item and collects the resulting files for the
     * file-list flavor.
     */
    static class ExportScaledImage extends Thread {
	ZalteVanImpl photomesa;
	Vector imageItems;
	Vector scaledImages;
	Progress progress;
	private final ImageTransferable transferable;
	
	public ExportScaledImage(ImageTransferable transferable, ZalteVanImpl photomesa, Vector imageItems) {
	    this.transferable = transferable;
	    scaledImages = new Vector();
	    progress = null;
	    this.photomesa = photomesa;
	    this.imageItems = imageItems;
	}
	
	public void run() {
	    // Items are handled in order; an item whose copy fails is left out, so the list can be
	    // shorter than imageItems.
	    for (int i = 0; i < imageItems.size(); i++) {
		File f = createScaledImages((ImageItem)imageItems.get(i));
		if (progress != null) {
		    progress.setValue(i);
		}
		if (f != null) {
		    scaledImages.add(f);
		}
	    }
	}

	public Vector getList() {
	    return scaledImages;
	}
	
	private File createScaledImages(ImageItem imageItem) {
	    File f = null;
	    
	    /*
	     * scaled copy goes to USER_HOME/PhotoMesa/temp directory
	     */
	    try {
		String s = imageItem.getURL().getFile();
		// The copy's name is the last segment of the URL path, placed under the user's home
		// directory.
		String st = 
		    System.getProperties().getProperty("user.home") + File.separator +
		    "PhotoMesa" + File.separator + "temp" + File.separator +
		    s.substring(s.lastIndexOf("/"));
		f = new File(st);
		// A name an earlier image of this copy took gets a number: x.jpg, then x-1.jpg, ...
		for (int n = 1; scaledImages.contains(f); n++) {
		    f = new File(st.replaceFirst("(\\.[^./\\\\]*)?$", "-" + n + "$1"));
		}
	    } catch (Exception e) {
		return null;
	    }

	    // The directory is registered for deletion before the files inside it; delete-on-exit runs
	    // in reverse order of registration, so the files are removed first and the directory is
	    // empty by then.
	    File dir = f.getParentFile();
	    if (!dir.exists()) {
		dir.mkdirs();
		dir.deleteOnExit();
	    }

	    BufferedImage scaledImage = null;

	    try {
		scaledImage = ThumbnailUtil.createScaledImage(imageItem.getURL(),
							      photomesa.getResizingImageSize());
	    }
	    catch (Exception e) { }

	    if (scaledImage == null) return null;
	    
	    // Encodes with the application's JPEG quality; any failure returns null, so that item is
	    // dropped from the list.
	    try (FileOutputStream fOutput = new FileOutputStream(f)) {
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(fOutput);
		JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(scaledImage);
		param.setQuality(photomesa.getJPEGEncodeQuality(), false);
		encoder.setJPEGEncodeParam(param);
		encoder.encode(scaledImage);
            } catch (Exception e) {
		return null;
            }

	    f.deleteOnExit();
	    return f;
	}
    }
}
