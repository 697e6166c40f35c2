package ZalteVan.ZalteVanImpl;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;

/**
 * One-shot thread that loads a single image at minimum priority. completed is set when run ends
 * whatever the outcome, and image stays null on failure.
 */
public class ImageReader extends Thread {	
    URL			url;
    volatile Image	image;
    long		timeStamp;
    volatile boolean	completed = false;
    boolean		valid = true;
    boolean		asynch;
    ImageItem		imageItem;
    
    public ImageReader(ImageItem imageItem, boolean asynch) throws Exception {
	this.imageItem = imageItem;
	if (imageItem != null) {
	    url = imageItem.getURL();
	    if (url == null) throw new Exception( "invalid URL; null" );
	}
	// ImagePool compares this value through olderThan to pick the least recently used reader.
	timeStamp = (new Date()).getTime();
	setPriority( Thread.MIN_PRIORITY );
	this.asynch = asynch;
    }

    public URL getURL() {
	return url;
    }

    public void run() {
	File f;
	MediaTracker mediaTracker;
	
	// With no item or URL, run only marks the reader completed, with a null image.
	if (imageItem != null && url != null) {

	    try {
		
		if (imageItem != null && imageItem.usePrivateImageFunction()) {
		    /* use private image function to get image */
		    image = imageItem.readImage(url);
		} else if (imageItem.getFile() != null) {
		    f = imageItem.getFile();
		    if (!f.exists()) {
			image = null;
			completed = true;
			// A missing file completes with a null image, so the asynch branch never calls
			// updateImage.
			return;
		    }
		    /* 
		     * for windows: if user sees shortcut name
		     * translate to real name
		     */
		    if (System.getProperty("os.name").indexOf("Windows") != -1 &&
			f.toString().toLowerCase().endsWith(".lnk")) {
			// If the shortcut cannot be resolved this yields null. f.getCanonicalPath() below then
			// throws, and the inner catch leaves image null.
			f = getLinkFile(f);
		    } else {
			f = f.getCanonicalFile();
		    }

		    try {
			/* if there is an error here, we handle gracefully */
			image = Toolkit.getDefaultToolkit().createImage( f.getCanonicalPath() );
			mediaTracker = new MediaTracker( imageItem.photomesa.getCanvas() );
			mediaTracker.addImage( image, 0 );
			// Blocks this reader thread until the image has loaded or failed.
			mediaTracker.waitForID( 0 );
		    }
		    catch (Exception e) {
			System.out.println("Couldn't load image: " + url);
			image = null;
		    }
		} else {
		    image = Toolkit.getDefaultToolkit().createImage( url );
		    mediaTracker = new MediaTracker( imageItem.photomesa.getCanvas() );
		    mediaTracker.addImage( image, 0 );
		    try {	
			mediaTracker.waitForID( 0 );
		    }
		    catch (InterruptedException e) {
			
			image = null;
		    }	
		    // A zero or negative size is treated as a failed load.
		    if (image == null || image.getWidth( null ) <= 0 || image.getHeight( null ) <= 0) {
			image = null;
		    }
		}	
	    } catch (Exception e) {
		System.out.println("Couldn't load image: " + url);
	    }
	} 
	// Set before updateImage. A caller polling isCompleted may see true before the item has
	// received the image.
	completed = true;

        // Only asynch readers push the image to the item. Synchronous callers take it through
        // getImage after join.
        if (asynch && (image != null) && (imageItem != null)) {            
            imageItem.updateImage(image, ImageItem.ORIGINAL_IMAGE);
        }
    }

    public Image getImage() {
	return image;
    }

    public void refreshTimeStamp() {
	timeStamp = (new Date()).getTime();
    }

    public boolean isCompleted() {
	return completed;
    }

    public boolean olderThan(ImageReader imageReader) {
	if (timeStamp < imageReader.timeStamp) return true;
	return false;
    }

    public boolean hasURL(URL url) {
	if (url == null) return false;
        
	// Compares string forms, so URLs match only when spelled identically. This avoids URL.equals,
	// which may resolve host names.
	if (this.url.toString().equals(url.toString())) return true;
	return false;
    }

    public void setAsInvalid() {
	valid = false;
    }

    public boolean isValid() {
	return valid;
    }

    /**
     * Called by ImagePool on eviction. It drops the image and the item's buffer.
     */
    public void release() {
	image = null;
	if (imageItem != null) imageItem.releaseBuffer();
    }
    
    /************************************************************************
     *  Resolves a Windows shortcut (.lnk) file to its target.
     *	  file_position 0 is the beginning of file
     *      76 (decimal) refers to the 77th character in the file
     *  there is a 2 byte count at position 0x4c
     *************************************************************************/
    public static File getLinkFile(File f) {
	// Two-byte counts are low byte plus high byte times 256. For example, bytes 0x10 and 0x01 give
	// 16 + 256 = 272.
	try (BufferedInputStream inStream = new BufferedInputStream(new FileInputStream( f ))) {
	
	    int file_position;
	    int read_count;
	    file_position = -1;
	
	    read_count = 0;
	    // Reads 77 bytes, offsets 0 to 76. This leaves file_position holding the byte at 0x4c, the
	    // low byte of the count.
	    while (read_count <= 76) {
		file_position = inStream.read();
		read_count++;
	    }
	
	    // The next thing in the file is a 2-byte count of the
	    // location field.  Multiply the next byte by 256 and add it
	    // to the previous one to get that count.
	    int locationByteCount = file_position + inStream.read() * 256;
	
	    // If we didn't reach the end of the file, skip the location field
	
	    if (file_position >= 0) {
		read_count = 1;
		while (read_count <= locationByteCount) {
		    file_position = inStream.read();
		    read_count++;
		}
	    } else {
		return null;
	    }
	
	    // 0x14 (0..20) covers the file offset field,
	    // the file volume id field, and the next record count.
	
	    read_count = 0;
	    // Reads 21 bytes, offsets 0 to 20 of this span.
	    while (read_count <= 0x14) {
		file_position = inStream.read();
		read_count++;
	    }
	
	    // The next thing in the file is a 2-byte byte count of the
	    // linkpath field. Again, multiply the next byte by 256 and
	    // add it to the previous one to get that count.
	
	    int linkPathByteCount = file_position + inStream.read() * 256;
	
	    if (file_position >= 0) {
		int ii = 1;
		// Runs 7 times, for ii from 1 to 7.
		while (ii < 8) {
		    ii = ii + 1;
		    file_position = inStream.read();
		    linkPathByteCount = linkPathByteCount - 1;
		}
	    } else {
		return null;
	    }
	
	    // Then there is the file offset, the volume id, and the
	    // next counter.  Advance the file position past these
	    // fields and end up at the beginning of the linkpath
	    // field.
	
	    int file_offset = file_position; 
	    if (file_offset >= 0) {
		int ii = 0;
		while (ii < file_offset) {
		    ii = ii + 1;
		    file_position = inStream.read();
		    linkPathByteCount = linkPathByteCount - 1;
		}
	    } else {
		return null;
	    }
	
	    // The linkpath field in the file is terminated with a
	    // character value of 0.  Read the linkpath field one
	    // character at a time, up to the terminating 0 value,
	    // and store it in the linkPath variable.
	
	    // No field can be longer than the file.
	    byte[] linkPath = new byte[(int) f.length()];
	    int lpPtr = 0;
	
	    // the last byte read above is taken as the first character of linkpath
	    linkPath[lpPtr++] = (byte) file_position;
	    while ((file_position = inStream.read()) > 0) {
		linkPath[lpPtr++] = (byte) file_position;
		linkPathByteCount = linkPathByteCount - 1;
	    }
	    // Decoded with the platform charset. trim removes the trailing zero bytes of the unused
	    // buffer.
	    String linkPathS = new String(linkPath).trim();
	
	    // If the byte count says that there are more bytes in the
	    // linkpath field, skip them here.
	
	    if (linkPathByteCount >= 0) {
		for (int byteIndex = 0; byteIndex < linkPathByteCount; byteIndex++) {
		    file_position = inStream.read();
		}
	    } else {
		// A negative count means the path used up the whole field, so it is returned alone.
		if ((linkPathS != null) && (linkPathS.length() > 0)) {
		    return new File( linkPathS );
		} else {
		    return null;
		}
	    }
	
	    // The description field is terminated with a null ascii
	    // character, so read up to it.
	
	    byte[] description = new byte[(int) f.length()];
	    int descPtr = 0;
		
	    // the last byte read above is taken as the first character of description
	    description[descPtr++] = (byte) file_position;
	    while ((file_position = inStream.read()) > 0) {
		description[descPtr++] = (byte) file_position;
	    }
	
	    String descS = new String(description).trim();
		    
	    // Then there is another string, also NUL character terminated.
	
	    file_position = inStream.read();  // first character of pathfile
	
	    byte[] pathfile = new byte[(int) f.length()];
	    int patPtr = 0;
		
	    pathfile[patPtr++] = (byte) file_position;
	    while ((file_position = inStream.read()) > 0) {
	        pathfile[patPtr++] = (byte) file_position;
	    }
	
	    String pathfileS = new String(pathfile).trim();

	    // The result is the link path followed by the final string.
	    return new File( linkPathS + pathfileS );

	} catch (IOException ioe) {
	    System.out.println(ioe);
	    return null;
	}
    }
    
}
