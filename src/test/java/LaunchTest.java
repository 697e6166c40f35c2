/*
 * Drives the shared main window from PhotoMesaTest to check three ways it reaches outside itself:
 * the popup's Edit item runs the configured editor on an image, the help item opens a frame
 * showing the bundled help page, and a wrong keycode in the licence dialog leaves the program in
 * its trial. The test thread answers dialogs that block a menu action while that action runs as a
 * posted task. Settings changed on the shared window are put back in finally blocks.
 */
import static org.junit.Assert.*;

import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVan_2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.text.Document;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What the main window hands to other programs and windows: the image editor, help, registering. */
public class LaunchTest {
    /**
     * Holds the image folder, the editor script and the file the script writes.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static PhotoMesa pm;

    @BeforeClass public static void start() throws Exception {
        pm = PhotoMesaTest.window();
    }

    @Test public void popupEditRunsEditorWithImagePath() throws Exception {
        File dir = tmp.newFolder("edit");
        PhotoMesaTest.images(dir, 2003, "e/pic");
        File args = new File(tmp.getRoot(), "args.txt");
        File editor = new File(tmp.getRoot(), "editor.sh");
        // The script writes each argument on its own line to a .part file and then renames it, so
        // the waitFor on args.txt only sees the file once it is complete.
        Files.write(editor.toPath(), ("#!/bin/sh\nprintf '%s\\n' \"$@\" > " + args + ".part && mv "
            + args + ".part " + args + "\n").getBytes());
        // Needed so the script can be started directly as a command.
        editor.setExecutable(true);
        PhotoMesaTest.load(dir);
        ZalteVan_2 z = pm.getZalteVan();
        // The old editor and right-button setting are kept so the finally block can hand the
        // shared window back as it was.
        String oldEditor = pm.state.getImageEditor();
        boolean oldRightButton = z.getRightButtonEnabled();
        try {
            // the editor as the Misc tab stores it; the right button as "Right Button Popup Menu" sets it
            PhotoMesaTest.edt(() -> {
                pm.state.setImageEditor(editor.getPath());
                z.setRightButtonEnabled(true);
            });
            ImageItem pic = PhotoMesaTest.call(() -> PhotoMesaTest.item(new File(dir, "e/pic.jpg")));
            JMenuItem edit = PhotoMesaTest.popupItem(pic, "Edit pic.jpg");
            PhotoMesaTest.edt(edit::doClick);
            PhotoMesaTest.waitFor("editor run", args::exists);
            // Exactly one argument, the image's full path, followed by the newline printf adds.
            assertEquals(new File(dir, "e/pic.jpg").getPath() + "\n", new String(Files.readAllBytes(args.toPath())));
        } finally {
            PhotoMesaTest.edt(() -> {
                pm.state.setImageEditor(oldEditor);
                z.setRightButtonEnabled(oldRightButton);
            });
        }
    }

    @Test public void helpShowsHelpPage() throws Exception {
        PhotoMesaTest.edt(() -> PhotoMesaTest.menuItem("PhotoMesa Help...").doClick());
        // Scans every frame for a showing one titled PhotoMesa Help; null fails the assertion
        // below instead of throwing here.
        JFrame help = PhotoMesaTest.call(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "PhotoMesa Help".equals(f.getTitle())) return (JFrame) f;
            }
            return null;
        });
        assertNotNull("no help window", help);
        try {
            JEditorPane pane = PhotoMesaTest.call(
                () -> PhotoMesaTest.find(help, c -> c instanceof JEditorPane && c.isShowing()));
            // The pane must be loaded from the classpath resource itself, compared as URLs.
            assertEquals(getClass().getClassLoader().getResource("resources/help.html"), pane.getPage());
            // the page is read in the background
            PhotoMesaTest.waitFor("help text", () -> {
                Document d = pane.getDocument();
                return d.getText(0, d.getLength()).contains("The browser shows every image of a folder");
            });
        } finally {
            // Disposed even when an assertion fails, so no stray frame is left in the shared
            // session.
            PhotoMesaTest.edt(help::dispose);
        }
    }

    @Test public void registerWithWrongCodeStaysTrial() throws Exception {
        // The Register action stays inside its dialogs until they are answered, so it is posted as
        // a FutureTask and the test thread answers the dialogs meanwhile.
        FutureTask<Object> register = PhotoMesaTest.post(Executors.callable(() -> PhotoMesaTest.menuItem("Register...").doClick()));
        // The first dialog is matched by title alone and gets a code the second dialog reports as
        // invalid.
        answer("", "1234567890");
        // the same dialog comes again, telling the code is invalid; OK with no code goes on with the trial
        answer("The keycode '1234567890' is invalid, please try again.", "");
        // Waits up to 30 seconds for the menu action to return, failing with anything it threw,
        // wrapped.
        register.get(30, TimeUnit.SECONDS);
        assertTrue(pm.license.isTrial());
        // menuItem is expected to find the item, which shows registering is still offered.
        PhotoMesaTest.call(() -> PhotoMesaTest.menuItem("Register...")); // still offered
        List<String> onDisk = new ArrayList<>();
        // Coder is an inner class, so it is built from this licence instance; each stored line is
        // decrypted on its own.
        License.Coder coder = pm.license.new Coder();
        for (String line : Files.readAllLines(new File(pm.license.getInstallDir(), License.FILE_NAME).toPath())) {
            onDisk.add(coder.decrypt(line));
        }
        // The decrypted lines serve as the failure message, showing what was written instead.
        assertTrue(onDisk.toString(), onDisk.contains("Trial: true"));
    }

    /**
     * Waits for the licence dialog showing this line (or any, for ""), types the answer and
     * presses OK.
     */
    static void answer(String line, String text) throws Exception {
        // The dialog is looked up again on each poll and again on the EDT rather than kept, so the
        // window used is the one showing at that moment.
        PhotoMesaTest.waitFor("licence dialog " + line, () -> dialog(line) != null);
        PhotoMesaTest.edt(() -> {
            JTextField field = PhotoMesaTest.find(dialog(line), c -> c instanceof JTextField && c.isShowing());
            field.setText(text);
        });
        // The OK button is given by the UIManager key of the option pane's OK text rather than by
        // a literal label.
        PhotoMesaTest.click("PhotoMesa License Information", "OptionPane.okButtonText");
    }

    static JDialog dialog(String line) {
        for (Window w : Window.getWindows()) {
            // An empty line matches any showing licence dialog; otherwise one of its labels must
            // equal the line exactly.
            if (w instanceof JDialog && w.isShowing() && "PhotoMesa License Information".equals(((JDialog) w).getTitle())
                && (line.isEmpty() || labels(w, new ArrayList<>()).contains(line))) {
                return (JDialog) w;
            }
        }
        return null;
    }

    static List<String> labels(Container c, List<String> found) {
        // Depth-first over the whole tree; a JLabel is also a Container, so its children are
        // searched too. The caller's list is filled and returned.
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel) found.add(((JLabel) child).getText());
            if (child instanceof Container) labels((Container) child, found);
        }
        return found;
    }
}
