/*
 * Wraps a ZalteVan_2 view in a Swing panel that holds a ZCanvas with a File and a Debug menu above
 * it. As an applet, init installs that panel; standalone, main builds it into a JFrame.
 * makeContentPane creates the photomesa field, which every menu listener and open() then use, so
 * it must run before any of them. open() asks for a directory, clears the old view and lays out
 * the new data; lastDir and openSubdirectories carry the user's choices from one dialog to the
 * next.
 */
package WelnoNor;

import ZalteVan.ZalteVanImpl.ZalteVanEventHandler;
import ZalteVan.ZalteVan_2;

import edu.umd.cs.jazz.util.ZCanvas;
import edu.umd.cs.jazz.util.ZDebug;
import edu.umd.cs.jazz.util.ZSceneGraphTreeView;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Swing shell around ZalteVan_2. It runs as an applet or, through main, inside a JFrame; the
 * File menu opens a directory, and the Debug menu switches Jazz debug views.
 */
public class SimplePhotoMesa extends JApplet {
    /**
     * Null until makeContentPane runs.
     */
    ZalteVan_2                  photomesa;
    /**
     * The chooser checkbox writes this as soon as it is toggled, so the value sticks even if that
     * dialog is then cancelled.
     */
    boolean                         openSubdirectories = true;
    /**
     * While null, JFileChooser opens at its default directory; each approved choice becomes the
     * start of the next dialog.
     */
    File                            lastDir            = null;

    /**
     * Read only by the constructor.
     */
    boolean                         inAnApplet;
    JMenuBar                        menuBar;

    /**
     * Runs as an applet.
     */
    public SimplePhotoMesa() {
        this(true);
    }

    public SimplePhotoMesa(boolean inAnApplet) {
        super();

        this.inAnApplet = inAnApplet;

        // main passes false, so this client property is set only when running as an applet.
        if (inAnApplet)
        {
                getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);
        }
    }

    public void init() {
        // Applet lifecycle entry; the standalone path calls makeContentPane itself instead.
        setContentPane(makeContentPane());
    }

    public Container makeContentPane() {
        // Create the canvas, the photomesa, and a bunch of buttons and menu items
        final ZCanvas canvas = new ZCanvas ();
        // Canvas navigation is turned off and photomesa's handlers turned on, so input is handled
        // by photomesa rather than the canvas's own navigation.
        canvas.setNavEventHandlersActive(false);
        photomesa = new ZalteVan_2(canvas);
        photomesa.setEventHandlersActive(true);
        photomesa.setShowProgress(false);
        // With a null base, PhotoMesaThumbnailManager places thumbnails in a thumbs/ directory
        // beside each image.
        photomesa.setThumbnailBase(null);

        menuBar = new JMenuBar ();
        JMenu menu =   new JMenu("File");
        menu.setMnemonic('F');
            JMenuItem item = new JMenuItem("Open Image Directory");
            item.setMnemonic('O');
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK));

            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    open();
                }
            });
            menu.add (item);

            item = new JMenuItem("Center");
            item.setMnemonic('C');
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    photomesa.zoomOut ();
                }
            });
            menu.add (item);
            menu.addSeparator();

            // The group keeps Pan and Selection mutually exclusive; Pan is shown selected at
            // start.
            ButtonGroup mode = new ButtonGroup();
            item = new JRadioButtonMenuItem("Pan Mode");
            item.setSelected(true);
            item.setMnemonic(KeyEvent.VK_P);
            mode.add(item);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    photomesa.getEventHandler().setEventMode(ZalteVanEventHandler.PAN_MODE);
                    // Queued so it runs after the current menu event is handled, giving keyboard
                    // focus back to the canvas.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            photomesa.getCanvas().requestFocus();
                        }
                    });
                }
            });
            menu.add (item);

            item = new JRadioButtonMenuItem("Selection Mode");
            item.setMnemonic(KeyEvent.VK_S);
            mode.add(item);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    photomesa.getEventHandler().setEventMode(ZalteVanEventHandler.SELECTION_MODE);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            photomesa.getCanvas().requestFocus();
                        }
                    });
                }
            });
            menu.add (item);
            menu.addSeparator();

            item = new JMenuItem("Quit");
            item.setMnemonic('Q');
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Ends the whole JVM, in the applet case too.
                    System.exit(0);
                }
            });
            menu.add (item);
        menuBar.add (menu);

        menu = new JMenu("Debug");
        menu.setMnemonic('D');
            final JCheckBoxMenuItem
                debugBoundsMenuItem = new JCheckBoxMenuItem ("Show Bounds");
            debugBoundsMenuItem.setMnemonic('B');
            debugBoundsMenuItem.setSelected(false);
            debugBoundsMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ZDebug.setShowBounds(debugBoundsMenuItem.isSelected(), photomesa.getCamera());
                }
            });
            menu.add (debugBoundsMenuItem);

            final JCheckBoxMenuItem
                debugSelMgmt = new JCheckBoxMenuItem ("Show Region Mgmt");
            debugSelMgmt.setMnemonic('S');
            debugSelMgmt.setSelected(false);
            debugSelMgmt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Flips the static flag rather than reading the checkbox, so the two stay in
                    // step only while nothing else changes the flag.
                    ZDebug.debugRegionMgmt = !ZDebug.debugRegionMgmt;
                }
            });
            menu.add (debugSelMgmt);

            menu.addSeparator();

            JMenuItem
                    showSceneGraph = new JMenuItem("Show Scenegraph Tree");
            showSceneGraph.setMnemonic('S');
            showSceneGraph.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A new tree window opens on every click.
                    ZSceneGraphTreeView treeView = new ZSceneGraphTreeView(canvas);

                    treeView.pack();
                    treeView.show();
                }
            });
            menu.add(showSceneGraph);
        menuBar.add (menu);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(canvas, BorderLayout.CENTER);
        // The menu bar is placed inside the returned panel, so it comes along whether the panel
        // becomes an applet's or a frame's content pane.
        panel.add(menuBar, BorderLayout.NORTH);
        return panel;
    }

    void open() {
        final JFileChooser chooser = new JFileChooser(lastDir);

        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Open Directory");

        final JCheckBox accessory = new JCheckBox ("Open subdirectories");
        // Starts from the last remembered choice.
        accessory.setSelected(openSubdirectories);
        accessory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openSubdirectories = accessory.isSelected();
            }
        });
        chooser.setAccessory(accessory);

        // Cancelling leaves the current view and lastDir untouched.
        if (chooser.showOpenDialog(SimplePhotoMesa.this) == JFileChooser.APPROVE_OPTION) {
            lastDir = chooser.getSelectedFile();

            // The data object is built before the clear below, so the old regions are still shown
            // while it is constructed.
            PhotoMesaDataFromFile photoData = new PhotoMesaDataFromFile(lastDir, photomesa, 1, 1, openSubdirectories);

            // free up memory from old regions
            photomesa.clear(true);

            photomesa.layout(photoData);
        }
    }

    public static void main(String args[]) {
        JFrame frame = new JFrame("ZalteVan Demo");

        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                System.exit(0);
            }
        });

        SimplePhotoMesa photoMesa = new SimplePhotoMesa(false);
        frame.setContentPane(photoMesa.makeContentPane());
        frame.pack();
        // Replaces the size pack just computed with a fixed 500 by 500 window.
        frame.setBounds(100,100,500,500);
        // Labels are turned off only in the standalone run; this must follow makeContentPane,
        // which creates photomesa.
        photoMesa.photomesa.setShowLabels(false);
        photoMesa.photomesa.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent event) {
                // Prints the command string and ID of each action event photomesa fires.
                System.out.println ("Selected: " + event.getActionCommand() +
                                    "  " + event.getID());
            }
        });

        frame.setVisible(true);
    }
}
