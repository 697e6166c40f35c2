package WelnoNor;

import ZalteVan.ZalteVanImpl.ImageReader;

import java.io.File;
import java.nio.file.Files;

/**
 * Shortcuts to image files and folders.
 */
class WindowsLinkManager {

    /**
      * Returns the target of a Windows shortcut (.lnk), or null if it cannot be read.
      */
    static File resolveLink(File link) {
        return ImageReader.getLinkFile(link);
    }

    /**
      * Makes a symbolic link to target in dir, under a name not yet taken there, and returns it.
      */
    static File createLink(File target, File dir) throws Exception {
        File link = FileUtil.getUniqueCopyFile(new File(dir, target.getName()));
        Files.createSymbolicLink(link.toPath(), target.getAbsoluteFile().toPath());
        return link;
    }
}
