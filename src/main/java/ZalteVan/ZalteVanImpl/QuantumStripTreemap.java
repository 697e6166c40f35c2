package ZalteVan.ZalteVanImpl;

import java.awt.Rectangle;

/**
 * Quantum strip treemap. Each group gets a rectangle of whole cells (one cell
 * per image) with room for all its images. The rectangles are placed in
 * horizontal strips, left to right within a strip and strips top to bottom, so
 * the order on screen follows the input order. All results are in cells and
 * anchored at (0,0).
 */
class QuantumStripTreemap {

    int[] sizes;               // cells each group needs
    double aspectCellRatio;    // cell width over cell height
    double ratio;              // wanted width over height of the result box, in cells
    Rectangle[] result;
    Rectangle resultBox;

    /**
     * @param counts          number of images of each group, in display order
     * @param aspectCellRatio cell width over cell height
     * @param box             the view; only its width over height is used
     */
    QuantumStripTreemap(int[] counts, double aspectCellRatio, Rectangle box) {
        sizes = cellCounts(counts);
        this.aspectCellRatio = aspectCellRatio;
        ratio = boxRatio(aspectCellRatio, box);
    }

    /** Cells each group needs: its images, or EMPTY_GROUP_SIZE cells for an empty group. */
    static int[] cellCounts(int[] counts) {
        int[] sizes = new int[counts.length];
        for (int i = 0; i < counts.length; i++) {
            sizes[i] = (counts[i] > 0) ? counts[i] : ZalteVanImpl.EMPTY_GROUP_SIZE;
        }
        return sizes;
    }

    /** The view's width over height in cells; a view with no size counts as square. */
    static double boxRatio(double aspectCellRatio, Rectangle box) {
        double viewRatio = 1;
        if (box.width > 0 && box.height > 0) viewRatio = (double)box.width / box.height;
        return viewRatio / aspectCellRatio;
    }

    /**
     * Tries strip widths around the one that would fit the view and keeps the
     * layout whose box, stretched to the view, shows the cells largest.
     */
    void quantumStripLayout() {
        int total = 0;
        for (int i = 0; i < sizes.length; i++) total += sizes[i];
        int guess = (int)Math.ceil(Math.sqrt(total * ratio));
        double bestSize = Double.MAX_VALUE;
        long bestArea = Long.MAX_VALUE;
        int last = Math.min(total, 2 * guess + 1);
        for (int width = Math.max(1, Math.min(last, guess / 2)); width <= last; width++) {
            Rectangle[] res = layout(width);
            int w = 0, h = 0;
            for (int i = 0; i < res.length; i++) {
                w = Math.max(w, res[i].x + res[i].width);
                h = Math.max(h, res[i].y + res[i].height);
            }
            // The box is stretched to the view, so cells shrink with the larger of
            // its width and its height measured in view proportions.
            double size = Math.max(w, h * ratio);
            long area = (long)w * h;
            if (size < bestSize || (size == bestSize && area < bestArea)) {
                bestSize = size;
                bestArea = area;
                result = res;
                resultBox = new Rectangle(0, 0, w, h);
            }
        }
    }

    /**
     * Lays the groups out in strips no wider than width cells. A group joins
     * the current strip while that brings the strip's rectangles closer to
     * square on screen.
     */
    Rectangle[] layout(int width) {
        Rectangle[] res = new Rectangle[sizes.length];
        int y = 0;
        int start = 0;
        while (start < sizes.length) {
            int end = start + 1;    // the strip holds groups start to end-1
            while (end < sizes.length && end - start < width &&
                    stripAspect(start, end + 1, width) <= stripAspect(start, end, width)) {
                end++;
            }
            int h = stripHeight(start, end, width);
            int x = 0;
            for (int i = start; i < end; i++) {
                int w = (sizes[i] + h - 1) / h;
                res[i] = new Rectangle(x, y, w, h);
                x += w;
            }
            y += h;
            start = end;
        }
        return res;
    }

    /**
     * The fewest rows with which groups start to end-1, each in whole columns,
     * fit side by side in width columns. Needs end - start <= width.
     */
    int stripHeight(int start, int end, int width) {
        int sum = 0;
        for (int i = start; i < end; i++) sum += sizes[i];
        int h = Math.max(1, (sum + width - 1) / width);
        while (true) {
            int cols = 0;
            for (int i = start; i < end; i++) cols += (sizes[i] + h - 1) / h;
            if (cols <= width) return h;
            h++;
        }
    }

    /**
     * Mean aspect ratio on screen (long side over short side, so 1 is best) of
     * the rectangles of groups start to end-1 sharing a strip width cells wide,
     * before rounding to whole cells.
     */
    double stripAspect(int start, int end, int width) {
        double h = 0;
        for (int i = start; i < end; i++) h += sizes[i];
        h /= width;
        double sum = 0;
        for (int i = start; i < end; i++) {
            double a = (sizes[i] / h) * aspectCellRatio / h;
            sum += Math.max(a, 1 / a);
        }
        return sum / (end - start);
    }

    Rectangle[] getResult() {
        return result;
    }

    Rectangle getResultBox() {
        return resultBox;
    }
}
