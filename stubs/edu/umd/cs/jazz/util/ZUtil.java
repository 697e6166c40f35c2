// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.util;

/**
 * Geometry helpers.
 */
public class ZUtil {
    /**
     * The signed angle at (x0, y0) from the ray toward (x1, y1) to the ray toward (x2, y2), in
     * (-PI, PI], positive in the direction of a positive Java2D rotation (clockwise on screen).
     */
    public static double angleBetweenPoints(double x0, double y0, double x1, double y1,
                                            double x2, double y2) {
        double a = Math.atan2(y2 - y0, x2 - x0) - Math.atan2(y1 - y0, x1 - x0);
        if (a > Math.PI) {
            a -= 2 * Math.PI;
        } else if (a <= -Math.PI) {
            a += 2 * Math.PI;
        }
        return a;
    }
}
