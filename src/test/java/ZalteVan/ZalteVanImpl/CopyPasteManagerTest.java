package ZalteVan.ZalteVanImpl;

import static org.junit.Assert.*;

import WelnoNor.PhotoMesaDataFromFile;
import WelnoNor.PhotoMesaThumbnailManager;
import ZalteVan.ZalteVan_2;

import edu.umd.cs.jazz.util.ZCanvas;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CopyPasteManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File photos;
    ZalteVan_2 photomesa;
    JFrame frame = new JFrame();
    String home = System.getProperty("user.home");

    @After
    public void close() {
        frame.dispose();
        System.setProperty("user.home", home);
    }

    /** Opens a folder with groups a (x.jpg, y.jpg) and b (x.jpg) in a window, as the demos do. */
    void open(int groupType) throws Exception {
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        photos = tmp.newFolder("photos").getCanonicalFile();
        image(new File(photos, "a/x.jpg"));
        image(new File(photos, "a/y.jpg"));
        image(new File(photos, "b/x.jpg"));
        ZCanvas canvas = new ZCanvas();
        photomesa = new ZalteVan_2(canvas);
        photomesa.setShowProgress(false);
        photomesa.setThumbnailManager(new PhotoMesaThumbnailManager());
        photomesa.setThumbnailBase(null);
        frame.setContentPane(canvas);
        frame.setSize(500, 500);
        frame.setVisible(true);
        photomesa.layout(new PhotoMesaDataFromFile(photos, photomesa, groupType, 1, true));
    }

    static void image(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    String[] jpgs(String group) {
        String[] names = new File(photos, group).list((dir, name) -> name.endsWith(".jpg"));
        Arrays.sort(names);
        return names;
    }

    Region region(String name) {
        for (Object r : photomesa.getRegions()) {
            if (((Region) r).getName().equals(name)) {
                return (Region) r;
            }
        }
        return null;
    }

    @Test
    public void copiedImagesArePastedIntoAnotherGroupsFolder() throws Exception {
        open(1);
        Region a = region("a"), b = region("b");
        for (Object item : a.getImageItems()) {
            photomesa.addToSelection((ImageItem) item);
        }
        assertTrue(photomesa.copy());
        assertTrue(photomesa.paste(
            Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null), b, null));

        // b/x.jpg was taken, so the copy of a/x.jpg got a name of its own
        assertEquals(Arrays.asList("x-1.jpg", "x.jpg", "y.jpg"), Arrays.asList(jpgs("b")));
        Vector items = b.getImageItems();
        assertEquals(3, items.size());
        int shown = 0;
        for (Object o : items) {
            ImageItem item = (ImageItem) o;
            if (item.editor().getTop().getParent() != null
                && b.getBounds().contains(item.getGlobalBounds())) {
                shown++;
            }
        }
        // the copies fill the group's free cells; what finds none is marked as more
        int cells = b.numCols * b.numRows;
        assertEquals(Math.min(3, cells), shown);
        assertEquals(3 > cells, b.getMoreElements());
        assertEquals(2, a.getImageItems().size());
    }

    @Test
    public void pasteWhileGroupedByYearCopiesNothing() throws Exception {
        open(2);
        Region year = (Region) photomesa.getRegions().get(0);
        photomesa.addToSelection((ImageItem) year.getImageItems().get(0));
        assertTrue(photomesa.copy());
        assertFalse(photomesa.paste(
            Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null), year, null));
        assertEquals(3, year.getImageItems().size());
        assertEquals(2, jpgs("a").length);
        assertEquals(1, jpgs("b").length);
    }
}
