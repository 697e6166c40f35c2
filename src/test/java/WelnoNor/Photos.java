package WelnoNor;

import ZalteVan.ZalteVanImpl.Region;
import ZalteVan.ZalteVan_2;

import edu.umd.cs.jazz.util.ZCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.rules.TemporaryFolder;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Test fixture: a photo folder in a temporary folder, user.home pointed at it, and the component
 * as the programs join it (ZalteVan_2 on a ZCanvas in a window, with PhotoMesaThumbnailManager).
 * Each test runs on the event dispatch thread, where the programs call the component.
 */
public class Photos extends TemporaryFolder {
    public File dir;
    public ZalteVan_2 photomesa;
    PhotoMesaDataFromFile data;
    private JFrame frame = new JFrame();
    private String home = System.getProperty("user.home");

    public Statement apply(Statement base, Description description) {
        Statement inside = super.apply(base, description);
        return new Statement() {
            public void evaluate() throws Throwable {
                Throwable[] thrown = new Throwable[1];
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        inside.evaluate();
                    } catch (Throwable t) {
                        thrown[0] = t;
                    }
                });
                if (thrown[0] != null) {
                    throw thrown[0];
                }
            }
        };
    }

    protected void before() throws Throwable {
        super.before();
        System.setProperty("user.home", newFolder("home").getPath());
        dir = newFolder("photos").getCanonicalFile();
        ZCanvas canvas = new ZCanvas();
        photomesa = new ZalteVan_2(canvas);
        photomesa.setShowProgress(false);
        photomesa.setThumbnailManager(new PhotoMesaThumbnailManager());
        photomesa.setThumbnailBase(null);
        frame.setContentPane(canvas);
        frame.setSize(500, 500);
        frame.setVisible(true);
    }

    protected void after() {
        frame.dispose();
        System.setProperty("user.home", home);
        super.after();
    }

    /** Writes a 40x30 JPEG, left half red and right half blue, modified on the given day. */
    public File image(String path, int year, int month, int day) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        ImageIO.write(picture(40, 30, Color.red, Color.blue), "jpg", file);
        file.setLastModified(new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis());
        return file;
    }

    static BufferedImage picture(int width, int height, Color left, Color right) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(left);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(right);
        g.fillRect(width / 2, 0, width - width / 2, height);
        g.dispose();
        return image;
    }

    /** Loads the folder with the given grouping and sorting and lays it out. */
    public void open(int groupType, int sortType) {
        data = new PhotoMesaDataFromFile(dir, photomesa, groupType, sortType, true);
        photomesa.layout(data);
    }

    public Region region(String name) {
        for (Object r : photomesa.getRegions()) {
            if (((Region) r).getName().equals(name)) {
                return (Region) r;
            }
        }
        return null;
    }
}
