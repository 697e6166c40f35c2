package ZalteVan.ZalteVanImpl;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Bubble map. Each group gets exactly as many cells as it has images (an
 * empty group a few), as one connected blob without holes, together with the
 * outline of that blob. The cells are
 * handed out in input order along a path that fills bands a few rows high:
 * within a band it runs column by column, down one column and up the next,
 * and the bands run left to right and right to left in turn. Consecutive cells
 * on the path touch, so each group's run of cells is one blob, and the band
 * height is chosen so that a group of average size is about square on screen.
 * All results are in cells and anchored at (0,0).
 */
class BubbleMap {

    int[] sizes;               // cells of each group
    double aspectCellRatio;    // cell width over cell height
    double ratio;              // wanted width over height of the result box, in cells
    int layoutType;            // only 2, the banded path, is used
    Vector result;             // Point[] of cells for each group
    Vector[] boundaries;       // outline corners for each group
    Rectangle resultBox;

    /**
     * @param counts          number of images of each group, in display order
     * @param aspectCellRatio cell width over cell height
     * @param box             the view; only its width over height is used
     */
    BubbleMap(int[] counts, double aspectCellRatio, Rectangle box) {
        sizes = QuantumStripTreemap.cellCounts(counts);
        this.aspectCellRatio = aspectCellRatio;
        ratio = QuantumStripTreemap.boxRatio(aspectCellRatio, box);
    }

    void setLayoutType(int type) {
        layoutType = type;
    }

    void bubbleMapLayout() {
        int total = 0;
        for (int i = 0; i < sizes.length; i++) total += sizes[i];

        // A group of s cells is square on screen when it is sqrt(s*aspectCellRatio)
        // rows high. The band height starts at the one that splits the wanted box
        // height into whole bands of about that height.
        double mean = (double)total / sizes.length;
        double height = Math.sqrt(total / ratio);
        int bands = Math.max(1, (int)Math.round(height / Math.sqrt(mean * aspectCellRatio)));
        int guessBand = Math.max(1, (int)Math.round(height / bands));

        // Pick the band height next to it and the width whose box, stretched to the
        // view, shows the cells largest, and of those the smallest box. With bands
        // more than one row high the width is odd, so that each band ends at the
        // bottom of its last column, right above the next band's start.
        int guess = (int)Math.ceil(Math.sqrt(total * ratio));
        int width = 1, band = 1;
        double bestSize = Double.MAX_VALUE;
        long bestArea = Long.MAX_VALUE;
        for (int b = Math.max(1, guessBand - 1); b <= guessBand + 1; b++) {
            for (int w = 1; w <= 2 * guess + 1; w += (b > 1) ? 2 : 1) {
                int rows = b * ((total + w * b - 1) / (w * b));
                int cols = Math.min(w, (total + b - 1) / b);
                double size = Math.max(cols, rows * ratio);
                long area = (long)rows * cols;
                if (size < bestSize || (size == bestSize && area < bestArea)) {
                    bestSize = size;
                    bestArea = area;
                    width = w;
                    band = b;
                }
            }
        }

        result = new Vector();
        boundaries = new Vector[sizes.length];
        int w = 0, h = 0;
        int k = 0;    // position on the path
        for (int i = 0; i < sizes.length; i++) {
            Point[] points = new Point[sizes[i]];
            for (int j = 0; j < points.length; j++, k++) {
                points[j] = pathCell(k, width, band);
                w = Math.max(w, points[j].x + 1);
                h = Math.max(h, points[j].y + 1);
            }
            result.add(points);
            boundaries[i] = outline(points);
        }
        resultBox = new Rectangle(0, 0, w, h);
    }

    /**
     * The cell at position k of the path through bands of band rows, width
     * columns wide.
     */
    static Point pathCell(int k, int width, int band) {
        int b = k / (width * band);
        int r = k % (width * band);
        int pos = r / band;                  // column within the band, in path order
        int row = r % band;
        if (pos % 2 == 1) row = band - 1 - row;        // odd columns go up
        int col = (b % 2 == 1) ? width - 1 - pos : pos;  // odd bands go right to left
        return new Point(col, b * band + row);
    }

    /**
     * Corners of the outline of a connected set of cells without holes or cells
     * meeting only at a corner (as a run of the path always is), in
     * cell-corner units, clockwise on screen (y down), the last point repeating
     * the first. Cell (x,y) spans [x,x+1] x [y,y+1].
     */
    static Vector outline(Point[] cells) {
        HashSet in = new HashSet();
        for (int i = 0; i < cells.length; i++) in.add(cells[i]);
        // Each cell side with no cell of the set behind it is an edge, directed
        // with the set on its right on screen; it is stored by its start corner.
        HashMap next = new HashMap();
        Point start = null;
        for (int i = 0; i < cells.length; i++) {
            int x = cells[i].x, y = cells[i].y;
            Point topLeft = new Point(x, y), topRight = new Point(x + 1, y);
            Point bottomRight = new Point(x + 1, y + 1), bottomLeft = new Point(x, y + 1);
            if (!in.contains(new Point(x, y - 1))) next.put(topLeft, topRight);
            if (!in.contains(new Point(x + 1, y))) next.put(topRight, bottomRight);
            if (!in.contains(new Point(x, y + 1))) next.put(bottomRight, bottomLeft);
            if (!in.contains(new Point(x - 1, y))) next.put(bottomLeft, topLeft);
            if (start == null || y < start.y || (y == start.y && x < start.x)) start = topLeft;
        }
        // The top left corner of the topmost, leftmost cell is always a corner.
        // Walk the edges and keep the points where the direction changes.
        Vector corners = new Vector();
        corners.add(start);
        Point p = start;
        Point q = (Point)next.get(p);
        while (!q.equals(start)) {
            Point r = (Point)next.get(q);
            if ((q.x - p.x) != (r.x - q.x) || (q.y - p.y) != (r.y - q.y)) corners.add(q);
            p = q;
            q = r;
        }
        corners.add(start);
        return corners;
    }

    Vector getResult() {
        return result;
    }

    Vector getBoundary(int i) {
        return boundaries[i];
    }

    Rectangle getResultBox() {
        return resultBox;
    }
}
