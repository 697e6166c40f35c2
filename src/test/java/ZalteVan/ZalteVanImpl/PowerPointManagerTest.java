/*
 * Checks PowerPointManager's slide count, thumbnail and slide export against a deck built with
 * Apache POI, and its answers for a file that does not exist. The deck has two slides: the first
 * has a red rectangle over its left half, and the second is empty.
 */
package ZalteVan.ZalteVanImpl;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PowerPointManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void countsDrawsAndSavesSlides() throws Exception {
        File file = tmp.newFile("deck.pptx");
        // Both resources close before the manager reads the path, so the file is complete on disk.
        try (XMLSlideShow show = new XMLSlideShow(); OutputStream out = new FileOutputStream(file)) {
            XSLFAutoShape box = show.createSlide().createAutoShape();
            box.setShapeType(ShapeType.RECT);
            box.setAnchor(new Rectangle(0, 0, show.getPageSize().width / 2, show.getPageSize().height));
            box.setFillColor(Color.RED);
            show.createSlide();
            show.write(out);
        }
        String path = file.getAbsolutePath();
        assertEquals(2, PowerPointManager.getNumSlides(path));

        // Index 1 gives the red slide, so slides are numbered from one here.
        BufferedImage thumb = PowerPointManager.getThumb(path, 1, 160, 120);
        assertEquals(160, thumb.getWidth());
        assertEquals(120, thumb.getHeight());
        // At 160x120 the red half ends at x=80, so (40,60) is red and (120,60) is the white
        // background.
        assertEquals(Color.RED.getRGB(), thumb.getRGB(40, 60));
        assertEquals(Color.WHITE.getRGB(), thumb.getRGB(120, 60));

        File dir = new File(tmp.getRoot(), "slides");
        // The slides folder does not exist beforehand; the call creates it, returns 0 and writes
        // one file per slide.
        assertEquals(0, PowerPointManager.saveSlidesAsImage(path, dir.getPath(), 160, 120));
        assertEquals(2, dir.list().length);
    }

    @Test
    public void missingFileHasNoSlidesAndNoImage() {
        String path = new File(tmp.getRoot(), "none.pptx").getPath();
        assertEquals(0, PowerPointManager.getNumSlides(path));
        assertNull(PowerPointManager.getThumb(path, 1, 160, 120));
    }
}
