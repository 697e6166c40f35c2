import static org.junit.Assert.*;

import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.Region;
import ZalteVan.ZalteVan_2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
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
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.text.Document;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What the main window hands to other programs and windows: the image editor, help, registering. */
public class LaunchTest {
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
        Files.write(editor.toPath(), ("#!/bin/sh\nprintf '%s\\n' \"$@\" > " + args + ".part && mv "
            + args + ".part " + args + "\n").getBytes());
        editor.setExecutable(true);
        PhotoMesaTest.load(dir);
        ZalteVan_2 z = pm.getZalteVan();
        String oldEditor = pm.state.getImageEditor();
        boolean oldRightButton = z.getRightButtonEnabled();
        try {
            // the editor as the Misc tab stores it; the right button as "Right Button Popup Menu" sets it
            PhotoMesaTest.edt(() -> {
                pm.state.setImageEditor(editor.getPath());
                z.setRightButtonEnabled(true);
            });
            rightClickOnImage(z);
            PhotoMesaTest.edt(() -> PhotoMesaTest.button(popup(), "Edit pic.jpg").doClick());
            PhotoMesaTest.waitFor("editor run", args::exists);
            assertEquals(new File(dir, "e/pic.jpg").getPath() + "\n", new String(Files.readAllBytes(args.toPath())));
        } finally {
            PhotoMesaTest.edt(() -> {
                MenuSelectionManager.defaultManager().clearSelectedPath();
                pm.state.setImageEditor(oldEditor);
                z.setRightButtonEnabled(oldRightButton);
            });
        }
    }

    @Test public void helpShowsHelpPage() throws Exception {
        PhotoMesaTest.edt(() -> PhotoMesaTest.menuItem("PhotoMesa Help...").doClick());
        JFrame help = PhotoMesaTest.call(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "PhotoMesa Help".equals(f.getTitle())) return (JFrame) f;
            }
            return null;
        });
        assertNotNull("no help window", help);
        try {
            JEditorPane pane = PhotoMesaTest.call(() -> find(help, JEditorPane.class));
            assertEquals(getClass().getClassLoader().getResource("resources/help.html"), pane.getPage());
            // the page is read in the background
            PhotoMesaTest.waitFor("help text", () -> {
                Document d = pane.getDocument();
                return d.getText(0, d.getLength()).contains("The browser shows every image of a folder");
            });
        } finally {
            PhotoMesaTest.edt(help::dispose);
        }
    }

    @Test public void registerWithWrongCodeStaysTrial() throws Exception {
        FutureTask<Object> register = PhotoMesaTest.post(Executors.callable(() -> PhotoMesaTest.menuItem("Register...").doClick()));
        answer("", "1234567890");
        // the same dialog comes again, telling the code is invalid; OK with no code goes on with the trial
        answer("The keycode '1234567890' is invalid, please try again.", "");
        register.get(30, TimeUnit.SECONDS);
        assertTrue(pm.license.isTrial());
        PhotoMesaTest.call(() -> PhotoMesaTest.menuItem("Register...")); // still offered
        List<String> onDisk = new ArrayList<>();
        License.Coder coder = pm.license.new Coder();
        for (String line : Files.readAllLines(new File(pm.license.getInstallDir(), License.FILE_NAME).toPath())) {
            onDisk.add(coder.decrypt(line));
        }
        assertTrue(onDisk.toString(), onDisk.contains("Trial: true"));
    }

    /** A right click in the middle of the first image, as the canvas gets it from the mouse. */
    static void rightClickOnImage(ZalteVan_2 z) throws Exception {
        PhotoMesaTest.edt(() -> {
            ImageItem item = (ImageItem) ((Region) z.getRegions().get(0)).getImageItems().get(0);
            Rectangle2D b = item.getGlobalBounds();
            double[] m = new double[6];
            z.getCamera().getMatrix(m);
            Point2D p = new AffineTransform(m).transform(new Point2D.Double(b.getCenterX(), b.getCenterY()), null);
            Point at = new Point((int) p.getX(), (int) p.getY());
            Component c = z.getCanvas();
            long now = System.currentTimeMillis();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, now, 0, at.x, at.y, 0, false, MouseEvent.NOBUTTON));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON3_DOWN_MASK, at.x, at.y, 1, true, MouseEvent.BUTTON3));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, at.x, at.y, 1, false, MouseEvent.BUTTON3));
        });
    }

    static JPopupMenu popup() {
        JPopupMenu popup = find(pm.frame.getLayeredPane(), JPopupMenu.class);
        if (popup == null) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && popup == null) popup = find(w, JPopupMenu.class);
            }
        }
        assertNotNull("no popup menu", popup);
        return popup;
    }

    /**
     * Waits for the licence dialog showing this line (or any, for ""), types the answer and
     * presses OK.
     */
    static void answer(String line, String text) throws Exception {
        PhotoMesaTest.waitFor("licence dialog " + line, () -> dialog(line) != null);
        PhotoMesaTest.edt(() -> find(dialog(line), JTextField.class).setText(text));
        PhotoMesaTest.click("PhotoMesa License Information", "OptionPane.okButtonText");
    }

    static JDialog dialog(String line) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && "PhotoMesa License Information".equals(((JDialog) w).getTitle())
                && (line.isEmpty() || labels(w, new ArrayList<>()).contains(line))) {
                return (JDialog) w;
            }
        }
        return null;
    }

    static List<String> labels(Container c, List<String> found) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel) found.add(((JLabel) child).getText());
            if (child instanceof Container) labels((Container) child, found);
        }
        return found;
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && child.isShowing()) return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
