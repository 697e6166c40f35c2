/*
 * Checks how PhotoMesaDataFromFile groups, sorts, filters and renames the photos that the Photos
 * rule writes into a fresh temporary folder for each test. The rule runs each test on the event
 * thread. open(groupType, sortType) builds new data and lays it out. groups() reads the regions
 * back as a map from group name to file names. Because that map is a TreeMap, string comparisons
 * do not depend on region order, while names keeps the order of the images inside a region.
 */
package WelnoNor;

import static org.junit.Assert.*;

import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.Region;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;

public class PhotoMesaDataFromFileTest {

    @Rule
    public Photos photos = new Photos();

    /** The fixture's three photos: two in a, one in b, each on another day. */
    void threePhotos() throws Exception {
        // GregorianCalendar months start at 0, so 4 is May and 6 is July; the month grouping shows
        // May 2003 and July 2003.
        photos.image("a/beach_sunset.jpg", 2003, 4, 10);
        photos.image("a/beach-07.jpg", 2003, 6, 1);
        photos.image("b/city_sunset.jpg", 2004, 6, 20);
    }

    /** Group name -> names of its images, in their order. */
    TreeMap groups() {
        // A raw TreeMap, so toString lists the groups alphabetically whatever order the regions
        // have.
        TreeMap groups = new TreeMap();
        for (Object r : photos.photomesa.getRegions()) {
            groups.put(((Region) r).getName(), names((Region) r));
        }
        return groups;
    }

    static List names(Region region) {
        List names = new ArrayList();
        for (Object item : region.getImageItems()) {
            names.add(((ImageItem) item).getFile().getName());
        }
        return names;
    }

    @Test
    public void aFolderTreeGivesOneGroupPerDirectoryWithItsImagesInside() throws Exception {
        threePhotos();
        photos.image("b/c/d.jpg", 2004, 1, 1);
        // An empty folder and a non-image file are added. Neither shows up in the expected groups.
        new File(photos.dir, "empty").mkdir();
        new File(photos.dir, "b/notes.txt").createNewFile();
        // Group type 1 gives one group per directory, as the assertion below shows, and the nested
        // b/c becomes a group of its own named c.
        photos.open(1, 2);

        // Within a, beach-07 sorts before beach_sunset because '-' (45) comes before '_' (95).
        assertEquals("{a=[beach-07.jpg, beach_sunset.jpg], b=[city_sunset.jpg], c=[d.jpg]}",
                     groups().toString());
        for (Object r : photos.photomesa.getRegions()) {
            Region region = (Region) r;
            assertEquals(region.getName(), region.getDirectory().getName());
            for (Object item : region.getImageItems()) {
                ImageItem image = (ImageItem) item;
                // Each image's editor top must already be attached to a parent once the layout is
                // done.
                assertNotNull(image.editor().getTop().getParent());
                assertTrue(region.getBounds().contains(image.getGlobalBounds()));
            }
        }
    }

    @Test
    public void imagesAreGroupedByYearMonthAndFilenameWords() throws Exception {
        threePhotos();
        // Group type 2 groups by the year of each file's modification date, and group type 3 by
        // month and year.
        photos.open(2, 2);
        assertEquals("{2003=[beach-07.jpg, beach_sunset.jpg], 2004=[city_sunset.jpg]}",
                     groups().toString());
        photos.open(3, 2);
        assertEquals("{July 2003=[beach-07.jpg], July 2004=[city_sunset.jpg],"
                     + " May 2003=[beach_sunset.jpg]}", groups().toString());
        // numbers and words under three letters make no group
        photos.open(4, 2);
        // Names split at '-' and '_'. 07 makes no group, and beach_sunset belongs to both beach
        // and sunset.
        assertEquals("{beach=[beach-07.jpg, beach_sunset.jpg], city=[city_sunset.jpg],"
                     + " sunset=[beach_sunset.jpg, city_sunset.jpg]}", groups().toString());
    }

    @Test
    public void groupsAndImagesAreSortedByNameOrDate() throws Exception {
        threePhotos();
        // Month 0 is January 2005, the newest date. ant still sorts first by name.
        photos.image("b/ant.jpg", 2005, 0, 1);
        // a is set newer than b, so a date sort puts b first while a name sort puts a first.
        new File(photos.dir, "a").setLastModified(2000000000000L);
        new File(photos.dir, "b").setLastModified(1000000000000L);
        photos.open(1, 2);
        assertEquals("a", ((Region) photos.photomesa.getRegions().get(0)).getName());
        assertEquals(Arrays.asList("beach-07.jpg", "beach_sunset.jpg"), names(photos.region("a")));
        assertEquals(Arrays.asList("ant.jpg", "city_sunset.jpg"), names(photos.region("b")));

        // Changing the sort type reorders the existing regions without reopening. By date, within
        // a, May 10 2003 comes before July 1 2003, and in b, July 20 2004 comes before January 1
        // 2005.
        photos.data.setSortType(1);
        assertEquals("b", ((Region) photos.photomesa.getRegions().get(0)).getName());
        assertEquals(Arrays.asList("beach_sunset.jpg", "beach-07.jpg"), names(photos.region("a")));
        assertEquals(Arrays.asList("city_sunset.jpg", "ant.jpg"), names(photos.region("b")));
    }

    @Test
    public void renamingAGroupFolderKeepsEveryImageWithItsDateEvenWhenCancelled() throws Exception {
        Map<String, Long> dates = new HashMap<>();
        for (String name : new String[] {"one.jpg", "two.jpg"}) {
            // Days 10 and 11 come from the map's growing size, so the two files differ in date.
            dates.put(name, photos.image("a/" + name, 2003, 4, 10 + dates.size()).lastModified());
        }
        photos.open(1, 2);
        // the user cancels while the images are being moved
        SwingUtilities.invokeLater(() -> photos.photomesa.setInterrupted(true));
        photos.data.renameRegion(photos.region("a"), "z");

        // Each image must end up under z with its original modification time, whether or not the
        // interrupt took hold.
        for (Object item : photos.region("z").getImageItems()) {
            File file = ((ImageItem) item).getFile();
            assertEquals(new File(photos.dir, "z/" + file.getName()), file);
            assertEquals(dates.get(file.getName()).longValue(), file.lastModified());
        }
    }

    @Test
    public void aFilterIgnoresCaseAndAFolderMadeWhileFilteredStays() throws Exception {
        threePhotos();
        photos.open(1, 2);
        // The filter Sunset matches the lower-case file names and hides beach-07.
        photos.data.setFilter("Sunset");
        assertEquals("{a=[beach_sunset.jpg], b=[city_sunset.jpg]}", groups().toString());

        // New Folder, its name dialog answered with the name offered
        Timer yes = new Timer(100, null);
        yes.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && "New Group Name".equals(((JDialog) w).getTitle())) {
                    ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION);
                    // Stops after one answer so that no later dialog is answered.
                    yes.stop();
                }
            }
        });
        yes.start();
        Region made = photos.data.addNewRegion();
        // The new group comes first while filtered, and it stays first after the filter is
        // cleared, although it holds no image.
        assertSame(made, photos.data.getRegions().get(0));
        photos.data.setFilter(null);
        assertSame(made, photos.data.getRegions().get(0));
        assertTrue(new File(photos.dir, "New Folder").isDirectory());
    }
}
