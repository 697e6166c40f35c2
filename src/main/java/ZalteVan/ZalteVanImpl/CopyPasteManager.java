package ZalteVan.ZalteVanImpl;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Copies the selected images to the system clipboard, and pastes or drops image files into a
 * group: each file is copied (or linked) into the group's folder and shown in the group.
 */
class CopyPasteManager {

    /**
     * Puts the selected images on the system clipboard; false when nothing is selected or the
     * clipboard is not available.
     */
    static boolean copy(ZalteVanImpl photomesa) {
        Vector imageItems = photomesa.getSelectedImageItems();
        if (imageItems.size() == 0) {
            return false;
        }
        ImageTransferable transferable = new ImageTransferable(photomesa, imageItems);
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, transferable);
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    /**
     * Adds the image files the transferable carries to the region; true when at least one was
     * added. When the drag asked for a menu on drop, a copy/link menu is shown at the point (in
     * canvas coordinates) and the files are added once one is chosen; true then means the menu
     * was shown.
     */
    static boolean paste(final ZalteVanImpl photomesa, Transferable transferable,
                         final Region region, Point point) {
        // Only a group that is a folder can take files.
        if (transferable == null || region.getDirectory() == null) {
            return false;
        }

        final Vector files = new Vector();
        try {
            List list = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
            for (Iterator i = list.iterator(); i.hasNext();) {
                Object file = i.next();
                if (file instanceof File && ZalteVanImpl.isValidImage((File) file)) {
                    files.add(file);
                }
            }
        } catch (Exception e) {
            return false;
        }
        if (files.size() == 0) {
            return false;
        }

        // A transferable from this program (also when wrapped by a drop) is the current one.
        ImageTransferable own = null;
        if (transferable.isDataFlavorSupported(ImageTransferable.localImageItemFlavor)) {
            own = photomesa.currentTransferable;
        }
        if (point != null && own != null && own.getShowMenuOnDrop()) {
            JPopupMenu menu = new JPopupMenu();
            menu.add(createMenuItem("Copy Here", photomesa, files, region, false));
            menu.add(createMenuItem("Link Here", photomesa, files, region, true));
            menu.show(photomesa.getCanvas(), point.x, point.y);
            return true;
        }
        return addFiles(photomesa, files, region, false);
    }

    private static JMenuItem createMenuItem(String text, final ZalteVanImpl photomesa,
                                            final Vector files, final Region region,
                                            final boolean link) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addFiles(photomesa, files, region, link);
            }
        });
        return item;
    }

    /**
     * Copies or links each file into the region's folder, adds it to the data and places it in
     * the region. The first refusal is shown and ends the paste.
     */
    private static boolean addFiles(ZalteVanImpl photomesa, Vector files, Region region, boolean link) {
        boolean added = false;
        for (int i = 0; i < files.size(); i++) {
            File file = (File) files.get(i);
            ImageItem imageItem = null;
            try {
                ImageItem source = new ImageItem(file.toURI().toURL());
                source.setFile(file);
                if (link) {
                    imageItem = photomesa.data.linkImageItem(source, region);
                } else {
                    imageItem = photomesa.data.copyImageItem(source, region);
                }
                photomesa.data.add(region, imageItem);
            } catch (Exception e) {
                // A copy the group refused is taken back with its thumbnails.
                if (imageItem != null) {
                    imageItem.realize(photomesa);
                    imageItem.deleteThumbnail();
                    imageItem.getFile().delete();
                }
                JOptionPane.showMessageDialog(photomesa.getCanvas(), e.getMessage(),
                                              "PhotoMesa Information",
                                              JOptionPane.WARNING_MESSAGE);
                break;
            }

            // The thumbnails were made before the item belonged to this component, so beside
            // the image; make them again where this component keeps them.
            imageItem.realize(photomesa);
            try {
                ThumbnailManagerFactory.getInstance().refreshThumbnail(imageItem);
            } catch (Exception e) {
            }
            region.locateImageItemOnFly(imageItem);
            added = true;
        }
        return added;
    }
}
