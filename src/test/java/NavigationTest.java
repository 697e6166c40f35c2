import static org.junit.Assert.*;

import ZalteVan.ZalteVan_2;
import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.Region;
import ZalteVan.ZalteVanImpl.ThumbnailUtil;
import ZalteVan.ZalteVanImpl.Zoom;

import edu.umd.cs.jazz.ZFadeGroup;
import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZCanvas;

import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.swing.JMenuItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Zooming and panning in the main window: mouse clicks and keys go to the canvas as they arrive,
 * Go > Back and Forward are chosen as menu items, and each check is on what the camera shows.
 * Zoom.center animates on the EDT and leaves the camera on its target before it returns, so the
 * view can be read as soon as an action's EDT call is done.
 */
public class NavigationTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Groups a to x of three images each, g1 to g3 from top to bottom (sorted by date). With so many
     * groups a click on the top view picks a whole group rather than one image.
     */
    static File photos;

    @BeforeClass public static void start() throws Exception {
        photos = tmp.newFolder("navigation");
        for (char g = 'a'; g <= 'x'; g++) {
            for (int i = 1; i <= 3; i++) {
                PhotoMesaTest.image(new File(photos, g + "/" + g + i + ".jpg"), 2000 + i);
            }
        }
        PhotoMesaTest.window();
    }

    @Before public void load() throws Exception {
        PhotoMesaTest.load(photos);
    }

    @Test public void clickZoomsOntoGroupBackReturnsAndHomeZoomsOut() throws Exception {
        click(group());
        assertShows("group a", group());
        click(image(1));
        assertShows("a1", image(1));
        go("Back");
        assertShows("group a again", group());
        PhotoMesaTest.edt(() -> PhotoMesaTest.tool("Home").doClick());
        assertShows("all groups", PhotoMesaTest.call(() -> zalteVan().getGlobalBounds()));
    }

    @Test public void arrowStepsToNeighbourAfterBackOrForwardOntoImage() throws Exception {
        click(group());
        click(image(1));
        key(KeyEvent.VK_RIGHT);
        key(KeyEvent.VK_RIGHT);
        go("Back");
        assertShows("a2 after Back", image(2));
        key(KeyEvent.VK_LEFT);
        assertShows("a1 left of a2", image(1));
        go("Back"); // a2
        go("Back"); // a1
        go("Back"); // group a
        go("Forward");
        assertShows("a1 after Forward", image(1));
        key(KeyEvent.VK_RIGHT);
        assertShows("a2 right of a1", image(2));
    }

    /**
     * Ctrl+Left on the canvas steps back once (the canvas takes the key, not the menu's shortcut
     * too), and Go > Forward chosen with no mouse button, as from the keyboard, steps forward.
     */
    @Test public void ctrlArrowAndKeyboardMenuStepHistoryOnce() throws Exception {
        click(group());
        click(image(1));
        key(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK);
        assertShows("group a after Ctrl+Left", group());
        go("Forward");
        assertShows("a1 after Forward", image(1));
    }

    @Test public void arrowPansAfterBackOrForwardOntoGroupView() throws Exception {
        click(group());
        click(image(1));
        key(KeyEvent.VK_ENTER); // zooms out a step, to a view of several groups
        go("Back");
        assertShows("a1 after Back", image(1));
        go("Forward");
        assertRightPans("after Forward");
        go("Back"); // the view Enter went to
        go("Back"); // a1
        go("Back");
        assertShows("group a after Back", group());
        assertRightPans("after Back");
    }

    static ZalteVan_2 zalteVan() {
        return PhotoMesaTest.pm.getZalteVan();
    }

    static ZBounds view() throws Exception {
        return PhotoMesaTest.call(() -> zalteVan().getCamera().getViewBounds());
    }

    static ZBounds group() throws Exception {
        return PhotoMesaTest.call(() -> PhotoMesaTest.region("a").getBounds());
    }

    /** The bounds of image a1, a2 or a3. */
    static ZBounds image(int i) throws Exception {
        return PhotoMesaTest.call(() -> PhotoMesaTest.item(new File(photos, "a/a" + i + ".jpg")).getGlobalBounds());
    }

    /** The camera is centred on b and b fills the view in width or height. */
    static void assertShows(String what, Rectangle2D b) throws Exception {
        ZBounds v = view();
        double fill = Math.max(b.getWidth() / v.getWidth(), b.getHeight() / v.getHeight());
        assertTrue(what + ": " + v, Math.abs(v.getCenterX() - b.getCenterX()) < v.getWidth() * 1e-3
            && Math.abs(v.getCenterY() - b.getCenterY()) < v.getHeight() * 1e-3 && Math.abs(fill - 1) < 1e-3);
    }

    /** Right moves the view to the right at the same zoom, rather than zooming onto an image. */
    static void assertRightPans(String when) throws Exception {
        ZBounds before = view();
        key(KeyEvent.VK_RIGHT);
        ZBounds after = view();
        assertEquals(when + ": " + after, before.getWidth(), after.getWidth(), before.getWidth() * 1e-3);
        assertTrue(when + ": " + after, after.getX() > before.getX() + before.getWidth() / 2);
    }

    /** A left click at the centre of b, as the mouse events reach the canvas. */
    static void click(Rectangle2D b) throws Exception {
        Point at = PhotoMesaTest.call(() -> PhotoMesaTest.onCanvas(b.getCenterX(), b.getCenterY()));
        click(at.x, at.y, 1);
    }

    /** A left click with this click count at a pixel of the canvas (2 for the second click of a double click). */
    static void click(int x, int y, int count) throws Exception {
        PhotoMesaTest.edt(() -> {
            PhotoMesaTest.mouse(MouseEvent.MOUSE_MOVED, x, y, 0, 0, MouseEvent.NOBUTTON);
            PhotoMesaTest.mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK, count,
                                MouseEvent.BUTTON1);
            PhotoMesaTest.mouse(MouseEvent.MOUSE_RELEASED, x, y, 0, count, MouseEvent.BUTTON1);
            PhotoMesaTest.mouse(MouseEvent.MOUSE_CLICKED, x, y, 0, count, MouseEvent.BUTTON1);
        });
    }

    /** A key press as it reaches the focused canvas: its key listeners, then the key bindings. */
    static void key(int code) throws Exception {
        key(code, 0);
    }

    static void key(int code, int modifiers) throws Exception {
        PhotoMesaTest.edt(() -> {
            ZCanvas canvas = zalteVan().getCanvas();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(canvas,
                new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
        });
    }

    /** Chooses a Go menu item, as a click or the keyboard does. */
    static void go(String text) throws Exception {
        PhotoMesaTest.edt(() -> PhotoMesaTest.menuItem(text).doClick());
    }

    /** An image whose full image can't be read still takes a smaller thumbnail when zoomed out. */
    @Test public void imageWithoutFullImageShrinksAgainAfterHome() throws Exception {
        File a1 = new File(photos, "a/a1.jpg");
        ImageItem item = PhotoMesaTest.call(() -> PhotoMesaTest.item(a1));
        ImageItem b1 = PhotoMesaTest.call(() -> PhotoMesaTest.item(new File(photos, "b/b1.jpg")));
        a1.delete();
        ThumbnailUtil.refreshCache(item); // drops a full image read before
        try {
            click(group());
            click(image(1));
            PhotoMesaTest.edt(() -> item.updateThumb(true)); // asks for the full image, which fails
            PhotoMesaTest.edt(() -> PhotoMesaTest.tool("Home").doClick());
            PhotoMesaTest.edt(() -> {
                item.updateThumb(true);
                b1.updateThumb(true);
            });
            assertEquals(b1.getThumbLevel(), item.getThumbLevel());
        } finally {
            PhotoMesaTest.image(a1, 2001);
            ThumbnailUtil.refreshCache(item);
        }
    }

    /**
     * On the view of the top left group the top left pixel shows no group. A double click there
     * after a click on the group's first image leaves the view; with representative images, a
     * second click that lands off the images after a click on that image zooms onto the image.
     */
    @Test public void doubleClickZoomsOnlyToTheImageItsFirstClickWasOn() throws Exception {
        ZBounds[] topLeft = topLeft();
        click(topLeft[0]);
        click(topLeft[1]);
        go("Back");
        click(1, 1, 1);
        click(1, 1, 2);
        assertShows("the group after a double click beside it", topLeft[0]);

        JMenuItem rep = PhotoMesaTest.menuItem("     with Representative Images");
        PhotoMesaTest.edt(rep::doClick);
        try {
            topLeft = topLeft();
            click(topLeft[0]);
            click(topLeft[1]);
            click(1, 1, 2); // left of the image, over no image
            assertShows("the image", topLeft[1]);
        } finally {
            PhotoMesaTest.edt(rep::doClick);
        }
    }

    /** The bounds of the group at the top left of the layout and of its first image. */
    static ZBounds[] topLeft() throws Exception {
        return PhotoMesaTest.call(() -> {
            Region top = null;
            for (Object o : zalteVan().getRegions()) {
                ZBounds b = ((Region) o).getBounds(), t = top == null ? null : top.getBounds();
                if (t == null || b.getX() + b.getY() < t.getX() + t.getY()) top = (Region) o;
            }
            return new ZBounds[] {top.getBounds(), ((ImageItem) top.getImageItems().get(0)).getGlobalBounds()};
        });
    }

    /** A zoom without its final step still ends the animation, so the pointer is tracked again. */
    @Test public void zoomWithoutFinalStepEndsAnimating() throws Exception {
        assertFalse(PhotoMesaTest.call(() -> {
            Zoom.center(zalteVan(), PhotoMesaTest.region("a").getBounds(), false, false, -1, null, false);
            return zalteVan().isAnimating();
        }));
    }

    /** A pointer move while the hilite fades out shows it again in full until the next delay ends. */
    @Test public void moveDuringFadeShowsHiliteAgain() throws Exception {
        ZBounds a1 = image(1);
        Point at = PhotoMesaTest.call(() -> PhotoMesaTest.onCanvas(a1.getCenterX(), a1.getCenterY()));
        PhotoMesaTest.edt(() -> PhotoMesaTest.mouse(MouseEvent.MOUSE_MOVED, at.x, at.y, 0, 0, MouseEvent.NOBUTTON));
        PhotoMesaTest.waitFor("fade", () -> hiliteAlpha() > 0 && hiliteAlpha() < 1);
        PhotoMesaTest.edt(() -> PhotoMesaTest.mouse(MouseEvent.MOUSE_MOVED, at.x + 1, at.y, 0, 0, MouseEvent.NOBUTTON));
        Thread.sleep(1000);
        assertEquals(1, PhotoMesaTest.call(NavigationTest::hiliteAlpha), 0);
    }

    static double hiliteAlpha() {
        return ((ZFadeGroup) zalteVan().getHiliteLayer().getSceneChildren()[0]).getAlpha();
    }
}
