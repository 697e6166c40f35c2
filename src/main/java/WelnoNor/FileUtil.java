/*
 * Static file and image helpers. copyFile streams one file into another in 2048-byte chunks,
 * creating missing parent directories first. rotateImage waits for an AWT image to load, using a
 * MediaTracker bound to the shared staticFrame, and draws it into a new RGB BufferedImage turned a
 * quarter or half turn. getUniqueCopyFile picks a free sibling name with a numbered suffix, and
 * deltree removes a file or a whole directory tree.
 */
package WelnoNor;

import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class FileUtil {

    /**
     * A missing source or a null target throws IOException. Equal source and target Files return
     * at once, so the file is never opened for writing onto itself.
     */
    static public void copyFile(File source_file, File target_file) throws Exception {
        if (source_file == null || !source_file.exists()) {
            throw new IOException("Could not open input stream for " + source_file);
        }

        if (target_file == null) {
            throw new IOException("Could not open output stream for " + target_file);
        }

        if (source_file.equals(target_file)) {
            return;
        }
        
        // A bare file name has no parent; it goes to the working directory, which exists.
        if (target_file.getParentFile() != null && !target_file.getParentFile().exists()) {
            // The result of mkdirs is not checked; if it fails, opening the FileOutputStream below
            // throws instead.
            target_file.getParentFile().mkdirs();
        }

        // Both streams are closed even when opening the second one or the copy fails.
        try (BufferedInputStream source = new BufferedInputStream
                 (new FileInputStream(source_file));
             BufferedOutputStream target = new BufferedOutputStream
                 (new FileOutputStream(target_file))) {

            // Do the copy, 2K at a time :)
            int max_length = 2048;
    
            byte[] data = new byte[max_length];
    
            // Only got_data bytes are written each time, so the last partial chunk is not padded.
            // A 5000-byte file reads 2048, 2048, 904, then -1.
            int got_data = source.read(data, 0, max_length);
            while (got_data != -1) {
                target.write(data, 0, got_data);
                got_data = source.read(data, 0, max_length);
            }

            target.flush();
        }
    }

    /**
     * Rotation 0 turns the picture a quarter turn clockwise, 1 a quarter turn counter-clockwise,
     * and 2 a half turn. Any other value returns null without drawing.
     */
    static public BufferedImage rotateImage(Image buffered_image, int rotation) throws Exception {
        BufferedImage buffered_rotated = null;
        
        // Blocks until the source image has fully loaded, so its size is known and it is drawn
        // whole. An interrupted wait returns null.
        MediaTracker mt = new MediaTracker(staticFrame);
        mt.addImage(buffered_image, 0);
        try {
            mt.waitForID(0);
        } catch (InterruptedException ie) {
            return null;
        }
        
        switch (rotation) {
        case 0: {
            // Width and height are swapped for a quarter turn, so a 640×480 source gives a 480×640
            // result.
            buffered_rotated = new BufferedImage(buffered_image.getHeight(null), buffered_image.getWidth(null), BufferedImage.TYPE_INT_RGB);
            
            AffineTransform at = new AffineTransform();
            // Together these map source point (x,y) to (h−y, x). The rotation alone would put the
            // picture at negative x; the translate moves it back into view, so the top-left corner
            // lands at the top-right, (480,0) for a 480-high source.
            at.translate(buffered_image.getHeight(null), 0);
            at.rotate(Math.PI / 2.0);
            Graphics2D g2d = buffered_rotated.createGraphics();
            g2d.drawImage(buffered_image, at, null);
            
            break;
        }
            
        case 1: {
            buffered_rotated = new BufferedImage(buffered_image.getHeight(null), buffered_image.getWidth(null), BufferedImage.TYPE_INT_RGB);
            
            AffineTransform at = new AffineTransform();
            // Source point (x,y) maps to (y, w−x), so the top-left corner lands at the
            // bottom-left, (0, w).
            at.translate(0, buffered_image.getWidth(null));
            at.rotate(-Math.PI / 2.0);
            Graphics2D g2d = buffered_rotated.createGraphics();
            g2d.drawImage(buffered_image, at, null);
            
            break;
        }
            
        case 2: {
            buffered_rotated = new BufferedImage(buffered_image.getWidth(null), buffered_image.getHeight(null), BufferedImage.TYPE_INT_RGB);
            
            // A half turn about the centre maps (x,y) to (w−x, h−y), so the output keeps the
            // source size.
            AffineTransform at = AffineTransform.getRotateInstance(Math.PI, buffered_image.getWidth(null) / 2.0, buffered_image.getHeight(null) / 2.0);
            Graphics2D g2d = buffered_rotated.createGraphics();
            g2d.drawImage(buffered_image, at, null);
            
            break;
        }

        // No image is created here, so the method returns null.
        default: {
            break;
        }

        }

        return buffered_rotated;
    }

    /**
     * MediaTracker needs a Component. addNotify in the static block makes this never-shown Frame
     * displayable, and the textual order guarantees the field is set before that block runs.
     */
    public static final Frame staticFrame = new Frame();
    static {  staticFrame.addNotify(); }
    
    /**
     * A null file gives null, and a file that does not exist is returned unchanged. Otherwise,
     * "photo-3.jpg" splits into ext "jpg", base "photo" and curNum 3, so the first try is
     * "photo-4.jpg". "photo.jpg" has no dash and tries "photo-1.jpg". In "my-pic.jpg" the part
     * "pic" is not a number, so the base stays "my-pic" and the first try is "my-pic-1.jpg". Only
     * the last dot splits off the extension, so "a.tar.gz" keeps base "a.tar".
     */
    static public File getUniqueCopyFile(File file) {
        if (file == null) {
            return null;
        }

        if (file.exists() == false) {
            return file;
        }
        
        String name = file.getName();
        String ext = null;
        int ext_idx = name.lastIndexOf('.');
        if (ext_idx != -1) {
            ext = name.substring(ext_idx + 1);
            name = name.substring(0, ext_idx);
        }

        int curNum = 0;
        int idx = name.lastIndexOf('-');
        String baseFilename = name;
        if (idx != -1) {
            String number = name.substring(idx + 1);
            try {
                curNum = Integer.parseInt(number.trim());
                baseFilename = name.substring(0, idx);
            } catch (Exception e) {
                curNum = 0;
            }
        }
        
        File dest_file = null;
        // Counts upward from the parsed number until a name is free in the same parent directory.
        while (true) {
            if (ext == null) {
                dest_file = new File(file.getParentFile(), baseFilename + "-" + (++curNum));
            } else {
                dest_file = new File(file.getParentFile(), baseFilename + "-" + (++curNum) + "." + ext);
            }
            
            if (dest_file.exists()) {
                continue;
            }

            break;
        }

        return dest_file;
    }

    // map into to dirs, if we hit a dir, recursively call remove on it
    static public void deltree(File file) {
        // Plain files are deleted at once. For a directory, the files go first, then each
        // subdirectory recursively, and the directory itself last, because File.delete only
        // removes empty directories.
        if (file == null || !file.exists()) {
            return;
        }
        
        if (!file.isDirectory()) {
            file.delete();
            return;
        }
        
        // listFiles gives null when the directory cannot be read; then nothing inside it, nor the
        // directory itself, is deleted.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        
        Vector directories = new Vector();
        
        for (int i = 0; i < files.length; i++) {
            // isDirectory follows symbolic links, so a link to a directory is recursed into like a
            // real one.
            if (files[i].isDirectory()) {
                directories.add(files[i]);
                continue;
            }
            
            // Blow away the current file:
            files[i].delete();
        }
        
        for (int i = 0; i < directories.size(); i++) {
            File targetDir = (File)directories.elementAt(i);
            deltree(targetDir);
        }

        // Blow away the current directory
        file.delete();
    }
}
