/*
 * Exercises copying and pasting images between the groups of an opened photo folder, with the
 * Photos rule building the images on disk and opening them. Pasting is driven through the system
 * clipboard. Items are added to the selection, copy() places them there, and paste() takes the
 * clipboard contents and a target region. The resized-copy tests instead build an
 * ImageTransferable directly and read its DIB and file-list flavors.
 */
package ZalteVan.ZalteVanImpl;

import static org.junit.Assert.*;

import WelnoNor.Photos;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

public class CopyPasteManagerTest {

    @Rule
    public Photos photos = new Photos();

    /** Opens a folder with groups a (x.jpg, y.jpg) and b (x.jpg), as the demos do. */
    void open(int groupType) throws Exception {
        photos.image("a/x.jpg", 2001, 0, 1);
        photos.image("a/y.jpg", 2001, 0, 1);
        photos.image("b/x.jpg", 2001, 0, 1);
        photos.open(groupType, 1);
    }

    String[] jpgs(String group) {
        // Only the .jpg entries are listed, sorted by name, so assertions can compare them against
        // fixed lists.
        String[] names = new File(photos.dir, group).list((dir, name) -> name.endsWith(".jpg"));
        Arrays.sort(names);
        return names;
    }

    @Test
    public void copiedImagesArePastedIntoAnotherGroupsFolder() throws Exception {
        open(1);
        Region a = photos.region("a"), b = photos.region("b");
        for (Object item : a.getImageItems()) {
            photos.photomesa.addToSelection((ImageItem) item);
        }
        // copy has to succeed first, since paste reads what it left on the clipboard.
        assertTrue(photos.photomesa.copy());
        assertTrue(photos.photomesa.paste(
            Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null), b, null));

        // b/x.jpg was taken, so the copy of a/x.jpg got a name of its own
        assertEquals(Arrays.asList("x-1.jpg", "x.jpg", "y.jpg"), Arrays.asList(jpgs("b")));
        Vector items = b.getImageItems();
        assertEquals(3, items.size());
        int shown = 0;
        for (Object o : items) {
            ImageItem item = (ImageItem) o;
            // An item counts as shown only when its top node is attached and its global bounds lie
            // wholly inside the region.
            if (item.editor().getTop().getParent() != null
                && b.getBounds().contains(item.getGlobalBounds())) {
                shown++;
            }
        }
        // the copies fill the group's free cells; what finds none is marked as more
        int cells = b.numCols * b.numRows;
        // With at least three cells all copies show and the more flag is false; with two cells,
        // two show and the flag is true.
        assertEquals(Math.min(3, cells), shown);
        assertEquals(3 > cells, b.getMoreElements());
        assertEquals(2, a.getImageItems().size());
    }

    @Test
    public void pasteWhileGroupedByYearCopiesNothing() throws Exception {
        // With type 2 the regions are years; paste must refuse and leave the region and both
        // folders unchanged.
        open(2);
        Region year = (Region) photos.photomesa.getRegions().get(0);
        photos.photomesa.addToSelection((ImageItem) year.getImageItems().get(0));
        assertTrue(photos.photomesa.copy());
        assertFalse(photos.photomesa.paste(
            Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null), year, null));
        assertEquals(3, year.getImageItems().size());
        assertEquals(2, jpgs("a").length);
        assertEquals(1, jpgs("b").length);
    }

    /** A copy of x.jpg of each group, with resizing on. */
    ImageTransferable copyResized(int size, String... groups) throws Exception {
        open(1);
        photos.photomesa.setResizingEnabled(true);
        photos.photomesa.setResizingImageSize(size);
        Vector items = new Vector();
        for (String g : groups) {
            for (Object item : photos.region(g).getImageItems()) {
                // Only the x.jpg of each group is taken, so two groups give two items with the
                // same file name.
                if (((ImageItem) item).getFile().getName().equals("x.jpg")) items.add(item);
            }
        }
        // The transferable is built straight from the items rather than through copy(), so no
        // clipboard is involved.
        return new ImageTransferable(photos.photomesa, items);
    }

    @Test
    public void dibRowsArePaddedToFourBytes() throws Exception {
        // 21x15 pixels: 63 bytes of pixels and one of padding a row
        ByteArrayInputStream dib = (ByteArrayInputStream) copyResized(21, "a")
            .getTransferData(ImageTransferable.dibFlavor);
        // available() on a byte array stream is its whole remaining length, so one read takes all
        // of it.
        byte[] b = new byte[dib.available()];
        dib.read(b);
        // A 40-byte header plus 15 rows of 64 bytes makes 1000 bytes, with nothing else in the
        // stream.
        assertEquals(40 + 64 * 15, b.length);
        for (int y = 0; y < 15; y++) {
            // each row starts with a red pixel, in BGR order
            assertTrue("row " + y, (b[40 + 64 * y + 2] & 255) > 200 && (b[40 + 64 * y] & 255) < 60);
        }
    }

    @Test
    public void scaledCopiesOfSameNamedImagesAreSeparateFiles() throws Exception {
        List files = (List) copyResized(20, "a", "b").getTransferData(DataFlavor.javaFileListFlavor);
        // HashSet drops equal Files, so a size of two shows the scaled copies got different paths.
        assertEquals(2, new HashSet(files).size());
    }
}
