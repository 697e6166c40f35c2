import static org.junit.Assert.*;

import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.Region;

import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZCanvas;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Selection mode of the main window: a marquee dragged on the canvas, the Edit menu's rotation of
 * the selection, full screen and the slide show of the selection.
 */
public class SelectionTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static PhotoMesa pm;
    static ZCanvas mainCanvas;

    @BeforeClass public static void start() throws Exception {
        pm = PhotoMesaTest.window();
        mainCanvas = pm.getZalteVan().getCanvas();
    }

    /** Leaves full screen or a slide show by a key press, then returns to pan mode. */
    @After public void restore() throws Exception {
        PhotoMesaTest.edt(() -> {
            if (pm.getZalteVan().getCanvas() != mainCanvas) {
                key(pm.getZalteVan().getCanvas(), KeyEvent.VK_ESCAPE);
            }
            PhotoMesaTest.tool("Pan and zoom").doClick();
        });
        assertSame(mainCanvas, pm.getZalteVan().getCanvas());
    }

    @Test public void marqueeSelectsTwoImagesAndRotateRightTurnsThemOnDisk() throws Exception {
        File dir = tmp.newFolder("rotate");
        PhotoMesaTest.images(dir, 2003, "p/one", "p/two", "p/three", "p/four");
        PhotoMesaTest.load(dir);
        PhotoMesaTest.edt(() -> PhotoMesaTest.tool("Select").doClick());
        marquee(new File(dir, "p/one.jpg"), new File(dir, "p/two.jpg"));
        assertEquals(Arrays.asList("one.jpg", "two.jpg"), selected());

        PhotoMesaTest.edt(() -> PhotoMesaTest.menuItem("Rotate Right").doClick());
        List<String> sizes = new ArrayList<>();
        for (String n : new String[] {"one", "two", "three", "four"}) {
            BufferedImage image = ImageIO.read(new File(dir, "p/" + n + ".jpg"));
            sizes.add(n + " " + image.getWidth() + "x" + image.getHeight());
        }
        assertEquals(Arrays.asList("one 30x40", "two 30x40", "three 40x30", "four 40x30"), sizes);
    }

    @Test public void fullScreenAndSlideShowKeepTheSelection() throws Exception {
        File dir = tmp.newFolder("show");
        PhotoMesaTest.images(dir, 2003, "p/one", "p/two", "p/three", "p/four");
        PhotoMesaTest.load(dir);
        PhotoMesaTest.edt(() -> PhotoMesaTest.tool("Select").doClick());
        marquee(new File(dir, "p/three.jpg"), new File(dir, "p/four.jpg"));

        // F11 reaches the View > Full Screen item through the menu bar's accelerator
        PhotoMesaTest.edt(() -> key(mainCanvas, KeyEvent.VK_F11));
        Window full = PhotoMesaTest.call(() -> SwingUtilities.getWindowAncestor(pm.getZalteVan().getCanvas()));
        assertNotSame(pm.frame, full);
        assertTrue(full.isShowing());
        assertEquals(full.getToolkit().getScreenSize(), full.getSize());
        assertEquals(Arrays.asList("three.jpg", "four.jpg"), selected());

        PhotoMesaTest.edt(() -> key(pm.getZalteVan().getCanvas(), KeyEvent.VK_ESCAPE));
        assertFalse(full.isDisplayable());
        assertSame(mainCanvas, pm.getZalteVan().getCanvas());
        assertEquals(Arrays.asList("three.jpg", "four.jpg"), selected());

        // the slide show zooms to each selected image in turn, one every 5 seconds; the zoom is
        // animated, and the view shows no single image on its way
        PhotoMesaTest.edt(() -> PhotoMesaTest.menuItem("Slide Show with Selected Images").doClick());
        ZCanvas slides = PhotoMesaTest.call(() -> pm.getZalteVan().getCanvas());
        assertNotSame(mainCanvas, slides);
        PhotoMesaTest.waitFor("first slide", () -> showing() != null);
        assertEquals("three.jpg", PhotoMesaTest.call(SelectionTest::showing));
        PhotoMesaTest.waitFor("next slide", () -> showing() != null && !showing().equals("three.jpg"));
        assertEquals("four.jpg", PhotoMesaTest.call(SelectionTest::showing));
        PhotoMesaTest.edt(() -> key(slides, KeyEvent.VK_SPACE));
        assertFalse(SwingUtilities.getWindowAncestor(slides).isDisplayable());
        assertSame(mainCanvas, pm.getZalteVan().getCanvas());
    }

    /** Drags with the left button from just above and left of image a to the middle of b. */
    static void marquee(File a, File b) throws Exception {
        PhotoMesaTest.edt(() -> {
            ZBounds from = PhotoMesaTest.item(a).getGlobalBounds();
            ZBounds to = PhotoMesaTest.item(b).getGlobalBounds();
            Point start = PhotoMesaTest.onCanvas(from.getX(), from.getY());
            Point end = PhotoMesaTest.onCanvas(to.getCenterX(), to.getCenterY());
            int x = start.x - 5, y = start.y - 5;
            PhotoMesaTest.mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
            PhotoMesaTest.mouse(MouseEvent.MOUSE_DRAGGED, (x + end.x) / 2, (y + end.y) / 2,
                                InputEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
            PhotoMesaTest.mouse(MouseEvent.MOUSE_DRAGGED, end.x, end.y, InputEvent.BUTTON1_DOWN_MASK, 1,
                                MouseEvent.BUTTON1);
            PhotoMesaTest.mouse(MouseEvent.MOUSE_RELEASED, end.x, end.y, 0, 1, MouseEvent.BUTTON1);
        });
    }

    static void key(Component c, int code) {
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
                                     KeyEvent.CHAR_UNDEFINED));
    }

    /** The file names of the selection, in its order. */
    static List<String> selected() throws Exception {
        return PhotoMesaTest.call(() -> {
            List<String> names = new ArrayList<>();
            for (Object i : pm.getZalteVan().getSelectedImageItems()) {
                names.add(((ImageItem) i).getFile().getName());
            }
            return names;
        });
    }

    /** The image the view is centred on, if it fills the view's width or height. */
    static String showing() {
        ZBounds view = pm.getZalteVan().getCamera().getViewBounds();
        for (Object r : pm.getZalteVan().getRegions()) {
            for (Object o : ((Region) r).getImageItems()) {
                ZBounds b = ((ImageItem) o).getGlobalBounds();
                if (Math.abs(b.getCenterX() - view.getCenterX()) < view.getWidth() / 100
                    && Math.abs(b.getCenterY() - view.getCenterY()) < view.getHeight() / 100
                    && (b.getWidth() > view.getWidth() * 0.8 || b.getHeight() > view.getHeight() * 0.8)) {
                    return ((ImageItem) o).getFile().getName();
                }
            }
        }
        return null;
    }

    /**
     * In pan mode with one image selected, the right-button menu over another image offers to
     * delete that one, and deletes it, not the selected one.
     */
    @Test public void popupDeleteRemovesTheNamedImageNotTheSelectedOne() throws Exception {
        File dir = tmp.newFolder("delete");
        PhotoMesaTest.images(dir, 2003, "p/one", "p/two");
        File kept = new File(dir, "p/one.jpg"), gone = new File(dir, "p/two.jpg");
        PhotoMesaTest.load(dir);
        boolean rightButton = pm.getZalteVan().getRightButtonEnabled();
        PhotoMesaTest.edt(() -> { pm.getZalteVan().setRightButtonEnabled(true); PhotoMesaTest.item(kept).setSelected(true); });
        try {
            JMenuItem delete = PhotoMesaTest.popupItem(PhotoMesaTest.call(() -> PhotoMesaTest.item(gone)), "Delete two.jpg");
            PhotoMesaTest.edt(delete::doClick);
        } finally {
            PhotoMesaTest.edt(() -> pm.getZalteVan().setRightButtonEnabled(rightButton));
        }
        assertFalse(gone.exists());
        assertTrue(kept.exists());
    }
}
