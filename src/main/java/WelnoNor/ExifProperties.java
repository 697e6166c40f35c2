package WelnoNor;

import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.imaging.jpeg.JpegSegmentType;
import com.drew.lang.ByteArrayReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifReader;
import com.drew.metadata.exif.ExifThumbnailDirectory;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * The thumbnail that a camera embeds in a JPEG's EXIF data.
 */
class ExifProperties {

    private Image thumbnail;

    /**
      * Reads the EXIF thumbnail of a JPEG file; true if there is one and it could be decoded.
      * Throws for files that are not JPEGs.
      */
    boolean fromJPEG(File file) throws Exception {
        Iterable<byte[]> segments = JpegSegmentReader.readSegments(file,
            Collections.singleton(JpegSegmentType.APP1)).getSegments(JpegSegmentType.APP1);
        for (byte[] segment : segments) {
            if (!ExifReader.startsWithJpegExifPreamble(segment))
                continue;

            // The TIFF data, to which the thumbnail offset is relative, follows the preamble.
            int tiffStart = ExifReader.JPEG_SEGMENT_PREAMBLE.length();
            Metadata metadata = new Metadata();
            new ExifReader().extract(new ByteArrayReader(segment), metadata, tiffStart);
            ExifThumbnailDirectory directory =
                metadata.getFirstDirectoryOfType(ExifThumbnailDirectory.class);
            if (directory == null ||
                !directory.containsTag(ExifThumbnailDirectory.TAG_THUMBNAIL_OFFSET) ||
                !directory.containsTag(ExifThumbnailDirectory.TAG_THUMBNAIL_LENGTH))
                continue;

            int offset = tiffStart + directory.getInt(ExifThumbnailDirectory.TAG_THUMBNAIL_OFFSET);
            int length = directory.getInt(ExifThumbnailDirectory.TAG_THUMBNAIL_LENGTH);
            thumbnail = ImageIO.read(new ByteArrayInputStream(segment, offset, length));
            return thumbnail != null;
        }
        return false;
    }

    /**
      * Returns the thumbnail read by fromJPEG, fully loaded.
      */
    Image getThumbnail() {
        return thumbnail;
    }
}
