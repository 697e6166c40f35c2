/*
 * Shows an undecorated window sized to, and centered on, a splash image loaded from the classpath
 * at resources/splash.jpg. The constructor blocks on a MediaTracker until the image has loaded, so
 * its width and height are known when the bounds are set. It then makes the window visible at
 * once, and hiding or disposing it is left to the creator.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JWindow;

class PhotoMesaSplash extends JWindow {

    JPanel panel = null;
    
    public PhotoMesaSplash() {
        URL url = getClass().getClassLoader().getResource
            ("resources/splash.jpg");
        final Image image = Toolkit.getDefaultToolkit().createImage(url);
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(image, 0);
        try {
            mt.waitForID(0);
        } catch (InterruptedException ie) {
            System.out.println("Couldn't load image: " + image);
        }

        panel = new JPanel() {
                public void paintComponent(Graphics g) {
                    super.paintComponent(g);

                    g.drawImage(image, 0, 0, this);
                }
            };

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int imW = image.getWidth(this);
        int imH = image.getHeight(this);
        // Half the screen size minus half the image size centers it; for example, a 1280x800
        // screen and a 400x300 image give x 440 and y 250.
        setBounds(dim.width/2-imW/2, dim.height/2-imH/2, imW, imH);
        getContentPane().add(panel);
        setVisible(true);
    }
}
