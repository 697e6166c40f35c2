/*
 * Covers thumbnail files, image rotation and the use of a JPEG's embedded EXIF thumbnail, each on
 * images written by the Photos rule. thumb computes where a thumbnail file is expected under a
 * separate base folder, and near compares pixels loosely because JPEG shifts colours.
 * writeWithExifThumbnail assembles a JPEG that carries a small embedded thumbnail. Without a base
 * the fixture's thumbnails are read from a thumbs folder beside the image.
 */
package WelnoNor;

import static org.junit.Assert.*;

import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVan_2;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;

public class PhotoMesaThumbnailManagerTest {

    @Rule
    public Photos photos = new Photos();

    static File thumb(File base, File image, int widthIndex) {
        // Replaces every .jpg in the name; for x.jpg and index 2 the name becomes x-thumb2.jpg.
        String name = image.getName().replace(".jpg", "-thumb" + widthIndex + ".jpg");
        // The image's absolute parent path is appended after photomesa-thumbs, so for /t/photos/a
        // it gives base/photomesa-thumbs/t/photos/a/x-thumb2.jpg.
        return new File(base, "photomesa-thumbs" + image.getParent() + File.separator + name);
    }

    /** True when the pixel is clearly the colour given (JPEG shifts it a little). */
    static boolean near(int rgb, Color c) {
        Color p = new Color(rgb);
        // Sums the channel differences: (230,10,10) against red gives 25+10+10=45 and passes,
        // while (200,20,20) gives 95 and fails.
        return Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen())
            + Math.abs(p.getBlue() - c.getBlue()) < 90;
    }

    @Test
    public void thumbnailsAreWrittenUnderTheBaseAndDeletedAgain() throws Exception {
        File x = photos.image("a/x.jpg", 2003, 4, 10);
        File y = photos.image("a/y.jpg", 2003, 4, 11);
        File base = photos.newFolder("thumbnails");
        photos.photomesa.setThumbnailBase(base);
        photos.open(1, 1);
        for (int i = 0; i < ZalteVan_2.THUMB_WIDTHS.length; i++) {
            // Each width index gives a thumbnail exactly as wide as the matching entry of
            // THUMB_WIDTHS.
            assertEquals(ZalteVan_2.THUMB_WIDTHS[i], ImageIO.read(thumb(base, x, i)).getWidth());
            assertTrue(thumb(base, y, i).exists());
        }
        assertFalse(new File(x.getParentFile(), "thumbs").exists());

        // Opening the folder again keeps current thumbnails and deletes those of images gone.
        y.delete();
        // Building the data alone, with no layout, is enough to keep x's thumbnail and delete y's.
        new PhotoMesaDataFromFile(photos.dir, photos.photomesa, 1, 1, true);
        assertTrue(thumb(base, x, 0).exists());
        assertFalse(thumb(base, y, 0).exists());

        ZalteVan_2.deleteAllThumbnails(photos.photomesa);
        for (int i = 0; i < ZalteVan_2.THUMB_WIDTHS.length; i++) {
            assertFalse(thumb(base, x, i).exists());
        }
    }

    @Test
    public void rotatingAnImageRewritesItsFileTurned() throws Exception {
        File x = photos.image("a/x.jpg", 2003, 4, 10);
        long date = x.lastModified();
        photos.open(1, 1);
        ZalteVan_2.rotateImage(photos.region("a").getImageItems().get(0), 0);

        // turned right: the red left half is now on top
        BufferedImage turned = ImageIO.read(x);
        // The 40x30 image becomes 30x40.
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // The pixels sampled lie near the top and near the bottom of the centre column.
        assertTrue(near(turned.getRGB(15, 5), Color.red));
        assertTrue(near(turned.getRGB(15, 35), Color.blue));
        // The file is rewritten, but its modification time stays unchanged.
        assertEquals(date, x.lastModified());
        // With no base set, the index-3 thumbnail sits in thumbs beside the image and must be
        // taller than it is wide after the turn.
        BufferedImage thumb = ImageIO.read(new File(x.getParent(), "thumbs/x-thumb3.jpg"));
        assertTrue(thumb.getHeight() > thumb.getWidth());
    }

    @Test
    public void anImageStillLoadingIsTurnedAndACopyMayGoToABareName() throws Exception {
        File x = photos.image("a/x.jpg", 2003, 4, 10);
        // Toolkit.createImage loads asynchronously, so rotateImage may receive an image that is
        // still loading.
        BufferedImage turned = FileUtil.rotateImage(Toolkit.getDefaultToolkit().createImage(x.getPath()), 0);
        assertEquals(30, turned.getWidth());
        assertTrue(near(turned.getRGB(15, 5), Color.red));

        // a bare name is a file in the working directory
        File copy = new File("copy-" + System.nanoTime() + ".jpg");
        try {
            FileUtil.copyFile(x, copy);
            // Equal lengths show that the whole file was copied.
            assertEquals(x.length(), copy.length());
        } finally {
            // Deleted in finally so that the working directory is left clean even when the
            // assertion fails.
            copy.delete();
        }
    }

    @Test
    public void aMissingThumbnailIsNull() throws Exception {
        photos.image("a/x.jpg", 2003, 4, 10);
        photos.open(1, 1);
        ImageItem item = (ImageItem) photos.region("a").getImageItems().get(0);
        item.deleteThumbnail();
        // With the thumbnail file gone, the manager returns null rather than making a new one.
        assertNull(new PhotoMesaThumbnailManager().getThumbnail(item, 0));
    }

    @Test
    public void theThumbnailEmbeddedInAJpegIsUsedWhenAllowed() throws Exception {
        File x = new File(photos.dir, "a/x.jpg");
        x.getParentFile().mkdirs();
        ByteArrayOutputStream main = new ByteArrayOutputStream();
        // The main image is all red and the embedded one all blue, so a blue thumbnail proves the
        // embedded image was used.
        ImageIO.write(Photos.picture(320, 240, Color.red, Color.red), "jpg", main);
        ByteArrayOutputStream small = new ByteArrayOutputStream();
        ImageIO.write(Photos.picture(160, 120, Color.blue, Color.blue), "jpg", small);
        writeWithExifThumbnail(x, main.toByteArray(), small.toByteArray());
        // The plain fixture image has no EXIF data, and fromJPEG reports false for it.
        assertFalse(new ExifProperties().fromJPEG(photos.image("b/plain.jpg", 2003, 4, 10)));

        photos.photomesa.setUsingBuiltInThumbnail(true);
        photos.open(1, 1);
        BufferedImage thumb = ImageIO.read(new File(x.getParent(), "thumbs/x-thumb3.jpg"));
        // The index-3 thumbnail is 200 wide, and the pixel sampled lies near its centre.
        assertEquals(200, thumb.getWidth());
        assertTrue(near(thumb.getRGB(100, 75), Color.blue));
    }

    /**
     * Writes the JPEG with an EXIF segment after its JFIF one: IFD0 holds an orientation, IFD1
     * the offset and length of the thumbnail, which follows it.
     */
    static void writeWithExifThumbnail(File file, byte[] jpeg, byte[] thumbnail) throws Exception {
        // 56 bytes: an 8-byte header, IFD0 (2+12+4=18) ending at 26, and IFD1 (2+24+4=30) ending
        // at 56, where the thumbnail starts.
        ByteBuffer tiff = ByteBuffer.allocate(56 + thumbnail.length);
        // MM marks big-endian, which matches ByteBuffer's default order. The link to IFD1 is 26
        // and the thumbnail offset is 56, as counted above.
        tiff.put("MM".getBytes()).putShort((short) 42).putInt(8)
            .putShort((short) 1).putShort((short) 0x112).putShort((short) 3).putInt(1)
            .putShort((short) 1).putShort((short) 0).putInt(26)
            .putShort((short) 2).putShort((short) 0x201).putShort((short) 4).putInt(1).putInt(56)
            .putShort((short) 0x202).putShort((short) 4).putInt(1).putInt(thumbnail.length)
            .putInt(0).put(thumbnail);
        // Skips SOI and the APP0 marker (4 bytes), then adds APP0's big-endian length, which
        // counts its own two bytes, to reach the end of the JFIF segment.
        int app0End = 4 + ((jpeg[4] & 255) << 8 | (jpeg[5] & 255));
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.write(jpeg, 0, app0End);
        out.writeShort(0xFFE1);
        // The segment length covers its own 2 bytes, the 6-byte Exif header and the TIFF block.
        out.writeShort(2 + 6 + tiff.capacity());
        out.write("Exif\0\0".getBytes());
        out.write(tiff.array());
        // The rest of the original JPEG follows unchanged after the inserted segment.
        out.write(jpeg, app0End, jpeg.length - app0End);
        out.close();
    }

    @Test
    public void refreshWithoutTheLargestThumbnailKeepsShowingTheImage() throws Exception {
        File x = photos.image("a/x.jpg", 2003, 4, 10);
        photos.open(1, 1);
        // Only the largest thumbnail is removed before the refresh.
        new File(x.getParent(), "thumbs/x-thumb3.jpg").delete();
        ImageItem item = (ImageItem) photos.region("a").getImageItems().get(0);
        item.refresh();
        // The item must still have an image after refresh, although the index-3 thumbnail file is
        // missing.
        assertNotNull(item.getImage());
    }
}
