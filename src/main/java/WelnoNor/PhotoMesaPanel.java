package WelnoNor;

import ZalteVan.ZalteVan_2;

import edu.umd.cs.jazz.util.ZCanvas;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A simple JPanel that displays a ZalteVan.
 */

public class PhotoMesaPanel extends JPanel {

    ZalteVan_2 photomesa;

    public PhotoMesaPanel() {
        super();

        // Create and set up the content pane.
        ZCanvas zc = new ZCanvas();
        // The canvas's own navigation is turned off so that PhotoMesa's event handlers receive the
        // input.
        zc.setNavEventHandlersActive(false);
        this.photomesa = new ZalteVan_2(zc);
        photomesa.setEventHandlersActive(true);
        // With progress off, building regions creates no Progress dialog.
        photomesa.setShowProgress(false);
        photomesa.setThumbnailBase(null);

        // Layout stuff
        this.setLayout(new BorderLayout());
        this.add(zc, BorderLayout.CENTER);

    }

    public ZalteVan_2 getZalteVan() {
        return photomesa;
    }

    /**
     * Create the GUI and show it.
     */
    public static void main(String[] args) {

        // ///////////////////////////////////
        // Base setup to run in Swing
        JFrame frame = new JFrame("ZalteVan Demo");
        frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // Closing the window ends the whole JVM.
                    System.exit(0);
                }
            });
        PhotoMesaPanel panel = new PhotoMesaPanel();
        frame.setContentPane(panel);

        // Display the window.
        frame.pack();
        // Applied after pack(), so it overrides the packed size: 500 by 500 pixels at (100, 100).
        frame.setBounds(100, 100, 500, 500);

        // ///////////////////////////////////
        // Add a private action listener
        panel.photomesa.setShowLabels(false);
        // The listener does nothing; it only shows where actions can be handled.
        panel.photomesa.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                }
            });

        // ///////////////////////////////////
        // Let the events fly
        frame.setVisible(true);

    }
}
