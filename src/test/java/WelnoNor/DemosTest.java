/*
 * Starts three demo programs through their main methods and checks the groups they lay out in the
 * ZalteVan_2 component they build. The test reaches that component through the Swing component
 * tree and then the Jazz scene graph. Every touch of Swing or the scene goes through post, call or
 * edt, which queue a FutureTask on the event thread and wait at most 30 seconds for it. Each test
 * first records the open windows and afterwards disposes only those it opened. Class setup puts a
 * new DefaultThumbnailManager into ThumbnailManagerFactory, and class teardown restores the
 * previous manager.
 */
package WelnoNor;

import static org.junit.Assert.*;

import ZalteVan.ThumbnailManager;
import ZalteVan.ZalteVanImpl.DefaultThumbnailManager;
import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.Region;
import ZalteVan.ZalteVanImpl.ThumbnailManagerFactory;
import ZalteVan.ZalteVan_2;

import edu.umd.cs.jazz.ZCamera;
import edu.umd.cs.jazz.ZSceneGraphObject;
import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZCanvas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The demos as their main methods start them. Their windows end the VM when closed, so each test
 * disposes the windows it opened instead. The component is built and called on the event
 * dispatch thread, as in Photos; the test thread only posts and waits (bounded), so that the
 * demo's modal file chooser can be answered.
 */
public class DemosTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    /** The demos set no thumbnail manager, so they run with the default one of a new VM. */
    static ThumbnailManager thumbnails;
    /**
     * Windows open before the current test; disposeNewWindows spares these, so windows owned by
     * the runner or other classes stay open.
     */
    List<Window> before;

    @BeforeClass public static void defaultThumbnails() {
        // Kept so restoreThumbnails can put it back, which stops the swap reaching other test
        // classes in the same VM.
        thumbnails = ThumbnailManagerFactory.getInstance();
        ThumbnailManagerFactory.setThumbnailLocator(new DefaultThumbnailManager());
    }

    @AfterClass public static void restoreThumbnails() {
        ThumbnailManagerFactory.setThumbnailLocator(thumbnails);
    }

    @Before public void windows() {
        before = Arrays.asList(Window.getWindows());
    }

    @After public void disposeNewWindows() throws Exception {
        // Disposal runs on the event thread, like every other window operation in these tests.
        edt(() -> {
            for (Window w : Window.getWindows()) {
                if (!before.contains(w)) w.dispose();
            }
        });
    }

    @Test public void simpleOpenMakesOneGroupPerDirectoryWithOrWithoutSubdirectories() throws Exception {
        File dir = tmp.newFolder("photos");
        // Four images: one at the top, two in a, and one in b/c, so that b holds only a
        // subdirectory.
        for (String name : new String[] {"top", "a/one", "a/two", "b/c/three"}) {
            File file = new File(dir, name + ".jpg");
            file.getParentFile().mkdirs();
            ImageIO.write(Photos.picture(40, 30, Color.red, Color.blue), "jpg", file);
        }
        // main runs on the event thread, so the demo builds its window there.
        edt(() -> SimplePhotoMesa.main(new String[0]));
        JFrame frame = frame("ZalteVan Demo");
        // The component is no Swing child; it is found as a node in the scene under the canvas
        // layer.
        ZalteVan_2 photomesa = call(() -> find(find(frame, ZCanvas.class).getLayer(), ZalteVan_2.class));
        JMenuItem open = item(find(frame, JMenuBar.class), "Open Image Directory");

        open(open, dir, true);
        // The key order comes from the TreeMap, not from the regions. b has no group because it
        // holds no image of its own.
        assertEquals("{a=[one.jpg, two.jpg], c=[three.jpg], photos=[top.jpg]}", groups(photomesa).toString());
        // The same component is opened again; the earlier groups do not remain.
        open(open, dir, false);
        assertEquals("{photos=[top.jpg]}", groups(photomesa).toString());
    }

    @Test public void cameraDrawLaysOutFrogAndFishInTheInnerCamera() throws Exception {
        edt(() -> CameraTest.main(new String[0]));
        JFrame frame = frame("Internal Camera Demo");
        ZCanvas canvas = find(frame, ZCanvas.class);
        // The inner camera is a node in the outer canvas layer, and the component lies in the
        // scene it views.
        ZCamera inner = call(() -> find(canvas.getLayer(), ZCamera.class));
        ZalteVan_2 photomesa = call(() -> find(inner, ZalteVan_2.class));
        // Taken before Draw, so the check at the end shows that Draw leaves the outer view
        // unchanged.
        ZBounds outerView = call(() -> canvas.getCamera().getViewBounds());

        edt(item(find(frame, JMenuBar.class), "Draw")::doClick);
        // The Windows paths are missing files here: the images stay, as placeholders
        String one = "c:\\testimage\\1.jpg";
        assertFalse(new File(one).exists());
        // The expected names are whole paths, which File.getName returns only where the backslash
        // is not the name separator.
        assertEquals("{Fish=[" + one + ", c:\\testimage\\2.jpg, c:\\testimage\\3.jpg, c:\\testimage\\4.jpg],"
                     + " Frog=[" + one + ", " + one + ", " + one + ", " + one + "]}", groups(photomesa).toString());
        ZBounds view = call(() -> inner.getViewBounds());
        // Every image must fit inside the inner camera's view after Draw.
        for (ZBounds b : call(() -> imageBounds(photomesa))) {
            assertTrue(b + " in " + view, view.contains(b));
        }
        assertEquals(outerView, call(() -> canvas.getCamera().getViewBounds()));
    }

    @Test public void simpleDataLaysOutFrogAndFishFromItsWindowsPaths() throws Exception {
        edt(() -> SimplePhotoMesaData.main(new String[0]));
        JFrame frame = frame("SimplePhotoMesaData Test");
        ZalteVan_2 photomesa = call(() -> find(find(frame, ZCanvas.class).getLayer(), ZalteVan_2.class));
        Map<String, List<String>> groups = groups(photomesa);
        // Only two group names are checked, sorted by the TreeMap, with five images in Fish.
        assertEquals("[Fish, Frog]", groups.keySet().toString());
        assertEquals(5, groups.get("Fish").size());
        assertTrue(groups.get("Frog").get(0), groups.get("Frog").get(0).endsWith("brown bat.jpg"));
    }

    /** Answers the demo's chooser as a user does: sets the subdirectory choice, picks dir, Open. */
    static void open(JMenuItem open, File dir, boolean subdirectories) throws Exception {
        // The click is only posted, not awaited: the modal chooser blocks doClick until it is
        // answered, so waiting here would stall the test.
        FutureTask<Object> task = post(Executors.callable((Runnable) open::doClick));
        JFileChooser chooser = null;
        // Polls every 100 ms, up to 300 times (about 30 seconds), for the showing dialog titled
        // Open Directory.
        for (int i = 0; i < 300 && chooser == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && "Open Directory".equals(((JDialog) w).getTitle())) {
                    chooser = find(w, JFileChooser.class);
                }
            }
        }
        assertNotNull("no chooser", chooser);
        // An effectively final copy, needed for use inside the lambda.
        JFileChooser c = chooser;
        edt(() -> {
            // The accessory is cast to JCheckBox; any other accessory fails with a
            // ClassCastException.
            JCheckBox openSubdirectories = (JCheckBox) c.getAccessory();
            // doClick toggles the box only when it differs, and it fires the box's action
            // listeners as a user click does.
            if (openSubdirectories.isSelected() != subdirectories) openSubdirectories.doClick();
            c.setSelectedFile(dir);
            // Approving closes the modal dialog, so the posted click can return.
            c.approveSelection();
        });
        // Waits for the menu action itself; any failure inside it is rethrown wrapped in an
        // ExecutionException.
        task.get(30, TimeUnit.SECONDS);
    }

    /** Group name -> names of its image files; each image must lie inside its group. */
    static Map<String, List<String>> groups(ZalteVan_2 photomesa) throws Exception {
        return call(() -> {
            // Sorting by name makes toString stable whatever the region order. A duplicate group
            // name keeps only its last region's list.
            Map<String, List<String>> groups = new TreeMap<>();
            for (Object r : photomesa.getRegions()) {
                List<String> names = new ArrayList<>();
                for (Object i : ((Region) r).getImageItems()) {
                    names.add(((ImageItem) i).getFile().getName());
                    // This assertion runs on the event thread; its error reaches the test through
                    // call as an ExecutionException.
                    assertTrue(((Region) r).getBounds().contains(((ImageItem) i).getGlobalBounds()));
                }
                groups.put(((Region) r).getName(), names);
            }
            return groups;
        });
    }

    /**
     * Reads the scene graph without queuing anything, so the caller must already be on the event
     * thread.
     */
    static List<ZBounds> imageBounds(ZalteVan_2 photomesa) {
        List<ZBounds> bounds = new ArrayList<>();
        for (Object r : photomesa.getRegions()) {
            for (Object i : ((Region) r).getImageItems()) bounds.add(((ImageItem) i).getGlobalBounds());
        }
        return bounds;
    }

    static JFrame frame(String title) throws Exception {
        return call(() -> {
            for (Window w : Window.getWindows()) {
                // Only a showing JFrame with exactly this title matches; the first one found is
                // returned.
                if (w.isShowing() && w instanceof JFrame && title.equals(((JFrame) w).getTitle())) return (JFrame) w;
            }
            throw new AssertionError("no window " + title);
        });
    }

    static JMenuItem item(JMenuBar bar, String text) {
        for (int m = 0; m < bar.getMenuCount(); m++) {
            // Searches the direct entries of each top-level menu; items inside a submenu are not
            // reached.
            for (Component c : bar.getMenu(m).getMenuComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    static <T> T find(Container c, Class<T> type) {
        // A depth-first search in component order that returns the first match, or null.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The first node of the type in the scene under node (through cameras into their layers). */
    static <T> T find(ZSceneGraphObject node, Class<T> type) {
        // Every scene child is searched in turn, depth first, and the first match of the type
        // wins.
        for (ZSceneGraphObject child : node.getSceneChildren()) {
            if (type.isInstance(child)) return type.cast(child);
            T t = find(child, type);
            if (t != null) return t;
        }
        return null;
    }

    static <T> T call(Callable<T> c) throws Exception {
        // After 30 seconds get throws TimeoutException and the task stays queued. Calling this
        // from the event thread would wait on a task queued behind the caller until that timeout.
        return post(c).get(30, TimeUnit.SECONDS);
    }

    static void edt(Runnable r) throws Exception {
        // Executors.callable wraps the Runnable so that it returns null, letting edt share call's
        // wait and error handling.
        call(Executors.callable(r));
    }

    static <T> FutureTask<T> post(Callable<T> c) {
        FutureTask<T> task = new FutureTask<>(c);
        // invokeLater does not block, so the caller chooses whether and how long to wait on the
        // returned task.
        SwingUtilities.invokeLater(task);
        return task;
    }
}
