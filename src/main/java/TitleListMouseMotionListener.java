/*
 * Moving the pointer over the title list selects the nearest row and makes its region current, so
 * the view follows the pointer without a click.
 */
import ZalteVan.ZalteVanImpl.Region;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JList;

class TitleListMouseMotionListener extends MouseMotionAdapter {

  private final SearchPane searchPane;

  TitleListMouseMotionListener(SearchPane searchPane) {
    this.searchPane = searchPane;
  }

  public void mouseMoved(MouseEvent e) {
    JList list = searchPane.titleList;
    Point pt = e.getPoint();
    int index = list.locationToIndex(pt);
    // The selection is set before the check, so a -1 from an empty list clears it.
    list.setSelectedIndex(index);
    if (index < 0) return;

    Region r = searchPane.photomesa.getZalteVan().getRegion(index);
    if (r == null) return;

    searchPane.photomesa.getZalteVan().setCurrentRegion(r);
  }
}
