package vcstub;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;

/**
 * Stand-in for the slide rendering of the native library "vc" behind
 * ZalteVan.ZalteVanImpl.PowerPointManager (the original drives PowerPoint on Windows). The
 * stand-in libvc (stubs/native/vc.c) hands each native call on to here; this opens the
 * presentation (.ppt or .pptx) with Apache POI. Slides are numbered from 1, as in PowerPoint.
 * Every result is -1 if the file can't be read.
 */
public class SlideRenderer {

    /** Number of slides in the presentation. */
    static int countSlides(String filename) {
        try (SlideShow<?, ?> show = open(filename)) {
            return show.getSlides().size();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Draws slide number slide, scaled to width x height, into pixels (one packed RGB int each); 0 = success. */
    static int drawSlide(int[] pixels, String filename, int slide, int width, int height) {
        try (SlideShow<?, ?> show = open(filename)) {
            render(show, show.getSlides().get(slide - 1), width, height)
                .getRGB(0, 0, width, height, pixels, 0, width);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Writes every slide, scaled to width x height, as outputDir/SlideN.png; 0 = success. */
    static int saveSlides(String filename, String outputDir, int width, int height) {
        try (SlideShow<?, ?> show = open(filename)) {
            new File(outputDir).mkdirs();
            int number = 1;
            for (Slide<?, ?> slide : show.getSlides()) {
                ImageIO.write(render(show, slide, width, height), "png",
                              new File(outputDir, "Slide" + number++ + ".png"));
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private static SlideShow<?, ?> open(String filename) throws IOException {
        return SlideShowFactory.create(new File(filename), null, true);
    }

    private static BufferedImage render(SlideShow<?, ?> show, Slide<?, ?> slide, int width, int height) {
        Dimension page = show.getPageSize();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.scale((double) width / page.width, (double) height / page.height);
        slide.draw(g);
        g.dispose();
        return image;
    }
}
