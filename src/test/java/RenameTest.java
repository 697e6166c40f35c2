import static org.junit.Assert.*;

import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.Region;
import ZalteVan.ZalteVan_2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rename and Resize in the main window: Edit menu, right-button menu and their dialogs. */
public class RenameTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static PhotoMesa pm;

    @BeforeClass public static void start() throws Exception {
        pm = PhotoMesaTest.window();
    }

    @Test public void renameRenamesSelectedFilesAndGroupFolder() throws Exception {
        File dir = tmp.newFolder("rename");
        PhotoMesaTest.images(dir, 2003, "x/one", "x/two", "y/three");
        PhotoMesaTest.load(dir);
        ImageItem one = item(new File(dir, "x/one.jpg"));
        ImageItem two = item(new File(dir, "x/two.jpg"));
        ImageItem three = item(new File(dir, "y/three.jpg"));

        // Edit > Rename Selected Images in selection mode: the first keeps the name, the next gets 1
        PhotoMesaTest.edt(() -> tool("Select").doClick());
        try {
            PhotoMesaTest.edt(() -> { one.setSelected(true); two.setSelected(true); });
            answer(PhotoMesaTest.menuItem("Rename Selected Images"), "Rename Image", "trip.jpg");
        } finally {
            PhotoMesaTest.edt(() -> tool("Pan and zoom").doClick());
        }
        assertEquals(Arrays.asList("trip.jpg", "trip1.jpg"), list(new File(dir, "x")));
        assertEquals(new File(dir, "x/trip.jpg"), one.getFile());
        assertEquals(new File(dir, "x/trip1.jpg"), two.getFile());

        // right button > Rename Group over y renames its folder; an empty name is refused
        boolean rightButton = pm.getZalteVan().getRightButtonEnabled();
        PhotoMesaTest.edt(() -> pm.getZalteVan().setRightButtonEnabled(true));
        try {
            answer(popupItem(three, "Rename Group \"y\""), "Rename Group", "z");
            assertEquals(new File(dir, "z/three.jpg"), three.getFile());
            assertTrue(three.getFile().exists());
            assertFalse(new File(dir, "y").exists());
            assertEquals(Arrays.asList("x", "z"), PhotoMesaTest.names());

            answer(popupItem(three, "Rename Group \"z\""), "Rename Group", "", "Invalid group name");
            assertTrue(three.getFile().exists());
            assertEquals(Arrays.asList("x", "z"), PhotoMesaTest.names());
        } finally {
            PhotoMesaTest.edt(() -> pm.getZalteVan().setRightButtonEnabled(rightButton));
        }
    }

    @Test public void resizeScalesTheFileAndKeepsItsDate() throws Exception {
        File dir = tmp.newFolder("resize");
        PhotoMesaTest.images(dir, 2003, "r/big", "r/other");
        File big = new File(dir, "r/big.jpg");
        long date = big.lastModified();
        PhotoMesaTest.load(dir);

        boolean rightButton = pm.getZalteVan().getRightButtonEnabled();
        PhotoMesaTest.edt(() -> pm.getZalteVan().setRightButtonEnabled(true));
        try {
            answer(popupItem(item(big), "Resize big.jpg"), "Resize Options", "20");
        } finally {
            PhotoMesaTest.edt(() -> pm.getZalteVan().setRightButtonEnabled(rightButton));
        }
        assertEquals(20, ImageIO.read(big).getWidth());
        assertEquals(date, big.lastModified());
        assertEquals(40, ImageIO.read(new File(dir, "r/other.jpg")).getWidth());
    }

    static ImageItem item(File file) throws Exception {
        return PhotoMesaTest.call(() -> {
            for (Object r : pm.getZalteVan().getRegions()) {
                for (Object i : ((Region) r).getImageItems()) {
                    if (file.equals(((ImageItem) i).getFile())) return (ImageItem) i;
                }
            }
            throw new AssertionError("no item " + file);
        });
    }

    static List<String> list(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** A tool bar button of the main window, by its tool tip. */
    static AbstractButton tool(String tip) {
        return find(pm.frame.getContentPane(), c -> c instanceof AbstractButton && tip.equals(((JComponent) c).getToolTipText()));
    }

    /**
     * Moves the pointer over the item and releases the right button there, as the user opens the
     * context menu, and returns the item with this text of the menu that shows (closed again, as a
     * click on an item closes it).
     */
    static JMenuItem popupItem(ImageItem item, String text) throws Exception {
        return PhotoMesaTest.call(() -> {
            ZalteVan_2 zv = pm.getZalteVan();
            double[] m = new double[6];
            zv.getCamera().getMatrix(m);
            Point2D p = new AffineTransform(m).transform(
                new Point2D.Double(item.getGlobalBounds().getCenterX(), item.getGlobalBounds().getCenterY()), null);
            for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                int button = id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON3;
                zv.getCanvas().dispatchEvent(new MouseEvent(zv.getCanvas(), id, System.currentTimeMillis(),
                    button == MouseEvent.NOBUTTON ? 0 : InputEvent.BUTTON3_MASK, (int) p.getX(), (int) p.getY(),
                    1, false, button));
            }
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return (JMenuItem) find(popup, c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()));
        });
    }

    /**
     * Clicks the menu item, types the text into the field of the dialog it opens and presses Yes,
     * then presses OK on each of the following message dialogs.
     */
    static void answer(JMenuItem item, String title, String text, String... messages) throws Exception {
        FutureTask<Object> clicked = PhotoMesaTest.post(Executors.callable(() -> item.doClick()));
        JTextField[] field = new JTextField[1];
        PhotoMesaTest.waitFor(title, () -> (field[0] = field(title)) != null);
        PhotoMesaTest.edt(() -> field[0].setText(text));
        PhotoMesaTest.click(title, "OptionPane.yesButtonText");
        for (String message : messages) {
            PhotoMesaTest.click(message, "OptionPane.okButtonText");
        }
        clicked.get(30, TimeUnit.SECONDS);
    }

    static JTextField field(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                return find(w, c -> c instanceof JTextField);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T find(Container c, Predicate<Component> match) {
        for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
            if (match.test(child)) return (T) child;
            if (child instanceof Container) {
                T found = find((Container) child, match);
                if (found != null) return found;
            }
        }
        return null;
    }
}
