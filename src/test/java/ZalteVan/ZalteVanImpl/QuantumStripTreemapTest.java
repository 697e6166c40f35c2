/*
 * Checks that QuantumStripTreemap places every group in its own rectangle, strip by strip. The
 * enclosing box must have a shape that fits the view and must waste little space. The view is
 * offset from the origin, yet the result box must still start at (0,0).
 */
package ZalteVan.ZalteVanImpl;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import org.junit.Test;

public class QuantumStripTreemapTest {

    @Test
    public void stripsHoldEveryGroupInOrderAndFitTheView() {
        int[][] lists = {{12, 5, 0, 30, 7, 3, 50, 9, 1, 22}, {100}, {0}};
        for (int[] counts : lists) {
            // 1000x800 view at (-50,30); cells 1.47 wide per row, so the box wants W/H about 0.85
            QuantumStripTreemap qt = new QuantumStripTreemap(counts, 1.47,
                    new Rectangle(-50, 30, 1000, 800));
            qt.quantumStripLayout();
            Rectangle box = qt.getResultBox();
            Rectangle[] res = qt.getResult();
            assertEquals(new Rectangle(0, 0, box.width, box.height), box);
            assertEquals(counts.length, res.length);
            int cells = 0;
            for (int i = 0; i < res.length; i++) {
                int need = counts[i] > 0 ? counts[i] : 4;    // ZalteVanImpl.EMPTY_GROUP_SIZE
                cells += need;
                // A rectangle may hold more cells than its group needs, but never fewer.
                assertTrue(res[i].width * res[i].height >= need);
                assertTrue(box.contains(res[i]));
                if (i > 0) {
                    Rectangle p = res[i - 1];
                    // next in the same strip to the right, or a new strip below
                    assertTrue((p.y == res[i].y && p.x + p.width <= res[i].x) ||
                            p.y + p.height <= res[i].y);
                }
                for (int j = 0; j < i; j++) assertFalse(res[i].intersects(res[j]));
            }
            double proportion = (double)box.width / box.height / (1000 / 800.0 / 1.47);
            // The bounds are near reciprocals, allowing about a third either way around the target
            // shape.
            assertTrue(proportion > 0.75 && proportion < 1.34);
            // For the first list the needs sum to 143, so the box may hold at most 185 cells.
            assertTrue(box.width * box.height <= cells * 1.3);
        }
    }
}
