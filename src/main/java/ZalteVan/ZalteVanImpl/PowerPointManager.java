package ZalteVan.ZalteVanImpl;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;

/**
 * Bridge to native routines that render PowerPoint slides. The static block loads the native
 * library when the class is first used, and throws UnsatisfiedLinkError if it cannot be found.
 */
public class PowerPointManager {
    static {
	System.loadLibrary("vc");
    }

    /**
     *@param  ppFilename       filename, must contain full absolute path to .ppt file
     * @param  outputDir       absolute path to output directory for image files
	 @param  width 			dimensions of the final image in pixels
	 @param  height 		dimensions of the final image in pixels
     *@return                  0 = success
     */
    public static native int saveSlidesAsImage(String ppFilename, String outputDir, int width, int height);

	/**
     *@param  width       width of the final image in pixels
     * @param  height       height of the final image in pixels
	 @param	slide		slide # to retrieve
	 @param  filename	filename, must contain full absolute path to .ppt file
     *@return                  0 = success
     */
	public static native int getSlideAsImage(int[] intarray, String filename, int slide, int width, int height);
	
	/**
     *@param  ppFilename       filename, must contain full absolute path to .ppt file
     *@return                  number of slides, negative on error
     */
    public static native int getNumSlidesNative(String ppFilename);
	
	/**
	 * Synchronized so native slide rendering runs one call at a time. The result is null if the
	 * raster is not int-backed or the native call returns anything but 0. TYPE_INT_RGB holds one
	 * packed int per pixel, so 160x120 gives 19200 ints, which the native code fills in place.
	 */
	public synchronized static BufferedImage getThumb(String filename, int slide, int width, int height){
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int result = -1;
		// The native call fills an int array, so only an int-backed raster is used
		DataBuffer db = image.getRaster().getDataBuffer();
		if(db.getDataType() == DataBuffer.TYPE_INT) {
			int[] data = ((DataBufferInt)db).getData();
			result = getSlideAsImage(data, filename, slide, width, height);
		}
		if(result == 0)
			return image;
		else
			return null;
	}
	
	/**
	 * Negative native results are errors and map to 0, so callers see no slides instead of an
	 * error code.
	 */
	public static int getNumSlides(String filename){
		int numslides = getNumSlidesNative(filename);
		if(numslides < 0)
			return 0;
		else
			return numslides;
	}
}
