import static org.junit.Assert.*;

import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.Region;

import edu.umd.cs.jazz.util.ZBounds;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the main window as PhotoMesa.main starts it, with a trial licence in a temporary home.
 * One window serves the tests in this JVM; the exit tests run the program in a second JVM
 * (see main), since Exit ends the VM.
 */
public class PhotoMesaTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static PhotoMesa pm;
    /** Groups a (2001: sunset1, tree1), b (2003: sunset2) and c (2003: house1, house2). */
    static File photos;

    @BeforeClass public static void start() throws Exception {
        photos = tmp.newFolder("photos");
        images(photos, 2001, "a/sunset1", "a/tree1");
        images(photos, 2003, "b/sunset2", "c/house1", "c/house2");
        window();
    }

    /**
     * The main window, started once in this JVM with a home of its own; the test classes of the
     * main window share it, and it stays open until the JVM ends.
     */
    static PhotoMesa window() throws Exception {
        if (pm == null) {
            pm = start(Files.createTempDirectory("home").toFile());
        }
        return pm;
    }

    @Test public void loadingSetsTitleCounts() throws Exception {
        load(photos);
        assertEquals("PhotoMesa - " + photos + " (3 directories, 5 images)", pm.frame.getTitle());
    }

    @Test public void emptyFolderShowsNoImageMessage() throws Exception {
        File empty = tmp.newFolder("empty");
        edt(() -> pm.loadImages(empty));
        assertEquals(0, pm.getZalteVan().getRegions().size());
        // the canvas, cleared of the groups, shows the message: more than one colour
        assertTrue(call(() -> {
            Component canvas = pm.getZalteVan().getCanvas();
            BufferedImage shown = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = shown.createGraphics();
            canvas.paint(g);
            g.dispose();
            return Arrays.stream(shown.getRGB(0, 0, shown.getWidth(), shown.getHeight(), null, 0, shown.getWidth()))
                .distinct().count() > 1;
        }));
    }

    @Test public void searchKeepsMatchingGroups() throws Exception {
        load(photos);
        edt(() -> {
            pm.infoPane.searchPane.searchText.setText("Sunset");
            pm.infoPane.searchPane.searchText.postActionEvent();
        });
        assertEquals(Arrays.asList("a", "b"), names());
        assertEquals(2, pm.infoPane.searchPane.listModel.size());
        for (Object r : pm.getZalteVan().getRegions()) {
            assertEquals(1, ((Region) r).getNumImages());
        }
    }

    @Test public void deleteWithoutConfirmationRemovesFile() throws Exception {
        File dir = tmp.newFolder("delete");
        images(dir, 2003, "x/keep", "x/gone");
        File gone = new File(dir, "x/gone.jpg");
        load(dir);
        edt(() -> {
            if (Preferences.askingBeforeDelete.isSelected()) {
                Preferences.askingBeforeDelete.doClick();
            }
        });
        ImageItem item = call(() -> item(gone));
        edt(() -> pm.deleteImage(item));
        assertFalse(gone.exists());
        assertTrue(new File(dir, "x/keep.jpg").exists());
    }

    @Test public void emptyNewGroupIsRemovedAtExit() throws Exception {
        File dir = tmp.newFolder("groups");
        images(dir, 2003, "g/one");
        String out = run(tmp.newFolder("home2"), "newgroup", dir.getPath());
        File empty = new File(dir, "New Folder");
        File filled = new File(dir, "New Folder (2)");
        assertTrue(out, out.contains("GROUP " + empty + " true") && out.contains("GROUP " + filled + " true"));
        assertFalse(empty.exists());
        assertTrue(new File(filled, "p.jpg").exists());
    }

    @Test public void stateSavedAtExitIsRestoredAtNextStart() throws Exception {
        File home = tmp.newFolder("home3");
        String first = run(home, "year", photos.getPath());
        assertTrue(first, first.contains("TITLE PhotoMesa - " + photos + " (2 groups, 5 images)"));
        String next = run(home, "show");
        assertTrue(next, next.contains("TITLE PhotoMesa - " + photos + " (2 groups, 5 images)"));
    }

    /**
     * View > with Representative Images: groups too small to show their images show their first
     * image instead, which the pointer finds; unticking lays out plain groups again.
     */
    @Test public void representativeImagesStandForSmallGroups() throws Exception {
        File dir = tmp.newFolder("many");
        for (String g : new String[] {"p", "q", "r", "s"}) {
            for (int i = 0; i < 100; i++) image(new File(dir, g + "/" + i + ".jpg"), 2003);
        }
        load(dir);
        JMenuItem rep = menuItem("     with Representative Images");
        edt(rep::doClick);
        try {
            assertEquals(2, pm.getZalteVan().getLayoutType());
            for (Object o : pm.getZalteVan().getRegions()) {
                ImageItem first = ((Region) o).getRepresentativeImageItem();
                assertEquals(first.getFile().getPath(), hover(first));
            }
        } finally {
            edt(rep::doClick);
        }
        assertEquals(1, pm.getZalteVan().getLayoutType());
        ImageItem first = ((Region) pm.getZalteVan().getRegions().get(0)).getRepresentativeImageItem();
        assertNotEquals(first.getFile().getPath(), hover(first));
    }

    /** Moves the pointer over the middle of the item's cell in its group's representative image. */
    static String hover(ImageItem item) throws Exception {
        return call(() -> {
            ZBounds r = item.getRegion().getBounds(), cell = item.getSmallBounds();
            Point at = onCanvas(r.getX() + cell.getCenterX(), r.getY() + cell.getCenterY());
            mouse(MouseEvent.MOUSE_MOVED, at.x, at.y, 0, 0, MouseEvent.NOBUTTON);
            return pm.statusBar.getText();
        });
    }

    /** The canvas pixels showing a rectangle given in global coordinates. */
    static Rectangle onCanvas(Rectangle2D global) {
        double[] m = new double[6];
        pm.getZalteVan().getCamera().getMatrix(m);
        return new AffineTransform(m).createTransformedShape(global).getBounds();
    }

    /** The canvas pixel showing a point given in global coordinates. */
    static Point onCanvas(double x, double y) {
        return onCanvas(new Rectangle2D.Double(x, y, 0, 0)).getLocation();
    }

    /** Delivers a mouse event to the main canvas; a right button press is the popup trigger, as on X11. */
    static void mouse(int id, int x, int y, int modifiers, int clickCount, int button) {
        Component canvas = pm.getZalteVan().getCanvas();
        canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, x, y, clickCount,
                                            id == MouseEvent.MOUSE_PRESSED && button == MouseEvent.BUTTON3, button));
    }

    /**
     * Moves the pointer over the middle of the item and clicks the right button there, as the user
     * opens the context menu, and returns the item with this text of the menu that shows (closed
     * again, as a click on an item closes it).
     */
    static JMenuItem popupItem(ImageItem item, String text) throws Exception {
        return call(() -> {
            ZBounds b = item.getGlobalBounds();
            Point at = onCanvas(b.getCenterX(), b.getCenterY());
            mouse(MouseEvent.MOUSE_MOVED, at.x, at.y, 0, 0, MouseEvent.NOBUTTON);
            mouse(MouseEvent.MOUSE_PRESSED, at.x, at.y, InputEvent.BUTTON3_DOWN_MASK, 1, MouseEvent.BUTTON3);
            mouse(MouseEvent.MOUSE_RELEASED, at.x, at.y, 0, 1, MouseEvent.BUTTON3);
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return find(popup, c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()));
        });
    }

    /** The choice of layout and its tick are kept across Exit and a restart. */
    @Test public void representativeImagesAreKeptAcrossRestart() throws Exception {
        File home = tmp.newFolder("home4");
        run(home, "PhotoMesaTest#tickRepresentativeImages", photos.getPath());
        String next = run(home, "PhotoMesaTest#printLayout");
        assertTrue(next, next.contains("LAYOUT 2 true"));
    }

    static void tickRepresentativeImages() throws Exception {
        edt(menuItem("     with Representative Images")::doClick);
    }

    static void printLayout() throws Exception {
        System.out.println("LAYOUT " + pm.getZalteVan().getLayoutType() + " "
            + menuItem("     with Representative Images").isSelected());
    }

    /** The item with this text in the main window's menus and their submenus. */
    static JMenuItem menuItem(String text) {
        JMenuItem item = menuItem(pm.frame.getJMenuBar(), text);
        assertNotNull("no menu item " + text, item);
        return item;
    }

    static JMenuItem menuItem(MenuElement e, String text) {
        for (MenuElement child : e.getSubElements()) {
            if (child instanceof JMenuItem && !(child instanceof JMenu) && text.equals(((JMenuItem) child).getText())) {
                return (JMenuItem) child;
            }
            JMenuItem found = menuItem(child, text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The second JVM of the exit tests: args are the home, the action (year, newgroup, show, or a
     * test's static method as Class#method) and the program's arguments.
     * Ends with System.exit(0), which is all that File > Exit does.
     */
    public static void main(String[] args) {
        try {
            pm = start(new File(args[0]), Arrays.copyOfRange(args, 2, args.length));
            waitFor("load", () -> pm.frame.getTitle().startsWith("PhotoMesa - "));
            if (args[1].equals("year")) {
                edt(() -> pm.setGroupType(2));
            } else if (args[1].equals("newgroup")) {
                for (int i = 0; i < 2; i++) {
                    FutureTask<Object> newGroup = post(Executors.callable(() -> pm.newGroup()));
                    click("New Group Name", "OptionPane.yesButtonText");
                    newGroup.get(30, TimeUnit.SECONDS);
                }
                image(new File((File) pm.newGroups.get(1), "p.jpg"), 2003);
                for (Object f : pm.newGroups) {
                    System.out.println("GROUP " + f + " " + ((File) f).isDirectory());
                }
            } else if (args[1].contains("#")) {
                // Class#method: a test's own static method, run before Exit
                String[] m = args[1].split("#");
                Class.forName(m[0]).getDeclaredMethod(m[1]).invoke(null);
            }
            System.out.println("TITLE " + pm.frame.getTitle());
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    /** Installs the trial licence, runs main and answers the trial dialog with OK. */
    static PhotoMesa start(File home, String... args) throws Exception {
        System.setProperty("user.home", home.getPath());
        if (!new File(home, "PhotoMesa/" + License.FILE_NAME).exists()) {
            License.main(new String[] {"blank"});
        }
        Thread main = new Thread(() -> PhotoMesa.main(args));
        main.start();
        click("PhotoMesa License Information", "OptionPane.okButtonText");
        main.join(30000);
        for (Frame f : Frame.getFrames()) {
            if (f.isVisible() && f instanceof JFrame && ((JFrame) f).getJMenuBar() instanceof MenuBar) {
                return ((MenuBar) ((JFrame) f).getJMenuBar()).photomesa;
            }
        }
        throw new AssertionError("no main window");
    }

    /** Waits for the dialog with this title and presses the button with the given text key. */
    static void click(String title, String key) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    AbstractButton b = button(w, UIManager.getString(key));
                    if (b != null) {
                        SwingUtilities.invokeLater(b::doClick);
                        return;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    static AbstractButton button(Container c, String text) {
        return find(c, child -> child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()));
    }

    /** The tool bar button of the main window with this tool tip (Home, Pan and zoom, Select). */
    static AbstractButton tool(String tip) {
        AbstractButton b = find(pm.frame.getContentPane(),
                                c -> c instanceof AbstractButton && tip.equals(((AbstractButton) c).getToolTipText()));
        assertNotNull(tip, b);
        return b;
    }

    /** The first component in the tree below c that matches, looking into the items of menus too. */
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

    /** Loads a folder as the file pane and File > Open do; the data is read on the EDT. */
    static void load(File dir) throws Exception {
        edt(() -> pm.loadImages(dir));
        assertTrue(pm.frame.getTitle(), pm.frame.getTitle().startsWith("PhotoMesa - " + dir + " ("));
    }

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (call(done)) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** Runs on the EDT with a bounded wait, so that a dialog shown by mistake fails the test. */
    static <T> T call(Callable<T> c) throws Exception {
        return post(c).get(30, TimeUnit.SECONDS);
    }

    static void edt(Runnable r) throws Exception {
        call(Executors.callable(r));
    }

    static <T> FutureTask<T> post(Callable<T> c) {
        FutureTask<T> task = new FutureTask<>(c);
        SwingUtilities.invokeLater(task);
        return task;
    }

    static List<String> names() throws Exception {
        return call(() -> {
            List<String> names = new ArrayList<>();
            for (Object r : pm.getZalteVan().getRegions()) names.add(((Region) r).getName());
            names.sort(null);
            return names;
        });
    }

    /** The main window's group with this name; call on the EDT. */
    static Region region(String name) {
        for (Object r : pm.getZalteVan().getRegions()) {
            if (((Region) r).getName().equals(name)) return (Region) r;
        }
        throw new AssertionError("no group " + name);
    }

    /** The image item of this file in the main window; call on the EDT. */
    static ImageItem item(File file) {
        for (Object r : pm.getZalteVan().getRegions()) {
            for (Object i : ((Region) r).getImageItems()) {
                if (file.equals(((ImageItem) i).getFile())) return (ImageItem) i;
            }
        }
        throw new AssertionError("no image " + file);
    }

    static void images(File dir, int year, String... names) throws Exception {
        for (String n : names) image(new File(dir, n + ".jpg"), year);
    }

    static void image(File file, int year) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        file.setLastModified(new GregorianCalendar(year, Calendar.JUNE, 1).getTimeInMillis());
    }

    /** Runs main above in a second JVM and returns what it printed. */
    static String run(File home, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "PhotoMesaTest", home.getPath()));
        cmd.addAll(Arrays.asList(args));
        // not in tmp: other test classes run this after PhotoMesaTest's folder is gone
        File out = Files.createTempFile("run", ".out").toFile();
        out.deleteOnExit();
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        return new String(Files.readAllBytes(out.toPath()));
    }
}
