/*
 * Drives the shared main window from PhotoMesaTest through drag and drop onto a group, the file
 * and favorite side panes, and the Layout and Misc. tabs of the preferences. Drops are handed
 * straight to the canvas's DropTarget with hand-made events. Clicks on the Swing tree and list are
 * single dispatched events. The preferences dialog is worked from the EDT while its menu action
 * runs as a posted task. The restart check runs changeLayout and then resetLayout in separate JVMs
 * that share one home folder, and reads what they print.
 */
import static org.junit.Assert.*;

import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.ImageTransferable;
import ZalteVan.ZalteVanImpl.Region;
import ZalteVan.ZalteVanImpl.ZalteVanImpl;

import edu.umd.cs.jazz.ZSceneGraphObject;
import edu.umd.cs.jazz.component.ZText;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drag and drop onto a group, the file and favorite panes, and the Layout tab of the
 * preferences, in the main window that PhotoMesaTest starts.
 */
public class PanesTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static PhotoMesa pm;

    @BeforeClass public static void start() throws Exception {
        pm = PhotoMesaTest.window();
    }

    @Test public void imageDroppedOnAnotherGroupIsCopiedIntoItsFolder() throws Exception {
        File dir = tmp.newFolder("drop");
        // Two groups, garden and harbour, with one image each.
        PhotoMesaTest.images(dir, 2003, "garden/rose", "harbour/boat");
        PhotoMesaTest.load(dir);
        Region harbour = PhotoMesaTest.call(() -> PhotoMesaTest.region("harbour"));
        ImageItem rose = PhotoMesaTest.call(() -> (ImageItem) PhotoMesaTest.region("garden").getImageItems().get(0));
        PhotoMesaTest.edt(() -> {
            // Harbour's bounds are turned into canvas pixels, and the drop lands on their centre.
            Rectangle at = PhotoMesaTest.onCanvas(harbour.getBounds());
            drop(new ImageTransferable(pm.getZalteVan(), new Vector<>(Arrays.asList(rose))),
                 new Point((int) at.getCenterX(), (int) at.getCenterY()));
        });
        // The drop uses the move action, yet rose stays in garden and a copy appears in harbour,
        // which then holds two images.
        assertTrue(new File(dir, "harbour/rose.jpg").isFile());
        assertTrue(new File(dir, "garden/rose.jpg").isFile());
        assertEquals(2, (int) PhotoMesaTest.call(() -> harbour.getImageItems().size()));
    }

    @Test public void folderChosenInFilePaneLoadsAndIsKeptInFavorites() throws Exception {
        File first = tmp.newFolder("first"), second = tmp.newFolder("second");
        PhotoMesaTest.images(first, 2003, "x/one");
        PhotoMesaTest.images(second, 2003, "y/two");
        InformationPane pane = pm.infoPane;
        try {
            PhotoMesaTest.edt(() -> PhotoMesaTest.menuItem("File Pane").doClick());
            for (File dir : Arrays.asList(first, second)) {
                PhotoMesaTest.edt(() -> {
                    // The row is selected before the double click, and its bounds give the point
                    // clicked.
                    TreePath path = treePath(dir);
                    pane.fileTree.setSelectionPath(path);
                    click(pane.fileTree, pane.fileTree.getPathBounds(path), 2);
                });
                // The frame title names the loaded folder, which shows the double click opened
                // that folder.
                assertTrue(pm.frame.getTitle(), pm.frame.getTitle().startsWith("PhotoMesa - " + dir + " ("));
            }
            PhotoMesaTest.edt(() -> PhotoMesaTest.menuItem("Favorite Photos").doClick());
            // Both folders opened through the file pane must be among the favorites.
            assertTrue(PhotoMesaTest.call(() -> pane.favoriteFolders.contains(first) && pane.favoriteFolders.contains(second)));
            PhotoMesaTest.edt(() -> {
                int i = pane.favoriteFolders.indexOf(first);
                // A single click on the favorite opens the first folder again.
                click(pane.favoriteList, pane.favoriteList.getCellBounds(i, i), 1);
            });
            assertTrue(pm.frame.getTitle(), pm.frame.getTitle().startsWith("PhotoMesa - " + first + " ("));
        } finally {
            // hides the side pane again, as the other test classes expect
            PhotoMesaTest.edt(() -> {
                // Each pane's menu item toggles it, so only the selected ones are clicked.
                for (String item : Arrays.asList("File Pane", "Favorite Photos")) {
                    if (PhotoMesaTest.menuItem(item).isSelected()) PhotoMesaTest.menuItem(item).doClick();
                }
            });
        }
    }

    @Test public void layoutChangeShowsAtOnceAndIsKeptAfterRestartUntilReset() throws Exception {
        File home = tmp.newFolder("home"), dir = tmp.newFolder("layout");
        PhotoMesaTest.images(dir, 2003, "garden/rose", "harbour/boat");
        // Both runs get the same home folder, so what the first run stores is what the second
        // starts with.
        String first = PhotoMesaTest.run(home, "PanesTest#changeLayout", dir.getPath());
        // Before the change there are 4 labels and no frame; after it, no labels and a frame, seen
        // without reopening anything.
        assertTrue(first, first.contains("BEFORE labels 4 framed false"));
        assertTrue(first, first.contains("AFTER labels 0 framed true"));
        String next = PhotoMesaTest.run(home, "PanesTest#resetLayout");
        // KEPT shows the second start came up with the changed settings and controls; RESET shows
        // the tab's defaults: 4 labels, no frame, the box ticked and width 0.
        assertTrue(next, next.contains("KEPT labels 0 framed true, box false width 3"));
        assertTrue(next, next.contains("RESET labels 4 framed false, box true width 0"));
    }

    /** Second JVM: turns the labels off and the borders to 3 in Preferences > Layout. */
    public static void changeLayout() throws Exception {
        // start is a JUnit class hook, so these methods take the window PhotoMesaTest started.
        pm = PhotoMesaTest.pm;
        // Here view is read through call; inside the work passed to preferences the code is
        // already on the EDT.
        System.out.println("BEFORE " + PhotoMesaTest.call(PanesTest::view));
        preferences("Layout", layout -> {
            PhotoMesaTest.button(layout, "Show Labels").doClick();
            // setValue fires the slider's change listeners as a drag of the knob would.
            borderSlider(layout).setValue(3);
            System.out.println("AFTER " + view());
        });
    }

    /** Second JVM, after changeLayout: resets the Layout tab. */
    public static void resetLayout() throws Exception {
        pm = PhotoMesaTest.pm;
        preferences("Layout", layout -> {
            System.out.println("KEPT " + view() + ", " + controls(layout));
            PhotoMesaTest.button(layout, "Reset This Pane to Defaults").doClick();
            System.out.println("RESET " + view() + ", " + controls(layout));
        });
    }

    /** Misc.'s reset ticks "Load Last Opened Directory when Starting" and stores that choice. */
    @Test public void miscResetStoresLastDirectoryChoice() throws Exception {
        preferences("Misc.", misc -> {
            // Clicking the box first changes the setting, so the reset has something to put back.
            PhotoMesaTest.button(misc, "Load Last Opened Directory when Starting").doClick();
            PhotoMesaTest.button(misc, "Reset This Pane to Defaults").doClick();
        });
        assertTrue(PhotoMesaTest.call(() -> pm.state.getShowingLastDirectoryWhenStarting()));
    }

    /** Opens Edit > Preferences, works on one of its tabs and closes the dialog. */
    static void preferences(String tab, Consumer<Container> work) throws Exception {
        // The menu action keeps running while the dialog is open, so it is posted as a task and
        // waited on at the end.
        FutureTask<Object> open = PhotoMesaTest.post(Executors.callable(() -> PhotoMesaTest.menuItem("Preferences").doClick()));
        JDialog[] dialog = new JDialog[1];
        // Polls all windows; if more than one showing Preferences dialog exists, the last one
        // listed wins.
        PhotoMesaTest.waitFor("Preferences", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && "Preferences".equals(((JDialog) w).getTitle())) {
                    dialog[0] = (JDialog) w;
                }
            }
            return dialog[0] != null;
        });
        // Tab choice, the work and Close all happen in one EDT call, so the work sees the tab just
        // selected.
        PhotoMesaTest.edt(() -> {
            JTabbedPane tabs = PhotoMesaTest.find(dialog[0], c -> c instanceof JTabbedPane);
            tabs.setSelectedIndex(tabs.indexOfTab(tab));
            work.accept((Container) tabs.getSelectedComponent());
            PhotoMesaTest.button(dialog[0], "Close").doClick();
        });
        // Fails after 30 seconds if the menu action hasn't returned, and rethrows what it threw,
        // wrapped.
        open.get(30, TimeUnit.SECONDS);
    }

    /** How many labels the scene holds, and whether the first image is drawn with a frame. */
    static String view() {
        return "labels " + labels(pm.getZalteVan().getCanvas().getRoot()) + " framed " + framed();
    }

    static int labels(ZSceneGraphObject node) {
        // Counts this node if it is a ZText, plus all nodes below it; the root itself counts too.
        int n = node instanceof ZText ? 1 : 0;
        for (ZSceneGraphObject child : node.getSceneChildren()) n += labels(child);
        return n;
    }

    static String controls(Container layout) {
        return "box " + PhotoMesaTest.button(layout, "Show Labels").isSelected()
            + " width " + borderSlider(layout).getValue();
    }

    /**
     * Paints the canvas and looks for the border colour across the left edge of the first
     * image, in its middle row.
     */
    static boolean framed() {
        JComponent canvas = pm.getZalteVan().getCanvas();
        // An RGB image the size of the canvas, painted off-screen, so no screen capture is needed.
        BufferedImage shot = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = shot.createGraphics();
        canvas.paint(g);
        g.dispose();
        // Only the first region's first image is checked, its bounds converted to canvas pixels.
        Region r = (Region) pm.getZalteVan().getRegions().get(0);
        Rectangle item = PhotoMesaTest.onCanvas(((ImageItem) r.getImageItems().get(0)).getGlobalBounds());
        // Seven pixels, from three left to three right of the image's left edge; at x = 100 that
        // is 97 to 103.
        for (int x = item.x - 3; x <= item.x + 3; x++) {
            // A pixel must match the border colour exactly.
            if (shot.getRGB(x, (int) item.getCenterY()) == ZalteVanImpl.IMAGE_BORDER_COLOR.getRGB()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delivers a drag entering the canvas and its drop, as AWT does for a drag within the program.
     * No native drag is going on, so the events answer for the transferable themselves.
     */
    static void drop(Transferable t, Point at) {
        DropTarget target = pm.getZalteVan().getCanvas().getDropTarget();
        // Move is given as the user's action and copy-or-move as the actions the source allows.
        target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), at,
                                                 DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return t.isDataFlavorSupported(flavor);
                }
            });
        // The last argument marks the drop as local to this program; getTransferable hands back t
        // directly.
        target.drop(new DropTargetDropEvent(target.getDropTargetContext(), at, DnDConstants.ACTION_MOVE,
                                            DnDConstants.ACTION_COPY_OR_MOVE, true) {
                public Transferable getTransferable() {
                    return t;
                }
            });
    }

    /** The folder's path in the file tree, from "My Computer" down, as PhotoMesa.open builds it. */
    static TreePath treePath(File dir) {
        // Builds the path from the root down by recursing on the parent; for /tmp/x it gives ROOT,
        // /, /tmp, /tmp/x.
        return dir == null ? new TreePath(InformationPane.ROOT) : treePath(dir.getParentFile()).pathByAddingChild(dir);
    }

    static void click(Component c, Rectangle at, int count) {
        // Only a MOUSE_CLICKED is sent, with the given click count, at the centre of the row or
        // cell bounds.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                       (int) at.getCenterX(), (int) at.getCenterY(), count, false,
                                       MouseEvent.BUTTON1));
    }

    static JSlider borderSlider(Container layout) {
        // The border slider is told apart by its maximum of 5; the first such slider in the tab is
        // used.
        return PhotoMesaTest.find(layout, c -> c instanceof JSlider && ((JSlider) c).getMaximum() == 5);
    }
}
