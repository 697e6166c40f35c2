/*
 * A click on the title list makes the clicked entry's region current and centers the view on its
 * bounds. A click on an empty list, where locationToIndex gives -1, zooms the view out instead.
 */
import ZalteVan.ZalteVanImpl.Region;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TitleListMouseListener extends MouseAdapter {

  private final SearchPane searchPane;

  TitleListMouseListener(SearchPane searchPane) {
    this.searchPane = searchPane;
  }

  public void mouseClicked(MouseEvent e) {
    Point pt = e.getPoint();
    int index = searchPane.titleList.locationToIndex(pt);
    if (index < 0) searchPane.photomesa.getZalteVan().zoomOut();
    else {
      Region r = searchPane.photomesa.getZalteVan().getRegion(index);
      if (r == null) return;
      searchPane.photomesa.getZalteVan().setCurrentRegion(r);
      searchPane.photomesa.getZalteVan().center(r.getBounds());
    }
  }
}
