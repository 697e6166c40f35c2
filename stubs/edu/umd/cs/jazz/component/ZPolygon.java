// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.component;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.Arrays;

/**
 * Closed polygon through a list of vertices, kept as given (a caller may repeat the first point
 * at the end).
 */
public class ZPolygon extends ZShape {
    /** x and y arrays, replaced on every change, never changed in place. */
    private volatile double[][] coords = {new double[0], new double[0]};

    public ZPolygon() {
    }

    public void add(double x, double y) {
        double[][] c = coords;
        double[] xs = Arrays.copyOf(c[0], c[0].length + 1);
        double[] ys = Arrays.copyOf(c[1], c[1].length + 1);
        xs[xs.length - 1] = x;
        ys[ys.length - 1] = y;
        coords = new double[][] {xs, ys};
        reshape();
    }

    public double[] getXCoords() {
        return coords[0].clone();
    }

    public double[] getYCoords() {
        return coords[1].clone();
    }

    public void setCoords(double[] x, double[] y) {
        coords = new double[][] {x.clone(), y.clone()};
        reshape();
    }

    /** The outline through the vertices, closed. */
    protected Shape getCoordListShape() {
        double[][] c = coords;
        GeneralPath p = new GeneralPath();
        for (int i = 0; i < c[0].length; i++) {
            if (i == 0) {
                p.moveTo((float) c[0][i], (float) c[1][i]);
            } else {
                p.lineTo((float) c[0][i], (float) c[1][i]);
            }
        }
        if (c[0].length > 0) {
            p.closePath();
        }
        return p;
    }

    public Shape getShape() {
        return getCoordListShape();
    }
}
