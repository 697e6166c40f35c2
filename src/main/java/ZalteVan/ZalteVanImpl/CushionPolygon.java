package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.component.ZPolygon;
import edu.umd.cs.jazz.util.ZRenderContext;
import edu.umd.cs.jazz.util.ZUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A polygon drawn with a feathered (cushioned) border that fades from the pen
 * color towards white.
 */
class CushionPolygon extends ZPolygon implements FeatheredBorder
{

    ZalteVanImpl photomesa;
    Region region;

    Paint[] featherPaints = null;

    /**
     * Copies poly's coordinates, then builds the feather paints; updateFeatherDepth reads
     * photomesa, so it must follow the field assignments.
     */
    public CushionPolygon(ZalteVanImpl photomesa, Region region, ZPolygon poly)
    {
        super();
        this.photomesa = photomesa;
        this.region = region;
        this.setCoords(poly.getXCoords(), poly.getYCoords());
        updateFeatherDepth();
    }

    public void updateFeatherDepth()
    {
        // update the feather paints list
        featherPaints = new Paint[photomesa.getFeatherDepth()];

        // now fix the colors
        this.setCoords(getXCoords(), getYCoords());
        // Must follow the reallocation, because setPenPaint writes one paint per depth level into
        // featherPaints.
        setPenPaint(getPenPaint());
    }

    public void setPenPaint(Paint pen_paint)
    {
        super.setPenPaint(pen_paint);

        // update the gradations, assuming that the background is white:
        double total = photomesa.getFeatherDepth() + 1;
        // Paint i lies (i+1)/(depth+1) of the way to white and never reaches it. Depth 3 gives t =
        // .25, .5, .75, so a red channel of 0 becomes 63, 127, 191.
        double mult = 1.0 / total;
        double value = 0;
        for (int i = 0; i < photomesa.getFeatherDepth(); i++)
        {
            value += mult;
            featherPaints[i] = colorLerp(pen_paint, value, 255, 255, 255);
        }
    }

    /**
     * Returns null for a null or non-Color paint, which leaves featherPaints[0] null and makes
     * render skip the border.
     */
    Paint colorLerp(Paint a, double t, int r, int g, int b)
    {
        // a + t*(b-a) = c
        // a + t*b - t*a = c
        // (1 - t) * a + t*b = c

        Color ret = null;

        if (a != null && a instanceof Color)
        {
            Color ca = (Color) a;
            int rfinal = (int) (ca.getRed() + t * (r - ca.getRed()));
            int gfinal = (int) (ca.getGreen() + t * (r - ca.getGreen()));
            int bfinal = (int) (ca.getBlue() + t * (r - ca.getBlue()));

            ret = new Color(rfinal, gfinal, bfinal);
        }

        return ret;
    }

    public void setCoords(double[] xCoords, double[] yCoords)
    {
        super.setCoords(xCoords, yCoords);
    }

    /**
     * Stores in result the point dist along the direction from p1 towards p2, starting at p1. p1
     * and p2 must differ: equal points give a zero length and NaN coordinates.
     */
    void movePointInDir(double p1x, double p1y, double p2x, double p2y,
            double dist, Point2D result)
    {
        double p3x, p3y, length;
        p3x = p2x - p1x;
        p3y = p2y - p1y;

        length = Math.sqrt(p3x * p3x + p3y * p3y);
        result.setLocation(p1x + dist * (p3x / length), p1y + dist * (p3y / length));
    }

    /**
     * Draws nothing while animating, or when the depth is 0 or the first paint is null.
     */
    public synchronized void render(ZRenderContext renderContext)
    {
        if (photomesa.isAnimating())
            return;

        // Dividing by magnification keeps each ring the same width on screen: pen width 2 at
        // magnification 4 gives 0.5.
        float strokeWidth = (float) (getPenWidth() / renderContext
                .getCompositeMagnification());

        Graphics2D g2 = renderContext.getGraphics2D();

        // if feather list is empty, just exit.
        if (!(featherPaints.length > 0 && featherPaints[0] != null))
        	return;

        // Setup stroke for outer outline
        g2.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER));
        // Ring 0 is the polygon's own outline; the loop below insets rings 1 to depth-1 by j
        // stroke widths.
        g2.setPaint(featherPaints[0]); // set to outer color

        // Draw outer outline.
        g2.draw(getCoordListShape()); // this is defined in ZPolygon

        Point2D.Double outerp1 = new Point2D.Double();
        Point2D outerp2 = new Point2D.Double();
        Point2D innerp2 = new Point2D.Double();

        // Let j = 1..depth. Iterate through [j] and draw an outline.
        // The colour of the outline produces graded cushioning instead of
        // discrete
        // cushions where the border of each colour is equal.
        for (int j = 1; j < photomesa.getFeatherDepth(); j++)
        {
            g2.setPaint(featherPaints[j]); // set to gradated color

            // The coordinates are treated as closed, the last repeating the first: vertex 0's
            // previous neighbour is at length-2, and the inner loop stops before the last entry.
            double[] xc = this.getXCoords();
            double[] yc = this.getYCoords();

            GeneralPath outline = new GeneralPath();

            // For each vertex, take half the angle between its two
            // neighbours, move towards the previous neighbour and rotate that
            // point around the vertex by the half angle. This gives a point on
            // the bisector of the corner, from which the inset point is found.
            // movePointInDir(xpoint 1, ypoint 1, xpoint 2, ypoint 2, distance,
            // Point2D result)
            double angle = 0.5 * ZUtil.angleBetweenPoints(xc[0], yc[0],
                    xc[xc.length - 2], yc[yc.length - 2], xc[1], yc[1]);
            // A positive half angle is shifted down by π before the rotation.
            if (angle > 0)
                angle -= Math.PI;

            AffineTransform rotate = AffineTransform.getRotateInstance(angle,
                    xc[0], yc[0]);
            movePointInDir(xc[0], yc[0], xc[xc.length - 2], yc[yc.length - 2],
                    j * strokeWidth, outerp1);

            rotate.transform(outerp1, outerp2);

            // Outside the half-angle range [-2, -1] the inset distance is
            // scaled up by 1 / cos(45) = 1 / .707 so that the border keeps
            // its width at the corner.
            double factor = j * strokeWidth;
            if (angle <= -1 && angle >= -2)
                ;
            else
                factor = factor / .707;

            // This finds the point at the distance found above on the
            // bisecting line.
            movePointInDir(xc[0], yc[0], outerp2.getX(), outerp2.getY(),
                    factor, innerp2);

            // A path is drawn using the points, converted to floats.
            outline.moveTo((float) innerp2.getX(), (float) innerp2.getY());

            // Do the above for each of the remaining points in this shape.
            for (int i = 1; i < xc.length - 1; i++)
            {

                angle = 0.5 * ZUtil.angleBetweenPoints(xc[i], yc[i],
                        xc[i - 1], yc[i - 1], xc[i + 1], yc[i + 1]);
                if (angle > 0)
                    angle -= Math.PI;

                rotate = AffineTransform.getRotateInstance(angle, xc[i], yc[i]);
                movePointInDir(xc[i], yc[i], xc[i - 1], yc[i - 1], j
                        * strokeWidth, outerp1);

                rotate.transform(outerp1, outerp2);

                factor = j * strokeWidth;
                // Same range test as for vertex 0, written as its negation; 1 / .707 is about
                // 1.414.
                if (angle > -1 || angle < -2)
                    factor = factor / .707;

                movePointInDir(xc[i], yc[i], outerp2.getX(), outerp2.getY(),
                        factor, innerp2);
                outline.lineTo((float) innerp2.getX(), (float) innerp2.getY());
            }

            // Completes the path by going from the last point to the first.
            outline.closePath();
            g2.draw(outline);
        }
    }
}
