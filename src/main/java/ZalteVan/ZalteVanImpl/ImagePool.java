package ZalteVan.ZalteVanImpl;

import java.awt.Image;
import java.net.URL;
import java.util.Vector;

/**
 * Holds at most MAX_PREFETCH_SIZE (3) readers. When full, the least recently used reader is
 * evicted and its image released, unless it holds the image about to be needed next.
 */
public class ImagePool {
    private Vector imageReaders = new Vector();

    private static int MAX_PREFETCH_SIZE = 3;

    /**
     * Fetches and returns the image for the specified imageItem
     * and pre-fetches the image for the specifed nextItem.
     * 
     * @param    imageItem  the imageItem whose image is requested
     * @param    nextItem   the imageItem whose image will be pre-fetched
     * 
     * @return  the image of the specified imageItem
     */
    public Image getImage(ImageItem imageItem, ImageItem nextItem) {
	return getImage( imageItem, nextItem, true );
    }
    
    /**
     * Fetches and returns the image for the specified imageItem.
     * If the image has already been read, it is returned. Otherwise, if the asynch
     * flag is false, waits for the <code>imageReader</code> to finish and returns its image;
     * if the asynch flag is true, returns null. Either way, pre-fetches the image for
     * the specifed <code>nextItem</code>.
     * 
     * @param    imageItem  the imageItem whose image is requested
     * @param    nextItem   the imageItem whose image will be pre-fetched
     * @param    asynch     the flag to picking up image asynchronously
     * 
     * @return  the image of the specified imageItem
     */
    public Image getImage(ImageItem imageItem, ImageItem nextItem, boolean asynch) {

	if (imageItem == null || imageItem.getURL() == null) {
	    return null;
	}

	ImageReader imageReader = getImageReader(imageItem, nextItem, asynch);
	Image result = null;

	if (imageReader == null) return null;

	if (imageReader.isCompleted()) {
	    result = imageReader.getImage();
	}
	else {
            // An asynch caller gets null for an unfinished read. The reader later passes the image
            // to its item itself.
            if (!imageReader.isCompleted() && !asynch) {
                try {
                    // The caller is about to block on this reader, so it runs at top priority
                    // instead of its starting minimum.
                    imageReader.setPriority(Thread.MAX_PRIORITY);
                    imageReader.join();
                    result = imageReader.getImage();
                }
                catch (InterruptedException e) {
                    // On interrupt this returns without prefetching nextItem.
                    return null;
                }
            }
	}

	/* pre-fetch the nextItem */
	prefetch( nextItem );
	return result;
    }

    /**
     * Only the first matching reader is marked. The next getImageReader call drops it from the
     * pool.
     */
    void remove(URL url) {
	for (int i = 0; i < imageReaders.size(); i++) {
	    ImageReader imageReader = (ImageReader)imageReaders.elementAt(i);

	    if (imageReader.hasURL( url )) {
		imageReader.setAsInvalid();
		break;
	    }
	}
    }

    /**
     * Synchronized so that the purge, lookup, eviction and insertion on imageReaders happen as one
     * step per call.
     */
    private synchronized ImageReader getImageReader(ImageItem imageItem, ImageItem nextItem,
						    boolean asynch) {
	ImageReader imageReader = null;
	ImageReader oldestImageReader = null;

	if (imageItem == null) return null;

	URL nextURL = null;
	URL url = imageItem.getURL();
	if (nextItem != null) nextURL = nextItem.getURL();

	// remove invalid imageReaders from our pool first
	Vector invalidOnes = new Vector(0);
	for (int i = 0; i < imageReaders.size(); i++) {
	    ImageReader imageReader0 = (ImageReader)imageReaders.elementAt(i);
	    if (!imageReader0.isValid()) invalidOnes.add( imageReader0 );
	}
	// remove all invalid ones we stored in list so we don't get concurrent modification exceptions
	for (int i = 0; i < invalidOnes.size(); i++) {
	    ImageReader imageReader0 = (ImageReader)invalidOnes.elementAt(i);
	    imageReaders.remove( imageReader0 );
	}

	for (int i = 0; i < imageReaders.size(); i++) {
	    ImageReader imageReader0 = (ImageReader)imageReaders.elementAt(i);

	    if (imageReader0.hasURL( url )) {
		imageReader = imageReader0;
		// A hit makes this reader the most recently used, keeping it from eviction.
		imageReader.refreshTimeStamp();
	    } else {
		// The reader holding nextURL is never chosen for eviction, so a prefetched image is not
		// dropped just before it is shown.
		if (oldestImageReader == null || imageReader0.olderThan(oldestImageReader))
		    if (nextURL == null || !imageReader0.hasURL( nextURL ))
			oldestImageReader = imageReader0;
	    }
	}

	if (imageReader != null) return imageReader;

	ImageReader newImageReader;
	
	try {
	    newImageReader = new ImageReader(imageItem, asynch);
	    newImageReader.start();
	}
	catch (Exception e) {
	    // A reader that cannot be built (null URL) or started yields null and leaves the pool
	    // unchanged.
	    return null;
	}

	if (imageReaders.size() < MAX_PREFETCH_SIZE) {
	    imageReaders.add( newImageReader );
	} else {
	    imageReaders.remove( oldestImageReader );
	    imageReaders.add( newImageReader );
	    oldestImageReader.release();
	    oldestImageReader = null;
	    System.gc();
	}

	return newImageReader;
    }

    /**
     * No next item is passed, so any reader may be evicted and prefetching does not chain.
     */
    public void prefetch(ImageItem imageItem) {
	if (imageItem != null) {
	    // a prefetch always reads asynchronously
	    getImageReader( imageItem, null, true );
	}
    }

    public void debug() {
	System.out.println( "Images in Pool " );
	for (int i = 0; i < imageReaders.size(); i++) {
	    ImageReader imageReader = (ImageReader)imageReaders.get( i );
	    System.out.println( "url[" + i + "]: " + imageReader.getURL() );
	}
    }
}
