/*
 * Stand-in for the JDK's removed JPEG codec class com.sun.image.codec.jpeg.JPEGEncodeParam: only
 * the member the program calls; it holds the quality for javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

    float quality = 0.75f;

    /** Quality from 0 to 1; the baseline flag is ignored (javax.imageio writes baseline JPEG). */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = quality;
    }
}
