/*
 * On key release in the title list, Up or Down makes the selected entry's region current, and
 * Enter also centers the view on that region's bounds. Other keys still read the selection and
 * look up the region but change nothing.
 */
import ZalteVan.ZalteVanImpl.Region;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TitleListKeyListener extends KeyAdapter {

  private final SearchPane searchPane;

  TitleListKeyListener(SearchPane searchPane) {
    this.searchPane = searchPane;
  }

  public void keyReleased(KeyEvent e) {
    boolean arrowKey = false;
    boolean enterKey = false;

    switch (e.getKeyCode()) {
      case KeyEvent.VK_DOWN:
      case KeyEvent.VK_UP:
        arrowKey = true;
        break;
      case KeyEvent.VK_ENTER:
        enterKey = true;
        break;
    }

    // Read on release, after the list has moved its selection, so an arrow key acts on the newly
    // selected row.
    int index = searchPane.titleList.getSelectedIndex();
    // -1 means nothing is selected.
    if (index < 0) return;
    Region r = searchPane.photomesa.getZalteVan().getRegion(index);
    if (r == null) return;

    if (arrowKey) {
      searchPane.photomesa.getZalteVan().setCurrentRegion(r);
    } else if (enterKey) {
      searchPane.photomesa.getZalteVan().setCurrentRegion(r);
      searchPane.photomesa.getZalteVan().center(r.getBounds());
    }

  }
}
