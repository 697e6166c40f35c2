package WelnoNor;

import ZalteVan.ThumbnailManager;
import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.ThumbnailUtil;
import ZalteVan.ZalteVan_2;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Implements a ThumbnailManager where the thumbnail file associated with the
  * file ${image.jpg} is named ${image}-thumb${widthIndex}.jpg in a <code>thumbs/</code>
  * directory next to the image.
  * If the thumbnail base is a File, then the thumbnail files are of the form
  * "${thumbnailbase}/photomesa-thumbs/${path}/${nameroot}-thumb${widthIndex}.${extension}".
  */
public class PhotoMesaThumbnailManager implements ThumbnailManager {

    /**
      * Gets a thumbnail at specified size.  Any problem with returned thumbnail
      * (e.g. exception), this method should just return <code>null</code>.
      * @param item the item with the file and location information
      * @param width  the width index of the thumbnail, or -2 for the full image
      */
    @Override
    public Image getThumbnail(final ImageItem item, int width) {
        // A null item or an item without a file gives null instead of an exception, as the
        // contract above asks.
        if (item == null || item.getFile() == null) return null;

        // if width is unknown (-2) return the full image
        if (width == ImageItem.ORIGINAL_IMAGE) return ThumbnailUtil.getFullImage(item);

        // A File thumbnail base puts the thumbnail under photomesa-thumbs. Any other base, or
        // none, puts it in thumbs/ beside the image.
        File f = getThumbnailFile(item.getFile(), width,
                                  item.getZalteVan().getThumbnailBase());

        if (f == null) return null;

        Image i = null;

        try {
            // createImage only starts loading. The MediaTracker wait below blocks until the image
            // has loaded or failed; a failed load gives null, so the caller gets pixels that are
            // ready or nothing.
            i = Toolkit.getDefaultToolkit().createImage(f.getCanonicalPath());

            // MediaTracker needs a component to observe. The owning canvas is used only for that.
            MediaTracker mt = new MediaTracker(item.getZalteVan().getCanvas());
            mt.addImage(i, 0);
            mt.waitForID(0);
            if (mt.isErrorID(0)) i = null;
        }
        catch (Exception e) { i = null; }

        return i;
    }


    /**
      * Get the file name for the thumbnail associated with the indicated file
      * and width index.  Note: this does not create the file, only determine its
      * name by using the following rules:
      * <ul>
      * <li> If <code>thumbBase</code> is a File, the thumbnail file will be in
      * <code>${thumbBase}/photomesa-thumbs/${filepath}</code>, where colons are
      * removed from the original file path.  Otherwise it will be in a directory
      * called <code>thumbs/</code> in the directory of the originating file.
      * <li> The thumbnail file name will be the root of the original file name
      * followed by <code>"-thumb"</code>, the <code>widthIndex</code> and the
      * extension of the original file.
      * </ul>
      * Example: <tt>${pictures}/HelloWorld.jpg</tt> would have
      * <tt>${pictures}/thumbs/HelloWorld-thumb1.jpg</tt> as its thumbnail for <code>widthIndex=1</code>.
      * A <code>widthIndex</code> of -2 returns the original file.
      */
    static File getThumbnailFile(File originalFile, int widthIndex, Object thumbBase) {

        // if widthIndex indicates original width, return original file
        if (widthIndex == ImageItem.ORIGINAL_IMAGE) return originalFile;

        String path = null;

        // now get just the file name of the thumbnail
        String fullPath = originalFile.getName();

        // Only a File selects the shared-directory layout. A String or other object falls through
        // to the thumbs/ layout.
        if (thumbBase != null && thumbBase instanceof File) {
            // The full path is used, not just the name, so same-named images in different
            // directories map to different thumbnails.
            path = originalFile.toString();

            boolean pathCompressed = false;

            // iteratively take the path and make it represent simple filename
            while (!pathCompressed) {
                // Every colon is removed so the path can be nested under the base. For example,
                // C:\pics\a.jpg becomes C\pics\a.jpg, and getOriginalFile puts the drive colon
                // back.
                int index = path.indexOf(":");

                if (index < 0)
                    pathCompressed = true;
                else path = path.substring(0, index) + path.substring(index+1);
            }

            // get the extension if it exists
            String extension = "";
            int index = path.lastIndexOf(".");

            // With no dot in the file name, or only a dot at position 0, the extension stays empty
            // and the thumbnail gets none either; a dot in a directory name is no extension.
            if (index > 0 && index > path.lastIndexOf(File.separator)) {
                extension = path.substring(index);
                path = path.substring(0, index);
            }

            String baseString = thumbBase.toString();

            // Checking the trailing separator avoids doubling it. Example: base D:\t, file
            // C:\pics\a.jpg and widthIndex 1 give D:\t\photomesa-thumbs\C\pics\a-thumb1.jpg.
            if (baseString.endsWith(File.separator))
                path = baseString + "photomesa-thumbs" + File.separator +
                    path + "-thumb" + widthIndex + extension;
            else path = baseString + File.separator + "photomesa-thumbs" + File.separator +
                     path + "-thumb" + widthIndex + extension;
        }
        else {
            String extension = "";
            // Only the file name is split here, so a dot in a directory name is never taken for
            // the extension.
            int index = fullPath.lastIndexOf(".");

            if (index > 0) {
                extension = fullPath.substring(index);
                fullPath = fullPath.substring(0, index);
            }

            // Precondition: originalFile has a parent path; getParent returns null otherwise.
            String parent = originalFile.getParent();

            if (parent.endsWith(File.separator))
                path = parent + "thumbs" + File.separator + fullPath + "-thumb" + widthIndex + extension;
            else path = parent + File.separator + "thumbs" + File.separator + fullPath + "-thumb" + widthIndex + extension;
        }

        return new File(path);
    }

    /**
      * Input is a thumbnail file whose path begins with the thumbnail
      * base.  This code will strip out the thumbnail base path from the file
      * and return the original file for which the thumbnail was created.  This
      * assumes that the thumbnail file ends in <kbd>-thumb[digit].[extension]</kbd>.
      */
    static File getOriginalFile(File thumbFile, Object thumbBase) {
        // thumbBase is only tested for null. The base prefix is found by searching for
        // photomesa-thumbs below.
        if (thumbBase == null) return null;

        String path = thumbFile.toString();
        String baseName = thumbFile.getName();
        String extension = "";

        // take off -thumb[index].extension
        int offset = baseName.lastIndexOf(".");

        if (offset > 0) {
            extension = baseName.substring(offset);
            // This drops the extension plus "-thumb" and one more character, seven in all, which
            // assumes a single-digit width index. Example: a-thumb1.jpg gives "a" and ".jpg".
            baseName = baseName.substring(0, offset - "-thumb0".length());
        }

        // find the "photomesa-thumbs" directory in the path
        int index = path.indexOf("photomesa-thumbs");

        if (index < 0) return null;

        // The first photomesa-thumbs in the path is used. The separator after it is skipped where
        // paths start with a drive letter; where they start with '/', it is the original's root.
        String str = path.substring(index + "photomesa-thumbs".length() + (File.separatorChar == '/' ? 0 : 1));

        // if the head of str is a drive letter followed by a separator, then we
        // put back the : that was removed when the thumbnail path was made
        if ((str.charAt(0) >= 'a' && str.charAt(0) <= 'z') ||
              (str.charAt(0) >= 'A' && str.charAt(0) <= 'Z')) {
            if (str.charAt(1) == File.separatorChar)
                str = "" + str.charAt(0) + ":" + str.substring(1);
        }

        // find the name of the original file
        index = str.lastIndexOf(File.separator);

        // A path with no separator after photomesa-thumbs cannot name a directory, so null is
        // returned.
        if (index < 0) return null;

        String dir = str.substring(0, index);

        // The thumbnail's extension is reused for the original. Example:
        // D:\t\photomesa-thumbs\C\pics\a-thumb1.jpg maps back to C:\pics\a.jpg.
        str = dir + File.separator + baseName + extension;

        return new File(str);
    }

    /** Takes the file and simulates where the thumbnail directory should
        * be.  Uses the thumbbase and the "photomesa-thumbs" directory if
        * the thumbbase is a File, else returns null.
        */
    static File getThumbnailBaseFile(File originalFile, Object thumbBase) {
        if (thumbBase == null || !(thumbBase instanceof File))
            return null;

        String fullPath = originalFile.toString();

        boolean pathCompressed = false;

        // iteratively take the path and make it represent simple filename
        while (!pathCompressed) {
            // This must strip colons exactly as getThumbnailFile does, or the directory computed
            // here will not match where thumbnails are written.
            int index = fullPath.indexOf(":");

            if (index < 0)
                pathCompressed = true;
            else fullPath = fullPath.substring(0, index) + fullPath.substring(index+1);
        }

        String baseString = thumbBase.toString();
        String result = null;

        if (baseString.endsWith(File.separator))
            result = baseString + "photomesa-thumbs" + File.separator + fullPath;
        else result = baseString + File.separator + "photomesa-thumbs" + File.separator
                         + fullPath;

        // Example: base D:\t and C:\pics\a.jpg give D:\t\photomesa-thumbs\C\pics\a.jpg, the image
        // name without any -thumb suffix.
        return new File(result);
    }

    /**
      * Create the thumbnails at every width for the item.  Existing thumbnail
      * files are kept unless <code>force</code> is <code>true</code>.
      *
      * If built-in thumbnails are enabled and the file contains one, that
      * thumbnail is used as the source (for speed).  Otherwise the
      * Java widget methods are used.
      */
    @Override
    public void createThumbnail(ImageItem ii, boolean force) throws Exception {
        if (ii == null)
            throw new Exception("Invalid imageitem: null");

        Image image = null;
        // When enabled, a thumbnail embedded in the JPEG seeds the chain. Any failure here is
        // ignored, and the image file itself is loaded instead.
        ExifProperties prop = new ExifProperties();

        try {
            if (ii.getZalteVan().getUsingBuiltInThumbnail() &&
                prop.fromJPEG(ii.getFile()))
                image = prop.getThumbnail();
        }
        catch (Exception e) {}

        File base = null;

        try {
            // A non-File base makes the cast throw and counts as null, so such items use the
            // thumbs/ layout, matching getThumbnail.
            base = (File)ii.getZalteVan().getThumbnailBase();
        }
        catch (Exception e) { base = null; }

        // create the thumbnails from largest to smallest, each one
        // serving as the source of the next
        for (int i = ZalteVan_2.THUMB_WIDTHS.length - 1; i >= 0; i--) {
            // A null result at one width makes the next smaller width load the original file
            // again.
            image = createThumbnail(ii.getFile(), i, image, base, force);
        }
    }

    /**
      * Create thumbnail for an image of given width.
      * If the <kbd>image</kbd> is not <kbd>null</kbd>, then it is used as the
      * source for the thumbnail, else the original file is loaded.
      * If force is <kbd>true</kbd> then the thumbnail is always made even if
      * one already exists.
      * Returns the thumbnail image, or <kbd>null</kbd> on failure.
      */
    private Image createThumbnail(File origFile, int widthIndex, Image image,
                                  Object thumbBase, boolean force) throws Exception {
        File thumbFile = getThumbnailFile(origFile, widthIndex, thumbBase);

        if (thumbFile == null) return null;

        // check if thumbnail already exists
        if (thumbFile.exists() && !force) {
            // An existing thumbnail is loaded and returned, so it becomes the source for the next
            // smaller width instead of being regenerated.
            Image i = Toolkit.getDefaultToolkit().createImage(thumbFile.getCanonicalPath());

            // FileUtil.staticFrame serves as the MediaTracker component, so no canvas is needed
            // here.
            MediaTracker mt = new MediaTracker(FileUtil.staticFrame);

            mt.addImage(i, 0);
            mt.waitForID(0);

            // return thumbnail if we could create an image and
            // its dimensions are positive
            if (i == null || i.getWidth(null) <= 0 || i.getHeight(null) <= 0)
                return null;
            else return i;
        }

        // Only reached with force set, or when no thumbnail exists. Any old file is removed before
        // writing.
        if (thumbFile.exists())
            thumbFile.delete();

        // create the directory if necessary
        if (!thumbFile.getParentFile().exists())
            thumbFile.getParentFile().mkdirs();

        // get the original image
        if (image == null) {
            try {
                // On Windows a .lnk shortcut is resolved to its target before loading. Elsewhere
                // the path is loaded as is.
                if (System.getProperty("os.name").indexOf("Windows") != -1 &&
                    origFile.toString().toLowerCase().endsWith(".lnk")) {
                    File linkTarget = WindowsLinkManager.resolveLink(origFile);
                    image = Toolkit.getDefaultToolkit().createImage(linkTarget.getCanonicalPath());
                }
                else {
                    image = Toolkit.getDefaultToolkit().createImage(origFile.getCanonicalPath());
                }

                if (image == null) return null;

                MediaTracker mt = new MediaTracker(FileUtil.staticFrame);

                mt.addImage(image, 0);
                // An interrupt while waiting is ignored. The size check below decides whether the
                // image is usable.
                try {
                    mt.waitForID(0);
                }
                catch (InterruptedException e2) {}
            }
            catch (Exception e) { return null; }
        }

        BufferedImage bi;

        // getWidth and getHeight return -1 while the size is unknown, so a failed or partial load
        // ends here with null.
        if (image == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0)
            return null;

        // now make the scaled image
        try {
            bi = ThumbnailUtil.createScaledImage(image, widthIndex);
        }
        catch (Exception e) { return null; }

        if (bi == null) return null;

        // The data is always JPEG-encoded, while the file name keeps the original's extension,
        // e.g. a.png becomes a-thumb1.png.
        FileOutputStream out = new FileOutputStream(thumbFile);
        boolean written = false;
        try {
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
            JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
            param.setQuality(0.9f, false); // 90% quality
            encoder.setJPEGEncodeParam(param);
            encoder.encode(bi);
            written = true;
        } finally {
            out.close();
            // A partial thumbnail would later pass for a current one, so it is removed.
            if (!written) thumbFile.delete();
        }
        // The scaled image is returned so the caller can scale the next smaller width from it
        // rather than from the full image.
        return bi;
    }

    /**
      * First delete both thumbnail files, then
      * re-create the thumbnail files.
      */
    @Override
    public void refreshThumbnail(ImageItem ii) throws Exception {
        // Deleting first clears both layouts. The following create with force then writes every
        // width anew.
        deleteThumbnail(ii);

        createThumbnail(ii, true);
    }

    /**
      * Remove both possible thumbnail files (thumbs/ and thumb-dir/ directories).
      * @param ii the item of the original (not thumbnail).
      */
    @Override
    public void deleteThumbnail(ImageItem ii) throws Exception {
        if (ii == null || ii.getFile() == null) return;

        for (int i = ZalteVan_2.THUMB_WIDTHS.length - 1; i >= 0; i--) {
            File f = getThumbnailFile(ii.getFile(), i,
                                      ii.getZalteVan().getThumbnailBase());

            // remove possible thumb in "thumb-dir/"
            if (f != null && f.exists()) f.delete();

            // With a base set, thumbnails may also be left beside the image from runs without a
            // base, so both places are cleared.
            if (ii.getZalteVan().getThumbnailBase() != null) {
                // now remove possible thumb in "thumbs/"
                f = getThumbnailFile(ii.getFile(), i, null);

                if (f != null && f.exists()) f.delete();
            }
        }
    }

    /**
      * Remove both possible thumbnail files (thumbs/ and thumb-dir/ directories).
      */
    static void deleteThumbnail(File f, Object thumbDirObj) {
        if (f == null) return;

        for (int i = ZalteVan_2.THUMB_WIDTHS.length - 1; i >= 0; i--) {
            // remove the thumbnails in thumb-dir/
            File thumb = getThumbnailFile(f, i, thumbDirObj);

            if (thumb != null && thumb.exists())
                thumb.delete();

            if (thumbDirObj != null) {
                // remove the thumbnails in thumbs/
                thumb = getThumbnailFile(f, i, null);

                if (thumb != null && thumb.exists())
                    thumb.delete();
            }
        }
    }

    /**
      * Checks whether the imageitem is missing an up-to-date thumbnail.  If so,
      * its thumbnails are deleted and <kbd>true</kbd> is returned.
      */
    @Override
    public boolean missingThumbnail(ImageItem ii, int widthIndex) throws Exception {
        if (ii == null || ii.getFile() == null || !ii.getFile().exists())
            return false;

        File f = getThumbnailFile(ii.getFile(), widthIndex,
                                  ii.getZalteVan().getThumbnailBase());

        // if thumbnail is missing or not newer than the original file
        if (!f.exists() || f.lastModified() <= ii.getFile().lastModified()) {
            // One stale width deletes every width, so the caller regenerates all of them. A
            // thumbnail with the same timestamp as the image counts as stale.
            deleteThumbnail(ii); // delete thumbnails

            return true;
        }

        return false;
    }

    /**
      * Needs to rotate image and save it (replacing the old one) and then delete
      * the old thumbnails and make new ones.  The thumbnail files for the original
      * file should age based on the original modified time.
      * @param degrees angle in degrees multiple of 90
      */
    @Override
    public void rotateImageItem(ImageItem ii, int degrees) throws Exception {
        File origFile = ii.getFile();

        if (origFile == null || !origFile.exists())
            throw new Exception("Invalid image");

        Image img = Toolkit.getDefaultToolkit().createImage(origFile.getCanonicalPath());
        MediaTracker mt = new MediaTracker(FileUtil.staticFrame);

        mt.addImage(img, 0);
        mt.waitForID(0);

        if (img == null || img.getWidth(null) <= 0 || img.getHeight(null) <= 0)
            throw new Exception("Invalid image");

        BufferedImage bi = FileUtil.rotateImage(img, degrees);

        // Restoring this time keeps the image's date unchanged. The thumbnails written afterwards
        // are newer, so missingThumbnail treats them as current.
        long modifiedTime = origFile.lastModified(); // save the modification time

        // write out full image
        FileOutputStream out = new FileOutputStream(origFile);
        try {
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
            JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
            // Every rotation re-encodes the JPEG. Maximum quality keeps the extra loss small.
            param.setQuality(1.0f, false); // 100% quality
            encoder.setJPEGEncodeParam(param);

            encoder.encode(bi);
        } finally {
            out.close();
        }
        origFile.setLastModified(modifiedTime);

        // This must follow the write and close so the new thumbnails are made from the rotated
        // file.
        refreshThumbnail(ii);  // generate thumbnails of newly rotated image
    }

    /**
      * Resize image associated with <kbd>ii</kbd> (replacing the old one).
      * @param desiredThumbWidth the thumbnail width index of the desired size
      * @param quality is the JPEG quality of the image in range [0,1].
      * @see <kbd>ZalteVan_2.THUMB_WIDTHS[]</kbd> for what an thumbWidth index represents.
      */
    @Override
    public void resizeImageItem(ImageItem ii, int desiredThumbWidth, float quality) throws Exception {
        File resizeFile = ii.getFile();

        if (!resizeFile.exists())
            throw new IOException("File not exist: " + resizeFile);

        long modifiedTime = resizeFile.lastModified();
        // The scaled image is read from the item's URL, not from resizeFile.
        BufferedImage bi = ThumbnailUtil.createScaledImage(ii.getURL(), desiredThumbWidth);

        if (bi == null)
            throw new IOException("Could not make scaled image: " + resizeFile);

        // write out full image
        FileOutputStream out = new FileOutputStream(resizeFile);
        try {
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
            JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
            // quality must be in [0,1]; the original file is overwritten with the scaled result.
            param.setQuality(quality, false);
            encoder.setJPEGEncodeParam(param);

            encoder.encode(bi);
        } finally {
            out.close();
        }
        resizeFile.setLastModified(modifiedTime);
    }
}
