/*
 * Drives Rename and Resize in the one main window that PhotoMesaTest.window starts, on folders of
 * generated 40 by 30 images in this class's temporary folder. Each test loads its own folder and
 * reaches a command through the Edit menu in Select mode or through the right-button menu over an
 * item. answer then fills in and confirms the dialog that the command opens. Settings a test
 * changes are put back in finally blocks, because later tests and test classes in this JVM use the
 * same window. The checks read the files on disk and the same ImageItem objects, which must follow
 * the renames without a reload.
 */
import static org.junit.Assert.*;

import ZalteVan.ZalteVanImpl.ImageItem;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rename and Resize in the main window: Edit menu, right-button menu and their dialogs. */
public class RenameTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static PhotoMesa pm;

    @BeforeClass public static void start() throws Exception {
        // Starts the window only if no test class has done so yet, so each test loads its own
        // folder rather than relying on what is shown.
        pm = PhotoMesaTest.window();
    }

    @Test public void renameRenamesSelectedFilesAndGroupFolder() throws Exception {
        File dir = tmp.newFolder("rename");
        PhotoMesaTest.images(dir, 2003, "x/one", "x/two", "y/three");
        PhotoMesaTest.load(dir);
        // item walks the window's groups, which must happen on the EDT, so it runs through call.
        ImageItem one = PhotoMesaTest.call(() -> PhotoMesaTest.item(new File(dir, "x/one.jpg")));
        ImageItem two = PhotoMesaTest.call(() -> PhotoMesaTest.item(new File(dir, "x/two.jpg")));
        ImageItem three = PhotoMesaTest.call(() -> PhotoMesaTest.item(new File(dir, "y/three.jpg")));

        // Edit > Rename Selected Images in selection mode: the first keeps the name, the next gets 1
        PhotoMesaTest.edt(() -> PhotoMesaTest.tool("Select").doClick());
        // Rename Selected Images acts on the selected items, which needs the Select tool; the
        // finally block returns to Pan and zoom even if the dialog fails.
        try {
            PhotoMesaTest.edt(() -> { one.setSelected(true); two.setSelected(true); });
            answer(PhotoMesaTest.menuItem("Rename Selected Images"), "Rename Image", "trip.jpg");
        } finally {
            PhotoMesaTest.edt(() -> PhotoMesaTest.tool("Pan and zoom").doClick());
        }
        // Sorted names, so the order File.list returns does not matter; the second file gets the
        // suffix 1.
        assertEquals(Arrays.asList("trip.jpg", "trip1.jpg"), list(new File(dir, "x")));
        assertEquals(new File(dir, "x/trip.jpg"), one.getFile());
        assertEquals(new File(dir, "x/trip1.jpg"), two.getFile());

        // right button > Rename Group over y renames its folder; an empty name is refused
        boolean rightButton = pm.getZalteVan().getRightButtonEnabled();
        // The right button must be enabled for a press to open the context menu; the earlier value
        // is kept and restored afterwards.
        PhotoMesaTest.edt(() -> pm.getZalteVan().setRightButtonEnabled(true));
        try {
            answer(PhotoMesaTest.popupItem(three, "Rename Group \"y\""), "Rename Group", "z");
            assertEquals(new File(dir, "z/three.jpg"), three.getFile());
            assertTrue(three.getFile().exists());
            assertFalse(new File(dir, "y").exists());
            assertEquals(Arrays.asList("x", "z"), PhotoMesaTest.names());

            // An empty name is followed by an "Invalid group name" message, whose OK answer
            // presses; the folder keeps the name z.
            answer(PhotoMesaTest.popupItem(three, "Rename Group \"z\""), "Rename Group", "", "Invalid group name");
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
        // Read before loading, so the check below compares against the date the file had before
        // the resize.
        long date = big.lastModified();
        PhotoMesaTest.load(dir);

        boolean rightButton = pm.getZalteVan().getRightButtonEnabled();
        PhotoMesaTest.edt(() -> pm.getZalteVan().setRightButtonEnabled(true));
        try {
            ImageItem item = PhotoMesaTest.call(() -> PhotoMesaTest.item(big));
            // Typing 20 in Resize Options halves the 40-pixel width; the other file in the group
            // must stay 40 wide.
            answer(PhotoMesaTest.popupItem(item, "Resize big.jpg"), "Resize Options", "20");
        } finally {
            PhotoMesaTest.edt(() -> pm.getZalteVan().setRightButtonEnabled(rightButton));
        }
        assertEquals(20, ImageIO.read(big).getWidth());
        assertEquals(date, big.lastModified());
        assertEquals(40, ImageIO.read(new File(dir, "r/other.jpg")).getWidth());
    }

    static List<String> list(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /**
     * Clicks the menu item, types the text into the field of the dialog it opens and presses Yes,
     * then presses OK on each of the following message dialogs.
     */
    static void answer(JMenuItem item, String title, String text, String... messages) throws Exception {
        // Only posted, not awaited: doClick opens a modal dialog on the EDT and returns only when
        // it is answered, so this thread answers it first.
        FutureTask<Object> clicked = PhotoMesaTest.post(Executors.callable(() -> item.doClick()));
        JTextField[] field = new JTextField[1];
        // The one-element array lets the polling lambda hand out the field; waitFor gives up after
        // about 30 seconds.
        PhotoMesaTest.waitFor(title, () -> (field[0] = field(title)) != null);
        PhotoMesaTest.edt(() -> field[0].setText(text));
        // The button is found by the look and feel's Yes text rather than a fixed word.
        PhotoMesaTest.click(title, "OptionPane.yesButtonText");
        for (String message : messages) {
            PhotoMesaTest.click(message, "OptionPane.okButtonText");
        }
        // Waits for the command itself to finish, so a dialog still open after the answers fails
        // the test.
        clicked.get(30, TimeUnit.SECONDS);
    }

    static JTextField field(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                // Returns the first text field in the dialog's tree; null while no dialog with
                // this title is showing keeps waitFor polling.
                return PhotoMesaTest.find(w, c -> c instanceof JTextField);
            }
        }
        return null;
    }

    /**
     * Without the editing items the right-button menu hides Resize as it hides Rename. With them
     * and two images selected, it shows Resize of both, and its Rename of both renames both.
     */
    @Test public void popupOverSeveralImagesResizeAndRename() throws Exception {
        File dir = tmp.newFolder("editing");
        PhotoMesaTest.images(dir, 2003, "e/one", "e/two");
        PhotoMesaTest.load(dir);
        ImageItem one = PhotoMesaTest.call(() -> PhotoMesaTest.item(new File(dir, "e/one.jpg")));
        ImageItem two = PhotoMesaTest.call(() -> PhotoMesaTest.item(new File(dir, "e/two.jpg")));
        boolean rightButton = pm.getZalteVan().getRightButtonEnabled();
        PhotoMesaTest.edt(() -> pm.getZalteVan().setRightButtonEnabled(true));
        try {
            // Kept to check after the menu is opened again with editing items off; find ignores
            // visibility, so the second call still finds it.
            JMenuItem resize = PhotoMesaTest.popupItem(one, "Resize one.jpg");
            PhotoMesaTest.edt(() -> pm.getZalteVan().setEditingContextMenuEnabled(false));
            PhotoMesaTest.popupItem(one, "Resize one.jpg");
            assertFalse(resize.isVisible());

            PhotoMesaTest.edt(() -> pm.getZalteVan().setEditingContextMenuEnabled(true));
            PhotoMesaTest.edt(() -> { one.setSelected(true); two.setSelected(true); });
            // With two images selected, the label counts them and names the file under the
            // pointer.
            assertTrue(PhotoMesaTest.popupItem(two, "Resize 2 images [two.jpg ...]").isVisible());
            answer(PhotoMesaTest.popupItem(two, "Rename 2 images [two.jpg ...]"), "Rename Image", "trip.jpg");
        } finally {
            // Clears the selection too, so later tests on the shared window start with nothing
            // selected.
            PhotoMesaTest.edt(() -> {
                pm.getZalteVan().setEditingContextMenuEnabled(true);
                pm.getZalteVan().clearSelection();
                pm.getZalteVan().setRightButtonEnabled(rightButton);
            });
        }
        assertEquals(Arrays.asList("trip.jpg", "trip1.jpg"), list(new File(dir, "e")));
    }
}
