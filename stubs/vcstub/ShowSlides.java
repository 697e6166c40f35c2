package vcstub;

import ZalteVan.ZalteVanImpl.PowerPointManager;

/**
 * Example caller of PowerPointManager (run with the stand-in libvc on java.library.path):
 * prints the slide count of a presentation and writes its slides as 960x540 images.
 * Arguments: presentation file, output folder.
 */
public class ShowSlides {
    public static void main(String[] args) {
        System.out.println(PowerPointManager.getNumSlides(args[0]) + " slides");
        System.exit(PowerPointManager.saveSlidesAsImage(args[0], args[1], 960, 540));
    }
}
