/*
 * Checks that BubbleMap, in layout type 2, gives each group one connected blob of grid cells with
 * a closed outline around it. For each count list it runs the layout and checks several things.
 * The result box sits at the origin, and each group owns its own cells inside that box. Each
 * boundary is a closed run of axis-parallel corner steps whose enclosed area matches the group's
 * cell count. Every cell centre falls inside exactly its own group's outline.
 */
package ZalteVan.ZalteVanImpl;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Vector;
import org.junit.Test;

public class BubbleMapTest {

    @Test
    public void bubblesAreDisjointBlobsInsideTheirOutlines() {
        // The lists cover mixed sizes with an empty group, equal sizes, a single one-cell group
        // and a single empty group.
        int[][] lists = {{12, 5, 0, 30, 7, 3, 50, 9, 1, 22}, {5, 5, 5, 5, 5, 5, 5, 5}, {1}, {0}};
        for (int[] counts : lists) {
            BubbleMap bm = new BubbleMap(counts, 1.47, new Rectangle(0, 0, 400, 900));
            bm.setLayoutType(2);
            bm.bubbleMapLayout();
            Rectangle box = bm.getResultBox();
            Vector res = bm.getResult();
            assertEquals(new Rectangle(0, 0, box.width, box.height), box);
            assertEquals(counts.length, res.size());
            HashMap owner = new HashMap();
            for (int i = 0; i < counts.length; i++) {
                Point[] ps = (Point[])res.get(i);
                // an empty group gets ZalteVanImpl.EMPTY_GROUP_SIZE cells
                assertEquals(counts[i] > 0 ? counts[i] : 4, ps.length);
                for (int j = 0; j < ps.length; j++) {
                    // Point compares by coordinates, so put returning null proves that no cell is
                    // claimed by two groups.
                    assertNull(owner.put(ps[j], i));
                    assertTrue(box.contains(ps[j]));
                }
            }
            for (int i = 0; i < counts.length; i++) {
                Vector corners = bm.getBoundary(i);
                assertEquals(corners.get(0), corners.lastElement());
                Polygon outline = new Polygon();
                long area2 = 0;
                for (int j = 1; j < corners.size(); j++) {
                    Point a = (Point)corners.get(j - 1), b = (Point)corners.get(j);
                    assertTrue(a.x == b.x ^ a.y == b.y);    // one axis-parallel step, never zero
                    // Corners lie on cell edges, so they may equal the box width or height, one
                    // past the last cell.
                    assertTrue(b.x <= box.width && b.y <= box.height);
                    // Shoelace sum: a lone cell at (0,0) with corners (0,0),(1,0),(1,1),(0,1)
                    // gives 0+1+1+0 = 2, twice its one cell.
                    area2 += (long)a.x * b.y - (long)b.x * a.y;
                    outline.addPoint(a.x, a.y);
                }
                // Clockwise on screen and as large as the group: its cells make one blob.
                assertEquals(2L * ((Point[])res.get(i)).length, area2);
                for (int x = 0; x < box.width; x++) {
                    for (int y = 0; y < box.height; y++) {
                        // Testing cell centres keeps the points off the integer outline, so a cell
                        // is inside exactly when it belongs to group i.
                        assertEquals(Integer.valueOf(i).equals(owner.get(new Point(x, y))),
                                outline.contains(x + 0.5, y + 0.5));
                    }
                }
            }
        }
    }
}
