import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;

/**
 * <b>IconToolBar</b> is the tool bar of the main window. The buttons are added by PhotoMesa; the
 * bar itself paints the logo at its right end.
 */
class IconToolBar extends JToolBar {

    ImageIcon logo;

    IconToolBar(PhotoMesa photomesa, URL logoLocation) {
        logo = new ImageIcon(logoLocation);
    }

    /**
     * The logo is painted rather than added, so the buttons added later stay on the left.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        logo.paintIcon(this, g, getWidth() - logo.getIconWidth() - 5,
                       (getHeight() - logo.getIconHeight()) / 2);
    }
}
