package ZalteVan.ZalteVanImpl;

import ZalteVan.ThumbnailManager;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

/**
 * This thumbnail manager is set up to retrieve thumbnails through a URL. In
 * particular, given an image url of the form:
 * http://host:port/path/filename.ext the thumbnail used for zoom level n is
 * http://host:port/path/thumbs/filename-thumbn.ext
 */
public class DefaultThumbnailManager implements ThumbnailManager {

	// make a new ImageItem for the given image and zoom level.
	public Image getThumbnail(ImageItem item, int zoom_level) {

		// Null when no thumbnail URL could be composed.
		URL url = getThumbURL(item, zoom_level, item.photomesa.getThumbnailBase());

		if (url == null) {
			return null;
		}

		Image requestedThumb = null;
		try {
			// file URLs are loaded through their canonical file path
			if (url.toString().startsWith("file:")) {
				// A missing file leaves the result null, and any load failure in this branch also
				// yields null.
				File file = new File(url.getFile());
				if (file != null && file.exists()) {
					try {
						requestedThumb = Toolkit.getDefaultToolkit().createImage(file.getCanonicalPath());
						MediaTracker tracker = new MediaTracker(item.photomesa.getCanvas());
						tracker.addImage(requestedThumb, 0);
						// waitForID blocks the caller until the image finishes loading or fails.
						tracker.waitForID(0);
					} catch (Exception e) {
						requestedThumb = null;
					}
				}

			} else {
				requestedThumb = Toolkit.getDefaultToolkit().createImage(url);
				MediaTracker tracker = new MediaTracker(item.photomesa.getCanvas());
				tracker.addImage(requestedThumb, 0);
				try {
					// Only an interruption clears the result here.
					tracker.waitForID(0);
				} catch (InterruptedException e) {
					requestedThumb = null;
				}
			}

		} catch (Exception e) {
			// fall through and return whatever was loaded
		}
		return requestedThumb;
	}

	/** Assumes URL of the form (scheme)://(host)/path/name.(extension) */
	private URL getThumbURL(ImageItem item, int zoom_level, Object thumbnailBase) {
		URL thumbURL = null;

		URL url = item.getURL();

		// level -2 means the original image
		if (zoom_level == ImageItem.ORIGINAL_IMAGE) {
			thumbURL = url;
		} else {
			String url_name = null;
			String str = url.toString();
			String path = "";
			String name = "";
			String ext = "";

			final String thumbdir_name = "photomesa-thumbs";

			int index = str.lastIndexOf("/");
			path = str.substring(0, index);

			name = str.substring(index + 1, str.length());

			if (thumbnailBase == null) {
				// split off the extension, keeping its dot
				int ext_index = name.lastIndexOf(".");
				// A name without a dot, or starting with one, keeps its full text and gets no
				// extension.
				if (ext_index > 0) {
					ext = name.substring(ext_index);
					name = name.substring(0, ext_index);
				}

				if (path.endsWith("/")) {
					url_name = path + "thumbs/" + name + "-thumb" + zoom_level + ext;
				} else {
					url_name = path + "/thumbs/" + name + "-thumb" + zoom_level + ext;
				}

			} else {
				// if a thumbnail base was specified, construct a link to
				// the thumbnail directory based upon the image's original
				// url.
				name = str.replace(':', '/');

				// be sure that there are only single slashes in any place
				boolean done = false;
				while (!done) {
					int idx = name.indexOf("//");
					if (idx < 0) {
						done = true;
					} else {
						name = name.substring(0, idx) + name.substring(idx + 1);
					}
				}

				String base = thumbnailBase.toString();
				if (base.endsWith("/")) {
					url_name = base + thumbdir_name + "/thumbs" + zoom_level + "/" + name;
				} else {
					url_name = base + "/" + thumbdir_name + "/thumbs" + zoom_level + "/" + name;
				}
			}

			try {
				thumbURL = new URL(new String(url_name));
			} catch (Exception e) {
				// A composed URL that cannot be parsed is reported and yields null, which
				// getThumbnail passes on as a null image.
				System.out.println("Something went wrong with composing a thumb url for " + url + " with level " + zoom_level);
				thumbURL = null;
			}
		}

		return thumbURL;
	}

	// Thumbnails are only read from their URLs; nothing is created here.
	public void createThumbnail(ImageItem item, boolean useTmpFile) throws Exception
	{
	}

	// Deletion of thumbnails is not supported.
	public void deleteThumbnail(ImageItem item) throws Exception
	{
	}

	// Refreshing thumbnails is not supported.
	public void refreshThumbnail(ImageItem item) throws Exception
	{
	}

	// get notified if a thumbnail image goes missing after being reported to
	// exist.
	public boolean missingThumbnail(ImageItem item, int zoom_level) throws Exception
	{
		return false;
	}

	// Rotation is not supported.
	public void rotateImageItem(ImageItem item, int rotation) throws Exception
	{
	}

	// Resizing is not supported.
	public void resizeImageItem(ImageItem item, int size, float quality) throws Exception
	{
	}
}
