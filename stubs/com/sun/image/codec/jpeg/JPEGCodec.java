/*
 * Stand-in for the JDK's removed JPEG codec class com.sun.image.codec.jpeg.JPEGCodec: only the
 * member the program calls; the encoding is done by javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
