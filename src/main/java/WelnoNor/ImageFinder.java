/*
 * Walks a directory tree, turns the image files it finds into ImageItems and groups them into
 * Region objects: one per directory, one per month or year of modification, or one per word in the
 * file names. The date and word passes first fill a Hashtable of buckets whose first element is
 * the key string, then turn each bucket into a Region. Every walk skips control directories named
 * by isControlFile, resolves .lnk files on Windows or canonicalizes paths elsewhere, and calls
 * processQueuedEvents for each entry. findThumbnails adds to the shared found set the originals
 * behind thumbnail files, and the directory and date passes remove each file they turn into an
 * ImageItem.
 */
package WelnoNor;

import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.Progress;
import ZalteVan.ZalteVanImpl.Region;
import ZalteVan.ZalteVanImpl.ThumbnailManagerFactory;
import ZalteVan.ZalteVan_2;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class ImageFinder {

    /**
     * Walks directory and asks PhotoMesaThumbnailManager for the original behind each file under
     * the thumbnail base. It adds that original to found when the file itself passes isValidImage.
     */
    static void findThumbnails(ZalteVan_2 zpm, Progress p, HashSet found, File directory, boolean recursive) throws InterruptedException {
        // Only look for thumbnails when there is a thumbnail base.

        Vector directories = new Vector();
        Vector subdirectoryNames = new Vector();

        // zpm is dereferenced here, so callers must pass a non-null one.
        if (zpm.getThumbnailBase() == null) {
            return;
        }

        if (ThumbnailManagerFactory.getInstance() == null) {
            return;
        }
        
        if (directory == null) {
            return;
        }

        // listFiles gives null when directory is not a directory or cannot be read; the walk then
        // ends quietly.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }

        if (p != null) {
            p.setLabel("Searching for images...", directory.getName());
        }
        
        for (int i = 0; i < files.length; i++) {
            // Keep repainting the screen, even while we're busy.
            if (zpm != null) {
                zpm.processQueuedEvents();
            }
        
            if (files[i].isDirectory() && files[i].getName() != null) {
                directories.add(files[i]);
                continue;
            }

            try {
                // Any exception from the lookup or the image check skips just this file.
                File original = PhotoMesaThumbnailManager.getOriginalFile(files[i], zpm.getThumbnailBase());
                
                if (original != null) {
                    if (ImageFinder.isValidImage(files[i])) {
                        if (!found.contains(original)) {
                            found.add(original);
                        }
                    }
                }
            } catch (Exception e) {
                continue;
            }
        }

        // Stop?
        if (!recursive) {
            return;
        }

        // Subdirectories are visited only after every file of the current directory, so the
        // progress label names the directory being scanned.
        for (Iterator iter = directories.iterator(); iter.hasNext(); ) {
            File new_directory = (File)iter.next();
            findThumbnails(zpm, p, found, new_directory, recursive);
        }
    }

    // One region for each directory that contains images
    static void createRegionsByDirectory(ZalteVan_2 zpm, Progress p, Vector regions, HashSet found, File directory, boolean recursive) throws InterruptedException {
        // directory is reassigned below, so the region's name and directory come from the resolved
        // path, not the one passed in.
        Vector directories = new Vector();
        Vector images = new Vector();

        // If we're running on windows, make sure to let people
        // double click on .lnks.
        if (System.getProperty("os.name").indexOf("Windows") != -1) {
            if (directory.getName().toLowerCase().endsWith(".lnk")) {
                // resolveLink may give null; that is caught by the check below. Non-.lnk
                // directories on Windows keep their path as given.
                directory  = WindowsLinkManager.resolveLink(directory);
            }
        } else {
            try {
                // On other systems the canonical form follows symbolic links; if it cannot be
                // computed, nothing is added for this subtree.
                directory = directory.getCanonicalFile();
            } catch (Exception e) {
                return;
            }
        }

        if (directory == null) {
            return;
        }
        
        if (isControlFile(zpm, directory)) {
            return;
        }

        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }

        if (p != null) {
            p.setLabel("Searching for images...", directory.getName());
        }
        
        for (int i = 0; i < files.length; i++) {
            // Keep repainting the screen, even while we're busy.
            if (zpm != null) {
                zpm.processQueuedEvents();
            }
        
            // The image test comes first, so an entry that passes it is never queued as a
            // directory. Files whose URL cannot be formed are skipped.
            if (isValidImage(files[i])) {
                try {
                    ImageItem image = new ImageItem(files[i].toURL());
                    image.setFile(files[i]);
                    images.add(image);
                    
                    // This file now has an ImageItem
                    found.remove(files[i]);
                } catch (Exception e) {
                    continue;
                }
                
            } else if (files[i].isDirectory() && files[i].getName() != null && !isControlFile(zpm, files[i])) {
                directories.add(files[i]);
                continue;
            }
        }

        // Only directories that hold images directly get a region, and images of subdirectories go
        // to their own regions. If /a holds 2 images and /a/b holds 3, the result is region "a"
        // with 2 and region "b" with 3, and an image-less parent gives none. The region date is
        // the directory's modification time.
        if (images.size() > 0) {
            Region r = new Region(images);
            r.setName(directory.getName());

            r.setDirectory(directory);
            try {
                // If the URL cannot be formed, the region is still added without one.
                r.setURL(directory.toURL());
            } catch (Exception e) {}

            r.setDate(directory.lastModified());
            regions.add(r);
        }

        // Stop?
        if (!recursive) {
            return;
        }

        for (Iterator iter = directories.iterator(); iter.hasNext(); ) {
            File new_directory = (File)iter.next();
            createRegionsByDirectory(zpm, p, regions, found, new_directory, recursive);
        }
    }

    // One region for each month or year of the images' modification dates
    static void createRegionsByDate(ZalteVan_2 zpm, Progress p, Vector regions, HashSet found, File directory, int time_span, boolean recursive) throws InterruptedException {
        // Create a big dumb hash table and fill it
        Hashtable buckets = new Hashtable();
        // One bucket table is filled across the whole tree, so images of one month from different
        // directories share a region.
        createRegionsByDateImpl(zpm, p, buckets, found, directory, time_span, recursive);

        // Now create regions and fill them
        String key;
        for (Iterator i = buckets.values().iterator(); i.hasNext(); ) {
            Vector curBucket = (Vector)i.next();
            // Strips the key element, leaving only ImageItems. A bucket is created only when an
            // item is added, so at least one item remains and item0 always exists.
            key = (String)curBucket.get(0);
            curBucket.remove(0);
            
            ImageItem item0 = (ImageItem)curBucket.get(0);
            
            Region r = new Region(curBucket);
            r.setName(key);
            // The region date is the modification time of the first image added to the bucket.
            // Hashtable iteration order is unspecified, so the regions are not appended in date
            // order.
            r.setDate(item0.getFile().lastModified());
            regions.add(r);
        }
        
        return;
    }

    /**
     * A time_span of 2 yields the year alone. Any other value yields the month name and the year,
     * so a file from MONTH 0 falls under "January" and its year. MONTH is zero-based, matching the
     * array. The date uses the default time zone.
     */
    private static String getFileDate(File f, int time_span) {
        String months[] = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(new Date(f.lastModified()));
        
        // 2 groups by year only
        if (time_span == 2) {
            return Integer.toString(cal.get(Calendar.YEAR));
        }

        // This ensures that we get a unique key for this month/year combo
        return months[cal.get(Calendar.MONTH)] + " " +  Integer.toString(cal.get(Calendar.YEAR));
    }

    /**
     * Same walk as createRegionsByDirectory, but images are filed into buckets by date key instead
     * of building a region per directory.
     */
    static void createRegionsByDateImpl(ZalteVan_2 zpm, Progress p, Hashtable buckets, HashSet found, File directory, int time_span, boolean recursive) throws InterruptedException {
        Vector directories = new Vector();
        
        if (directory == null) {
            return;
        }
        
        // If we're running on windows, make sure to let people
        // double click on .lnks.
        if (System.getProperty("os.name").indexOf("Windows") != -1) {
            if (directory.getName().toLowerCase().endsWith(".lnk")) {
                directory  = WindowsLinkManager.resolveLink(directory);
            }
        } else {
            try {
                directory = directory.getCanonicalFile();
            } catch (Exception e) {
                return;
            }
        }

        if (isControlFile(zpm, directory)) {
            return;
        }
        
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }

        if (p != null) {
            p.setLabel("Searching for images...", directory.getName());
        }
        
        for (int i = 0; i < files.length; i++) {
            // Keep repainting the screen, even while we're busy.
            if (zpm != null) {
                zpm.processQueuedEvents();
            }
        
            if (ImageFinder.isValidImage(files[i])) {
                try {
                    ImageItem child = new ImageItem(files[i].toURL());
                    child.setFile(files[i]);
                    // time_span picks the grouping in getFileDate.
                    String key = getFileDate(files[i], time_span);
                    Vector cur_bucket = (Vector)buckets.get(key);
                    
                    // The first element of a bucket is its key
                    if (cur_bucket == null) {
                        // Storing the key as element 0 lets createRegionsByDate name the region
                        // from the bucket value alone.
                        cur_bucket = new Vector();
                        cur_bucket.add(key);
                        buckets.put(key, cur_bucket);
                    }
                    
                    cur_bucket.add(child);

                    // This file now has an ImageItem
                    found.remove(files[i]);
                } catch (Exception e) {
                    continue;
                }
                
            } else if (files[i].isDirectory() && files[i].getName() != null && !isControlFile(zpm, files[i])) {
                directories.add(files[i]);
                continue;
            }
        }

        // Stop?
        if (!recursive) {
            return;
        }

        for (Iterator iter = directories.iterator(); iter.hasNext(); ) {
            File new_directory = (File)iter.next();
            createRegionsByDateImpl(zpm, p, buckets, found, new_directory, time_span, recursive);
        }
    }

    // One region for each word found in the image file names
    static void createRegionsByFilenameWords(ZalteVan_2 zpm, Progress p, Vector regions, HashSet found, File directory, boolean recursive) throws InterruptedException {
        // Create a big dumb hash table and fill it
        Hashtable buckets = new Hashtable();
        // Unlike the other two passes, this one never removes files from found. An image can land
        // in several regions, one for each of its words.
        createRegionsByFilenameWordsImpl(zpm, p, buckets, found, directory, recursive);

        // Now create regions and fill them
        String key;
        for (Iterator i = buckets.values().iterator(); i.hasNext(); ) {
            Vector cur_bucket = (Vector)i.next();
            key = (String)cur_bucket.get(0);
            cur_bucket.remove(0);

            Region r = new Region(cur_bucket);
            
            ImageItem item0 = (ImageItem)cur_bucket.get(0);

            r.setName(key);
            r.setDate(item0.getFile().lastModified());
            regions.add(r);
        }

        return;
    }

    /**
     * Example: "Beach_day-07 ab.jpg" loses ".jpg" and splits on space, underscore and dash into
     * "beach", "day", "07" and "ab". "07" is numeric and "ab" is too short, so the image goes into
     * buckets "beach" and "day". A repeated word such as "cat_cat" adds the same file twice to
     * "cat".
     */
    private static void createRegionsByFilenameWordsImpl(ZalteVan_2 zpm, Progress p, Hashtable buckets, HashSet found, File directory, boolean recursive) throws InterruptedException {
        Vector directories = new Vector();
        
        if (directory == null) {
            return;
        }
        
        // If we're running on windows, make sure to let people
        // double click on .lnks.
        if (System.getProperty("os.name").indexOf("Windows") != -1) {
            if (directory.getName().toLowerCase().endsWith(".lnk")) {
                directory = WindowsLinkManager.resolveLink(directory);
            }
        } else {
            try {
                directory = directory.getCanonicalFile();
            } catch (Exception e) {
                return;
            }
        }
        
        if (isControlFile(zpm, directory)) {
            return;
        }
        
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }

        if (p != null) {
            p.setLabel("Searching for images...", directory.getName());
        }
        
        for (int i = 0; i < files.length; i++) {
            // Keep repainting the screen, even while we're busy.
            if (zpm != null) {
                zpm.processQueuedEvents();
            }
        
            if (isValidImage(files[i])) {
                // Split the file name, without extension, into words
                String baseName = files[i].getName();
                int ext_idx = baseName.lastIndexOf('.');
                if (ext_idx != -1) {
                    baseName = baseName.substring(0, ext_idx);
                }
                StringTokenizer parser = new StringTokenizer(baseName, " _-");
                while (parser.hasMoreTokens()) {
                    String token = parser.nextToken().toLowerCase();

                    // Numeric tokens are skipped
                    try {
                        // Digit runs beyond int range, such as "12345678901", fail to parse and
                        // are kept as words.
                        Integer.parseInt(token);
                        continue;
                    } catch (NumberFormatException e) {

                    }

                    // Not to small ;)
                    if (token.length() < 3) {
                        continue;
                    }
                    
                    try {
                        // A new ImageItem is made for each word, so no two regions share an item
                        // object.
                        ImageItem child = new ImageItem(files[i].toURL());
                        child.setFile(files[i]);
                        Vector cur_bucket = (Vector)buckets.get(token);
                        if (cur_bucket == null) {
                            cur_bucket = new Vector();
                            cur_bucket.add(token);
                            buckets.put(token, cur_bucket);
                        }
                        cur_bucket.add(child);
                    } catch (Exception e) {
                        continue;
                    }
                }
                // Image files never fall through to the directory test below.
                continue;
            }
            
            if (files[i].isDirectory() && files[i].getName() != null && !isControlFile(zpm, files[i])) {
                directories.add(files[i]);
                continue;
            }
        }

        // Stop?
        if (!recursive) {
            return;
        }

        for (Iterator iter = directories.iterator(); iter.hasNext(); ) {
            File new_directory = (File)iter.next();
            createRegionsByFilenameWordsImpl(zpm, p, buckets, found, new_directory, recursive);
        }
    }

    /**
     * A null file counts as a control file, so every caller skips it. Matching is exact and
     * case-sensitive against the bare name, not the path.
     */
    static private boolean isControlFile(ZalteVan_2 zpm, File file) {
        if (file == null) {
            return true;
        }

        String ignored = "photomesa-thumbs .xvpics thumbs";

        if (zpm != null) {
            // The extra names use the same format: separated by spaces, with double quotes around
            // a name that contains spaces.
            ignored += " " + zpm.getControlFileNames();
        }

        boolean found = false;
        String tryString = null;
        String fileName = file.getName();
        
        // The third argument makes the tokenizer return the delimiters too. For names written as
        // "My Thumbs" cache, the tokens inside the quotes, space included, rebuild "My Thumbs",
        // which is compared at the closing quote. "cache" is compared on its own, and text after
        // an unclosed quote is never compared.
        StringTokenizer st = new StringTokenizer(ignored, " \"", true);
        boolean inquote = false;
        tryString = "";
        String curval;
        while (st.hasMoreTokens()) {
           curval = st.nextToken();
           if (inquote) {
               if (curval.equals("\"")) {
                   inquote = false;                   
                   if (fileName.equals(tryString)) {
                       found = true;
                       break;
                   }
               } else {
                   tryString = tryString + curval;
               }
           } else {
               if (curval.equals("\"")) {
                   inquote = true;
                   tryString = "";
               } else {
                   if (curval.equals(" ")) {
                       continue;
                   }
                   
                   if (fileName.equals(curval)) {
                       found = true;
                       break;
                   }
               }
           }
        }
        
        return found;
    }

    /**
     * A file ZalteVan_2 rejects directly is tried again through its target. On Windows that is
     * the .lnk target, elsewhere the canonical path. A missing target gives false.
     */
    static public boolean isValidImage(File file) {
        if (ZalteVan_2.isValidImage(file)) {
            return true;
        }

        String filename = file.getName().toLowerCase();

        // Windows shortcuts are checked by their target
        if (System.getProperty("os.name").indexOf("Windows") != -1 && filename.endsWith(".lnk")) {
            File resolved_link = WindowsLinkManager.resolveLink(file);
            if (resolved_link == null || !resolved_link.exists()) {
                return false;
            }
            
            return ZalteVan_2.isValidImage(resolved_link);
        } 

        // Also reached on Windows for names that do not end in ".lnk"; there too the canonical
        // path is checked.
        File canonical = null;
        try {
            canonical = file.getCanonicalFile();
        } catch (Exception e) { canonical = null; }

        if (canonical == null || !canonical.exists()) {
            return false;
        }
            
        return ZalteVan_2.isValidImage(canonical);
    }    
}
