/*
 * Builds and runs the main window of an image browser: the constructor wires a ZalteVan_2 view
 * over a ZCanvas into a frame with a toolbar, menu bar, left split pane and status bar, sizing it
 * from a restored State. Loading paths (loadImages, newGroup) go through a loading flag taken by
 * getLock and cleared by releaseLock. They build a PhotoMesaDataFromFile, hand it to the view's
 * layout, then refresh the title and region labels. Events from the view go back into the status
 * bar or an external editor launcher. A shutdown hook removes empty groups made this session and
 * temporary images, records the window bounds and saves State, while main checks the Java version
 * and license before building the window.
 */
import WelnoNor.PhotoMesaDataFromFile;
import WelnoNor.PhotoMesaThumbnailManager;

import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.Region;
import ZalteVan.ZalteVanImpl.ZalteVanEventHandler;
import ZalteVan.ZalteVanImpl.ZalteVanImpl;
import ZalteVan.ZalteVan_2;

import edu.umd.cs.jazz.ZCamera;
import edu.umd.cs.jazz.ZLayerGroup;
import edu.umd.cs.jazz.ZStickyGroup;
import edu.umd.cs.jazz.ZVisualLeaf;
import edu.umd.cs.jazz.component.ZText;
import edu.umd.cs.jazz.util.ZCanvas;
import edu.umd.cs.jazz.util.ZScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.tree.TreePath;

public class PhotoMesa {
    static final boolean REQUIRES_JAVA_1_4 = true;

    // Default parameters
    static final int WINDOW_WIDTH = 1024;
    static final int WINDOW_HEIGHT = 720;
    static final int PREFERENCE_PANEL_WIDTH = 280;
    static final boolean TWO_LEVEL_NAMES = false;
    static final boolean RELAYOUT_ON_RESIZE = false;

    static final boolean ASKING_BEFORE_DELETE = true;
    static final String DEFAULT_IMAGE_EDITOR = "";

    static final int ANIMATION_SPEED = 300;
    /**
     * Resolves to a PhotoMesa folder inside the user's home directory, e.g. /home/u/PhotoMesa when
     * the home directory is /home/u on a Unix-style system.
     */
    final static String DEFAULT_BASE_LOCATION = System.getProperties().getProperty("user.home") + File.separator + "PhotoMesa";

    static final boolean DEBUG = false;

    // Set when running on Java 1.4 or later.
    static boolean JAVA1_4ABOVE;

    static {
	// Only the first two dot-separated tokens are compared: "1.3.1" gives major "1" and minor "3",
	// so the flag is false, while "1.4.2" gives minor "4" and "11.0.2" gives major "11", both
	// true.
	String JAVA_VERSION = System.getProperty("java.version");

	StringTokenizer st = new StringTokenizer(JAVA_VERSION, ".");
	String MAJOR_VERSION = st.nextToken();
	// A version string with a single token, such as "17", has no minor part, so "0" stands in for
	// it and the check falls through to true.
	String MINOR_VERSION = st.hasMoreTokens() ? st.nextToken() : "0";

	if (MAJOR_VERSION.equals("1") && (MINOR_VERSION.equals("1") 
	    || MINOR_VERSION.equals("2") || MINOR_VERSION.equals("3"))) {
	    JAVA1_4ABOVE = false;
	} else {
	    JAVA1_4ABOVE = true;
	}
    }

    // internal data members
    private boolean openSubdirectories = true;
    /**
     * Set in main only while the constructor runs; it is disposed and reset to null right after
     * the window is built.
     */
    static PhotoMesaSplash splash = null;
    /**
     * Restored in the constructor before the window bounds are applied, and written back by the
     * shutdown hook; it carries group type, sort type, window bounds, the maximized flag and the
     * delete-confirmation choice.
     */
    State state;
    ZCanvas canvas;
    ZalteVan_2 zaltevan;
    /**
     * Null until the first load or the first new group, then replaced on each load; setGroupType
     * and updateTitle read it, so they follow a load.
     */
    PhotoMesaDataFromFile data;
    PreferenceDialog preferenceDialog;
    ZScrollPane photomesaPane;
    JSplitPane rightSplitPane;
    JSplitPane leftSplitPane;
    InformationPane infoPane;
    JLabel statusBar;
    String statusBarMainText = "";
    String statusBarAuxText = "";
    Color menuBackground;
    JFrame frame;
    License license;
    MenuBar menuBar;
    /**
     * Holds the directories of regions made by newGroup; at exit the shutdown hook deletes the
     * ones that are still empty.
     */
    Vector newGroups = new Vector();
    /**
     * True while a load or new-group operation holds the lock from getLock; releaseLock clears it.
     */
    private boolean loading = false;
    
    /**
     * Order matters here: state must be restored before the screen-size check uses its bounds, and
     * infoPane and photomesaPane must exist before createMainPane puts them into the split pane
     * and builds the preference dialog.
     */
    public PhotoMesa(License l) {
	license = l;

	frame =  new JFrame();
	frame.setTitle("PhotoMesa");

	System.setSecurityManager(null);

	canvas = new ZCanvas();
	// Turns off the canvas's own navigation handlers so that input reaches only the view's
	// handlers, enabled on the next lines.
	canvas.setNavEventHandlersActive(false);

	zaltevan = new ZalteVan_2(canvas);
	zaltevan.setEventHandlersActive(true);
	zaltevan.setShowProgress(true);
	zaltevan.setEditingContextMenuEnabled(true);
	zaltevan.setThumbnailManager(new PhotoMesaThumbnailManager());

	infoPane = new InformationPane(this);
	state = State.restore(this);

	// adjust GUI settings depending on screen size
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Rectangle fullscreen = new Rectangle(0, 0, (int)screenSize.getWidth(), (int)screenSize.getHeight());
	// A saved window larger than the screen in either dimension is replaced by the full screen,
	// e.g. saved 1280x1024 on a 1024x768 screen becomes (0, 0, 1024, 768).
	if (screenSize.getWidth() < state.getWindowBounds().getWidth() ||
	    screenSize.getHeight() < state.getWindowBounds().getHeight()) {
	    state.setWindowBounds(fullscreen);
	}
	frame.setBounds(state.getWindowBounds());

	frame.setIconImage(ZalteVan_2.getPhotomesaIconImage());

	
	JToolBar toolbar = createToolBar();
	// The toolbar's background color is kept before MenuBar is built from this object.
	menuBackground = toolbar.getBackground();

	menuBar = new MenuBar(this);
	frame.setJMenuBar(menuBar);

	statusBar = new JLabel("  ");
	statusBar.setForeground(Color.black);

	photomesaPane = new ZScrollPane(canvas);
	photomesaPane.setMinimumSize(new Dimension(100,100));

	// The vertical scroll bar appears only for the column layout. The horizontal bar is never shown
	// in either case.
	setScrollBarVisible(zaltevan.getLayoutType() == ZalteVanImpl.LAYOUT_BY_COLUMN);

	// Releasing the mouse on the vertical scroll bar refreshes the thumbnails for the newly
	// visible area; any exception from the refresh is dropped so it does not escape the mouse
	// handler.
	photomesaPane.getVerticalScrollBar().addMouseListener(new MouseAdapter() {
		public void mouseReleased(MouseEvent e) {
		    try {
			zaltevan.updateThumbs();
		    } catch (Exception ex) {}
		}
	    });

	JComponent mainComponent = createMainPane(photomesaPane);

	frame.getContentPane().setLayout(new BorderLayout());
	frame.getContentPane().add(toolbar, BorderLayout.NORTH);
	frame.getContentPane().add(mainComponent, BorderLayout.CENTER);
	frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
	
	// The frame is shown before the queued maximize below runs, so the extended state is applied
	// to a window that is already visible.
	frame.setVisible(true);
	
	// Restore the maximized state once the frame has been shown.
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
                    if (state.maximized && JAVA1_4ABOVE) {
                        frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
                    }
		}
	    });

	// Selected, focus and message events only update the status bar, and edit events launch the
	// editor. Items without a file are ignored. Pixel sizes are shown only when both are known
	// (> 0), e.g. "/p/a.jpg    -    (640 x 480) pixels".
	zaltevan.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    if (event.getID() == ZalteVanImpl.ACTION_IMAGE_SELECTED) {
			if (event.getSource() != null && event.getSource() instanceof ImageItem) {
			    ImageItem nodeItem = (ImageItem)event.getSource();
			    if (nodeItem.getFile() == null) {
				return;
			    }
			    if (nodeItem.fullSizeWidth > 0 && nodeItem.fullSizeHeight > 0) {
				setStatusBarText(nodeItem.getFile().getAbsolutePath() + "    -    (" + 
						     nodeItem.fullSizeWidth + " x " + nodeItem.fullSizeHeight + ") pixels");
			    } else {
				setStatusBarText(nodeItem.getFile().getAbsolutePath());
			    }
			}
		    } else if (event.getID() == ZalteVanImpl.ACTION_IMAGE_ON_FOCUS) {
			if (event.getSource() != null && event.getSource() instanceof ImageItem) {
			    ImageItem nodeItem = (ImageItem)event.getSource();
			    if (nodeItem.getFile() == null) {
				return;
			    }
			    if (nodeItem.fullSizeWidth > 0 && nodeItem.fullSizeHeight > 0) {
				setStatusBarText(nodeItem.getFile().getAbsolutePath() + "    -    (" + 
						     nodeItem.fullSizeWidth + " x " + nodeItem.fullSizeHeight + ") pixels");
			    } else {
				setStatusBarText(nodeItem.getFile().getAbsolutePath());
			    }
			} else {
			    setStatusBarText(" ");
			}
		    } else if (event.getID() == ZalteVanImpl.ACTION_EDIT) {
			// open the image in the external editor
			if (event.getSource() != null && event.getSource() instanceof ImageItem) {
			    ImageItem nodeItem = (ImageItem)event.getSource();
			    if (nodeItem.getFile() == null) {
				return;
			    }
			    // Any exception from starting the editor shows an error dialog; its first line
			    // names the configured editor when State holds a non-empty one, or else asks for
			    // one in the preferences.
			    try {
				new EditorLauncher(nodeItem.getFile().getAbsolutePath(), PhotoMesa.this);
			    } catch (Exception e) {
				String imageEditor = state.getImageEditor();
				String[] msg = new String[] {"Cannot lauch default image editor", "Please set \"Image Editor\" in Preference and try again."};
				if (imageEditor != null && imageEditor.length() > 0) {
				    msg[0] = "Cannot lauch image editor: " + imageEditor;
				}
				JOptionPane.showMessageDialog(frame, msg,
                                    "PhotoMesa Information", JOptionPane.ERROR_MESSAGE);
			    }
			}
		    } else if (event.getID() == ZalteVanImpl.ACTION_MESSAGE) {
			if (event.getSource() != null && event.getSource() instanceof ImageItem) {
			    ImageItem nodeItem = (ImageItem)event.getSource();
			    if (nodeItem.getFile() == null) {
				return;
			    }
			    if (nodeItem.fullSizeWidth > 0 && nodeItem.fullSizeHeight > 0) {
				setStatusBarText(nodeItem.getFile().getAbsolutePath() + "    -    (" + 
						nodeItem.fullSizeWidth + " x " + nodeItem.fullSizeHeight + ") pixels");
			    } else {
				setStatusBarText(nodeItem.getFile().getAbsolutePath());
			    }
			}
		    }
		}});

	// At exit time, clean up empty new groups and the temporary directory, then save the state
	Runtime.getRuntime().addShutdownHook(new Thread() {
		public void run() {
                    for (int i = 0; i < newGroups.size(); i++) {
                        File f = (File) newGroups.get(i);

                        // Delete no longer used new groups:
                        if (f.exists()) {
                            // Only directories that still exist and have no entries are removed; a
                            // group that received images is left in place.
                            if (f.listFiles().length == 0) {
                                f.delete();
                            }
                        }
                    }

                    URL u;
                    // The temporary directory sits under the thumbnail base URL; getFile turns the
                    // URL into a path, and any exception here leaves tempImages null, so nothing
                    // is deleted.
                    String tempDir = ZalteVan_2.THUMB_BASE_URL + "/temp";
                    File file = null;
                    File[] tempImages = null;
                    try {
                        u = new URL(tempDir);
                        file = new File(u.getFile());
                        tempImages = file.listFiles();
                    } catch (Exception e) {
                    }
                    if (tempImages != null && file.exists()) {
                        for (int i = 0; i < tempImages.length; i++) {
                            try {
                                tempImages[i].delete();
                            } catch (Exception e) {
                            }
                        }
                        // The directory is deleted after its files because File.delete does not
                        // remove a non-empty directory.
                        try {
                            file.delete();
                        } catch (Exception e) {
                        }
                    }

                    // get frame bound
                    if (!state.maximized) {
                        state.setWindowBounds(frame.getBounds());
                    }
                    // write out changed state to state file
                    state.save(PhotoMesa.this);
		}});
	
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    // if maximized, record it so that we can launch the next time in maximized state
		    if (JAVA1_4ABOVE && frame.getExtendedState() == JFrame.MAXIMIZED_BOTH) {
                        state.maximized = true;
                    } else {
                        state.maximized = false;
                    }
		    System.exit(0);
		} 
	    });

	frame.addComponentListener(new ComponentAdapter() {
		public void componentResized(ComponentEvent e) {
		    // The resize behavior is chosen by the saved preference: a full relayout of the
		    // groups, or only a thumbnail refresh at the current layout.
		    if (state.getRelayoutOnResize()) {
			// re-layout the image groups
			getZalteVan().relayout();
		    } else {
			// just refresh the thumbnails
			getZalteVan().updateThumbs();
		    }
		}
	    });
    }

    JToolBar createToolBar() {
        // Creation of the toolbar
        URL location = getClass().getClassLoader().getResource("resources/windsor-logo-small.gif");
        // IconToolBar receives the logo resource URL; the mode, home, new-folder and file-pane
        // buttons follow it in that order.
        JToolBar toolBar = new IconToolBar(this, location);

        // Keep one button selected at a time in exclusive mode.
        ButtonGroup modeButtonGroup = new ButtonGroup();

        // hand button
        URL handLocation = getClass().getClassLoader().getResource("resources/hand-button.gif");
        // The hand and select toggles share modeButtonGroup, so choosing one deselects the other;
        // the hand starts selected.
        JToggleButton handButton = new JToggleButton(new ImageIcon(handLocation), false);
        handButton.setToolTipText("Pan and zoom");
        handButton.setText(null);
        handButton.setPreferredSize(new Dimension(44,44));
        handButton.setSelected(true);
        modeButtonGroup.add(handButton);
        toolBar.add(handButton);

        handButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // pan and zoom mode
                    getZalteVan().getEventHandler().setEventMode(ZalteVanEventHandler.PAN_MODE);
                    // Focus is requested later so that the canvas gets keyboard focus back after
                    // the button click has finished.
                    SwingUtilities.invokeLater(new Runnable() { public void run() { getZalteVan().getCanvas().requestFocus(); }});
                }});

        // select button
        URL selectLocation = getClass().getClassLoader().getResource("resources/select-button.gif");
        JToggleButton selectButton = new JToggleButton(new ImageIcon(selectLocation), false);
        selectButton.setToolTipText("Select");
        selectButton.setText(null);
        selectButton.setPreferredSize(new Dimension(44,44));
        modeButtonGroup.add(selectButton);
        toolBar.add(selectButton);

        selectButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // selection mode
                    getZalteVan().getEventHandler().setEventMode(ZalteVanEventHandler.SELECTION_MODE);
                    SwingUtilities.invokeLater(new Runnable() { public void run() { getZalteVan().getCanvas().requestFocus(); }});
                }});

        // home button
        toolBar.add(Box.createRigidArea(new Dimension(20,20)));
        URL homeLocation = getClass().getClassLoader().getResource("resources/home-button.gif");
        JButton homeButton = new JButton(new ImageIcon(homeLocation)); 
        homeButton.setToolTipText("Home");
        homeButton.setText(null);
        homeButton.setPreferredSize(new Dimension(34,30));
        toolBar.add(homeButton);   

        homeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getZalteVan().zoomOut();
                }});           

        // new folder button
        toolBar.add(Box.createRigidArea(new Dimension(5,5)));
        URL newLocation = getClass().getClassLoader().getResource("resources/new-button.gif");
        JButton newButton = new JButton(new ImageIcon(newLocation)); 
        newButton.setToolTipText("New Folder");
        newButton.setText(null);
        newButton.setPreferredSize(new Dimension(34,30));
        toolBar.add(newButton);   

        newButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    newGroup();
                }});           

        // file folder button
        toolBar.add(Box.createRigidArea(new Dimension(5,5)));
        URL openLocation = getClass().getClassLoader().getResource("resources/open-button.gif");
        JButton openButton = new JButton(new ImageIcon(openLocation)); 
        openButton.setToolTipText("Show File Pane");
        openButton.setText(null);
        openButton.setPreferredSize(new Dimension(34,30));
        toolBar.add(openButton);   

        openButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Clicking the menu's filePane item runs that item's own action, so the
                    // toolbar button and the menu entry behave the same way.
                    MenuBar.filePane.doClick();
                }});           

        return toolBar;
    }

    /**
     * The divider starts at 0, so the info pane is collapsed until a pane is shown; on Windows the
     * divider is twice its default width. The preference dialog is built here, so setPrefsVisible
     * depends on this call.
     */
    JComponent createMainPane(JComponent component) {
	// put the info pane on the left side
	leftSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, infoPane, photomesaPane);
	leftSplitPane.setMinimumSize(new Dimension(100, 100));
	leftSplitPane.setDividerLocation(0);
	if (System.getProperty("os.name").indexOf(("Windows")) != -1) {
	    leftSplitPane.setDividerSize(2 * leftSplitPane.getDividerSize());
	}
	preferenceDialog = new PreferenceDialog(this);
	return leftSplitPane;
    }

    ZCanvas getCanvas() {
	return canvas;
    }
    
    ZCamera getCamera() {
	return getZalteVan().getCamera();
    }

    ZalteVan_2 getZalteVan() {
	return zaltevan;
    }

    /**
     * Needs data already loaded, since it is used without a null check. State changes only when
     * the type differs, but the filter is cleared, the data regrouped, the view cleared and laid
     * out again, and the title refreshed on every call.
     */
    void setGroupType(int groupType) {
	if (groupType != state.getGroupType()) {
	    state.setGroupType(groupType);
	}
	data.setFilter(null);
	data.reGroup(groupType);

	getZalteVan().clear();
	getZalteVan().layout(data);
	updateTitle();
    }
    
    /**
     * The horizontal bar is never shown either way; only the vertical policy switches between
     * always and never.
     */
    void setScrollBarVisible(boolean visible) {

        if (visible) {
            photomesaPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    photomesaPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        } else {
            photomesaPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    photomesaPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }
    
    }

    void setPrefsVisible(boolean visible) {
	if (visible) {
	    preferenceDialog.show();
	} else {
	    preferenceDialog.hide();
	}
    }

    /**
     * Showing a pane lets the split pane return to preferred sizes so the info pane opens; hiding
     * sets the divider to 0 and returns focus to the canvas. The search and favorite variants
     * below follow the same pattern.
     */
    void setFilePaneVisible(boolean visible) {
	if (visible) {
	    infoPane.showFilePane();
	    leftSplitPane.resetToPreferredSizes();
	} else {
	    leftSplitPane.setDividerLocation(0);
	    getZalteVan().getCanvas().requestFocus();
	}
    }

    void setSearchPaneVisible(boolean visible) {
	if (visible) {
	    leftSplitPane.resetToPreferredSizes();
	    infoPane.showSearchPane();
	} else {
	    leftSplitPane.setDividerLocation(0);
	    getZalteVan().getCanvas().requestFocus();
	}
    }

    void setFavoritePaneVisible(boolean visible) {
	if (visible) {
	    leftSplitPane.resetToPreferredSizes();
	    infoPane.showFavoritePane();
	} else {
	    leftSplitPane.setDividerLocation(0);
	    getZalteVan().getCanvas().requestFocus();
	}
    }

	
    void setShowSpeed(boolean visible) {
    	// do nothing
    }
    
    /**
     * Renames each region that has a directory, then lets the view redraw the labels; regions with
     * no directory keep their current names.
     */
    void updateLabels() {
	// Adjust names
	for (int i = 0; i < zaltevan.getRegions().size(); i++) {
	    Region r = (Region)zaltevan.getRegions().elementAt(i);
	    File directory = r.getDirectory();
            if (directory != null) {
                if (state.twoLevelNames) {
                    String s = directory.getAbsolutePath();
                    // For /home/u/pics/2003 the inner substring is /home/u/pics, whose last
                    // separator comes before pics, so the name becomes pics/2003; for /pics that
                    // substring is empty, pos is -1 and the plain name pics is used.
                    int pos = s.substring(0, s.lastIndexOf(File.separatorChar)).lastIndexOf(File.separatorChar);
                    if (pos >= 0) {
                        String name = s.substring(pos + 1, s.length());
                        r.setName(name);
                    } else {
                        r.setName(directory.getName());
                    }
                } else {
                    r.setName(directory.getName());
                }
            }
	}
	zaltevan.updateLabels();
    }

  private boolean confirmDelete(String name) {
    JCheckBox checkBox = new JCheckBox("Show confirmation when deleting");
    checkBox.setSelected(state.getAskingBeforeDelete());
    // Toggling the box updates the Preferences checkbox and State at once, even when the user then
    // answers No.
    checkBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            JCheckBox checkBox = (JCheckBox) e.getSource();
            Preferences.askingBeforeDelete.setSelected(checkBox.isSelected());
            state.setAskingBeforeDelete(checkBox.isSelected());
        }
    });
    Object[] message = new Object[]{
        "Are you sure delete " + name +" ?",
        checkBox
    };
    JOptionPane optionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, null, null);
    JDialog deleteConfirmationDialog = optionPane.createDialog(null, "Delete Image");
    // The dialog is modal, so show blocks until it closes; focus goes back to the canvas
    // afterwards.
    deleteConfirmationDialog.show();
    SwingUtilities.invokeLater(new Runnable() { public void run() { canvas.requestFocus(); }});

    Object selectedValue = optionPane.getValue();
    // Only the Yes button yields true; No or closing the dialog returns false.
    if (selectedValue instanceof Integer && ((Integer)selectedValue).intValue() == JOptionPane.YES_OPTION) {
        return true;
    } else {
        return false;
    }
  }

  /**
   * Does nothing for a null or empty selection. With confirmation on, three items whose first is
   * a.jpg give the prompt text "3 images [a.jpg ...]".
   */
  void deleteSelectedImages() {
    Vector itemsToDelete = zaltevan.getSelectedImageItems();
    if (itemsToDelete == null || itemsToDelete.size() == 0) {
        return;
    }
    if (state.getAskingBeforeDelete()) {
        Object firstItem = itemsToDelete.elementAt(0);
        String msg = "";
        if (itemsToDelete.size() == 1) {
            msg = firstItem.toString();
        } else {
            msg = "" + itemsToDelete.size() + " images [" + firstItem.toString() + " ...]";
        }
        if (!confirmDelete(msg)) {
            return;
        }
    }
    zaltevan.deleteSelectedImages();
  }

  void deleteImage(Object item) {
    if (item == null) {
        return;
    }
    if (state.getAskingBeforeDelete()) {
        if (!confirmDelete(item.toString())) {
            return;
        }
    }
    // The item must be an ImageItem, since it is cast here; null was already ignored above.
    zaltevan.deleteImageItem((ImageItem) item);
  }

  void renameSelectedImages() {
    zaltevan.renameSelectedImageItems();
  }

  void renameImageItem(Object item) {
    zaltevan.renameImageItem((ImageItem) item);
  }

  /**
   * Takes the loading lock first, and every early return below releases it, so a cancelled prompt
   * or a failed step leaves new loads possible.
   */
  void newGroup() {
	// test to see if the data is currently loading
	if (!getLock()) {
            String[] msg = new String[] {"Please try again after cancelling the current loading"};
            JOptionPane.showMessageDialog(getCanvas(), msg,
                "PhotoMesa Information", JOptionPane.ERROR_MESSAGE);
            return;
        }

	if (getZalteVan().getPhotoMesaData() == null) {
	    // nothing loaded yet: prompt for the base location
	    JTextField fileNameField = new JTextField();
	    // The field is prefilled with the path part of the thumbnail base URL.
	    fileNameField.setText(ZalteVan_2.THUMB_BASE_URL.getFile());

	    // Compose optionPane
	    Object[] message = new Object[2];
	    message[0] = "Please input the base location of image groups.";
	    message[1] = fileNameField;
	    JOptionPane optionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, null, null);
	    JDialog createGroupDialog = optionPane.createDialog(null, "Base Location");
	    createGroupDialog.show();

	    String fileName = null;
	    Object selectedValue = optionPane.getValue();
	    if (selectedValue instanceof Integer && ((Integer)selectedValue).intValue() == JOptionPane.YES_OPTION) {
		fileName = fileNameField.getText();
	    }
	    if (fileName == null || fileName.length() == 0) {
		releaseLock();
		return;
	    }
	    // Accepts only paths ending in PhotoMesa, e.g. /home/u/PhotoMesa; /home/u/Photos gets a
	    // warning and the operation stops.
	    if (!fileName.endsWith("PhotoMesa")) {
		JOptionPane.showMessageDialog(frame, 
					      "Invalid image root. The base location should end with PhotoMesa", 
					      "Invalid image root", JOptionPane.WARNING_MESSAGE);
		releaseLock();
		return;
	    }
	    
	    File file = new File(fileName);
	    try {
		if (!file.exists()) {
		    file.mkdirs();
		}
	    } catch (Exception e) {
		releaseLock();
		return;
	    }
	    // With no data loaded yet, a data object is built over the base directory and recorded as
	    // the current directory before a region is added.
	    data = new PhotoMesaDataFromFile(file, getZalteVan());
	    state.setCurrentDirectory(file);
	}

	// A null region means nothing was created, so the operation stops after releasing the lock.
	Region r = data.addNewRegion();
	if (r == null) {
	    releaseLock();
	    return;
	}

	// The new directory is recorded so the shutdown hook can delete it if it is still empty at
	// exit.
	newGroups.add(r.getDirectory());
	getZalteVan().layout(data, false);
	getZalteVan().setInterrupted(false);
	infoPane.reset();
	releaseLock();

	// set the focus back to the canvas
	SwingUtilities.invokeLater(new Runnable() { public void run() { getCanvas().requestFocus(); }});

	// Runs after the lock is released, so the new region gets its name in the labels.
	updateLabels();
    }  

    void clear() {
	getZalteVan().clear();
    }

    void setStatusBarText(String s) {
        statusBar.setText(s);
    }
    
    /**
     * Sums image counts over all regions and picks singular or plural words; e.g. group type 1
     * with one region of 12 images gives "PhotoMesa - /p (1 directory, 12 images)". Types 2 to 4
     * use group or groups. It reads data's base directory, so data must be set.
     */
    void updateTitle() {
	String groupString = null;
	String unitString = null;

	int numGroups = zaltevan.getRegions().size();
	int numImages = 0;

	for (int i = 0; i < numGroups; i++) {
	    numImages += ((Region)zaltevan.getRegions().elementAt(i)).getNumImages();
	}
	
	switch(state.getGroupType()) {
	case 1:
	    // grouped by directory
	    if (numGroups == 1) {
		groupString = "directory";
	    } else { 
		groupString = "directories";
	    }
	    break;
	case 2:
	case 3:
	case 4:
	    if (numGroups == 1) {
		groupString = "group";
	    } else { 
		groupString = "groups";
	    }
	    break;
	}
	
	if (numImages == 1) {
	    unitString = "image";
	} else {
	    unitString = "images";
	}

	frame.setTitle("PhotoMesa - " + data.getBaseDir().getAbsolutePath() + " (" +
		       numGroups + " " + groupString + ", " + numImages + " " + unitString + ")");
    }

    // File Open Dialog
    void open() {
	// The chooser lists only directories, starting at and preselecting the last current directory.
	JFileChooser chooser = new JFileChooser(state.getCurrentDirectory());
	chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

	chooser.setDialogTitle("Open Image Directory");
	chooser.setSelectedFile(state.getCurrentDirectory());
	int returnVal = chooser.showOpenDialog(frame);
	if(returnVal == JFileChooser.APPROVE_OPTION) {
	    java.io.File file = chooser.getSelectedFile();
	    Vector v = new Vector();
	    File f = file;
	    // Builds the path from the root down, e.g. /home/u/pics gives [My Computer, /, /home,
	    // /home/u, /home/u/pics], so the info pane's tree can select the chosen directory before
	    // loading.
	    while (f != null) {
		v.insertElementAt(f, 0);
		f = f.getParentFile();
	    }
	    v.insertElementAt("My Computer", 0);
	    Object[] paths = v.toArray();
	    TreePath treePath = new TreePath(paths);
	    infoPane.setSelectionPath(treePath);
	    loadImages(chooser.getSelectedFile());
	} else {
	    return;
	}
    }

    /**
     * Synchronized test-and-set: the first caller gets true and sets loading, and any later caller
     * gets false until releaseLock is called.
     */
    private synchronized boolean getLock() {
	if (loading) {
	    return false;
	} else {
	    loading = true;
	    return true;
	}
    }

    private void releaseLock() {
	loading = false;
    }

    /**
     * Fails with a dialog when another load holds the lock. The current directory is stored before
     * loading so the messages below can name it, and the wait cursor stays on while the data is
     * read with the saved group and sort types.
     */
    void loadImages(File file) {
	setStatusBarText("  ");
	if (!getLock()) {
            // prompt cancel current loading
            String[] msg = new String[] {"Please try again after cancelling the current loading"};
            JOptionPane.showMessageDialog(getCanvas(), msg,
                "PhotoMesa Information", JOptionPane.ERROR_MESSAGE);
            return;
        }
	
        state.setCurrentDirectory(file);
	clear();    
	
	Cursor originalCursor = frame.getCursor();  // store original cursor
	frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));  // set to wait cursor
	data = new PhotoMesaDataFromFile(file, getZalteVan(), state.getGroupType(), state.getSortType(), openSubdirectories);

	if (data.getRegions().size() == 0) {
	    frame.setCursor(originalCursor);
		String text = "";
	    if (getZalteVan().isInterrupted()) {
		text = "User interrupts loading images in " + state.getCurrentDirectory();
	    } else {
		text = "No image in " + state.getCurrentDirectory();
	    }

            // Put the message somewhere in the view
		Font f = new Font(null, Font.PLAIN, 20);
	    ZText firstLine = new ZText(text, f);
	    ZText secondLine = new ZText("No Image Loaded", f);
	    secondLine.setTranslateY(25.0);
	    ZVisualLeaf messageLeaf = new ZVisualLeaf(firstLine);
	    messageLeaf.addVisualComponent(secondLine);
	    ZStickyGroup group = new ZStickyGroup(getZalteVan().getCamera(), messageLeaf);

	    getZalteVan().getLayer().addChild(group);
        getZalteVan().setInterrupted(false);

	    releaseLock();
        } else {
	    // The interrupted flag is reset before layout so only an interrupt during this layout is
	    // reported, and reset again afterwards so the next load starts clean.
	    getZalteVan().setInterrupted(false);
            getZalteVan().layout(data);
            if (getZalteVan().isInterrupted()) {
                // prompt cancel current loading
                String[] msg = new String[] {"User interrupts loading images in " + state.getCurrentDirectory(),
                    "No image loaded"};
                JOptionPane.showMessageDialog(getCanvas(), msg,
                    "PhotoMesa Information", JOptionPane.ERROR_MESSAGE);
                clear();
            }
            getZalteVan().setInterrupted(false);
	    infoPane.reset();

	    // Add to recent files
	    infoPane.addToFavoriteFolder(file);

	    updateTitle();
	    frame.setCursor(originalCursor);
	    getZalteVan().getCanvas().requestFocus();
	    releaseLock();
	}
	// Runs in both branches, after the lock has been released.
	updateLabels();
    }

    /**
     * The local frame shadows the field, so this.frame is read for the main window's bounds. With
     * main bounds (0, 0, 1024, 720) the 600x700 window is placed at x = 512 - 300 = 212 and y =
     * 360 - 350 = 10. Any exception is printed and no window is left visible.
     */
    void about() {
	try {
	    Rectangle bounds = this.frame.getBounds();
	    JFrame frame = new JFrame();
	    frame.setTitle("About PhotoMesa");
	    
	    frame.setIconImage(ZalteVan_2.getPhotomesaIconImage());

            // Set size and location depending on size of parent frame
            int width = 600;
            int height = 700;
            frame.setBounds(bounds.x+bounds.width/2-width/2, bounds.y+bounds.height/2-height/2, width, height);

            URL location = getClass().getClassLoader().getResource("resources/about.html");

	    JEditorPane pane = new JEditorPane(location);
	    pane.setEditable(false);
            
            class Hyperactive implements HyperlinkListener {
                public void hyperlinkUpdate(HyperlinkEvent e) {
                    // Only activated links are followed; hover events are ignored, and a failure
                    // to open the browser is printed, not shown.
                    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        try {
                            BrowserLauncher.openURL(e.getURL().toString());
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
            pane.addHyperlinkListener(new Hyperactive());

            JLabel caption = new JLabel("About PhotoMesa 2.01");
            caption.setFont(new Font("Arial", Font.BOLD, 18));

            Image image = ZalteVan_2.getPhotomesaIconImage();

            ImageIcon icon = new ImageIcon(image);    
            JLabel iconLabel = new JLabel(icon);

            URL logoLocation = getClass().getClassLoader().getResource("resources/windsor-logo-small.gif");
            java.awt.Image logoImage = Toolkit.getDefaultToolkit().createImage(logoLocation);
            ImageIcon logo = new ImageIcon(logoImage);    
            JLabel logoLabel = new JLabel(logo);

            Box captionBox = Box.createHorizontalBox();
            captionBox.setBackground(Color.white);
            captionBox.add(Box.createHorizontalStrut(10));
            captionBox.add(iconLabel);
            captionBox.add(Box.createHorizontalGlue());
            captionBox.add(caption);
            captionBox.add(Box.createHorizontalGlue());
            captionBox.add(logoLabel);
            captionBox.add(Box.createHorizontalStrut(5));

            Box licensedBox = Box.createVerticalBox();
            licensedBox.add(Box.createVerticalStrut(5));
            licensedBox.add(captionBox);

            Box captionBox2 = Box.createHorizontalBox();
            JLabel licensedLabel = new JLabel();
            licensedLabel.setFont(new Font("Arial", Font.BOLD, 14));
            String licensedTitle;
            // A trial shows days left, e.g. 5 gives "Trial Version: 5 days left" and 1 gives "1
            // day left"; a licensed copy with an empty registered name shows "Licensed Version".
            if (license.isTrial()) {
                licensedTitle = "Trial Version: " + license.trialDaysLeft();
                if (license.trialDaysLeft() > 1) {
                    licensedTitle += " days ";
                } else {
                    licensedTitle += " day ";
                }
                licensedTitle += "left";
            } else if (license.getRegisteredName().equals("")) {
                licensedTitle = "Licensed Version";
            } else {
                licensedTitle = "Registered to: " + license.getRegisteredName();
            }
            licensedLabel.setText(licensedTitle);
            captionBox2.add(Box.createHorizontalStrut(10));
            captionBox2.add(licensedLabel);
            captionBox2.add(Box.createHorizontalGlue());


            licensedBox.add(Box.createVerticalStrut(10));
            licensedBox.add(captionBox2);

            Box aboutPane = Box.createVerticalBox();
            aboutPane.add(licensedBox);

            JScrollPane sp = new JScrollPane(pane);
            // The large preferred height lets the scroll pane take the space left under the
            // caption boxes in the vertical box.
            sp.setPreferredSize(new Dimension(200, 1000));

            aboutPane.add(sp);
	    frame.getContentPane().add(aboutPane, BorderLayout.CENTER);
	    
	    frame.setVisible(true);
	} catch (Exception e) {
	    System.out.println("Can't load about file");
	    e.printStackTrace();
	}
    }
  
    /**
     * Centered horizontally on the main window and aligned to its top edge, 600 wide and 700 tall;
     * a missing or unreadable help file is printed, not shown.
     */
    void help() {
	try {
	    Rectangle bounds = this.frame.getBounds();
	    JFrame frame = new JFrame();
	    frame.setTitle("PhotoMesa Help");

	    frame.setIconImage(ZalteVan_2.getPhotomesaIconImage());

            int width = 600;
            frame.setBounds(bounds.x+bounds.width/2-width/2, bounds.y, width, 700);

            URL location = getClass().getClassLoader().getResource("resources/help.html");
	    JEditorPane pane = new JEditorPane(location);
	    pane.setEditable(false);
	    
	    frame.getContentPane().setLayout(new BorderLayout());
	    frame.getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
	    
	    frame.setVisible(true);
	} catch (Exception e) {
	    System.out.println("Can't load help file");
	    e.printStackTrace();
	}
    }

    public void register() {
	// Only when the license dialog reports success is the register entry taken out of the help
	// menu.
	if (license != null && license.trialDialog(false, null, false)) {
	    menuBar.help.remove(menuBar.registerItem);
	    frame.repaint();
	}
    }

    /**
     * The full-screen window gets a second canvas sharing the same root and main layer. zaltevan
     * is pointed at the new canvas and camera, and Escape swaps the originals back.
     */
    public void fullScreen() {

	if (zaltevan == null) {
	    return;
	}

	JWindow window = new JWindow(frame); 
	
	// create a canvas and a camera, hook them all up
	final ZCanvas fullScreenCanvas = new ZCanvas(zaltevan.getCanvas().getRoot(), new ZLayerGroup());
	fullScreenCanvas.setNavEventHandlersActive(false);
	
	final ZCanvas originalCanvas = zaltevan.getCanvas();
	ZCamera originalCamera = zaltevan.getCamera();
	ZCamera fullScreenCamera = fullScreenCanvas.getCamera();
		
	// The new camera is given the main layer and loses its own default layer, so it shows only the
	// shared content; setLayer then makes the new canvas refer to that layer.
	fullScreenCanvas.getCamera().addLayer(zaltevan.getCanvas().getLayer());
	fullScreenCamera.removeLayer(fullScreenCanvas.getLayer());
		
	fullScreenCanvas.setLayer(zaltevan.getCanvas().getLayer());
		
	// From here the view draws through the full-screen canvas and camera until Escape puts the
	// originals back.
	zaltevan.setCanvas(fullScreenCanvas);
	zaltevan.setCamera(fullScreenCamera);

	// Attaches the view's event handlers to the new canvas so pan, zoom and selection work in full
	// screen.
	ZalteVan_2.addNewEventHandler(zaltevan, fullScreenCanvas);
	
	Dimension screenSize = window.getToolkit().getScreenSize();
	window.setLocation(0, 0);
	window.setSize(screenSize);
	
	window.setBackground(null);
	window.getContentPane().add(fullScreenCanvas);
	window.setVisible(true);
    
	// Zooms the view out on the full-screen camera once the window is visible.
	zaltevan.zoomOut(0, true);
	
	SwingUtilities.invokeLater(new Runnable() { public void run() { fullScreenCanvas.requestFocus(); }});
	
	// Escape restores the original canvas and camera and closes the window
	fullScreenCanvas.addKeyListener(new KeyAdapter() {
    	public void keyPressed(KeyEvent e) {
    		// Keys other than Escape, and an Escape that another handler already consumed, leave
    		// full screen untouched.
    		if (e.getKeyCode() != KeyEvent.VK_ESCAPE) {
    			return;
    		}
			if (e.isConsumed()) {
			return;
		    }

			// After setLayer the canvas's layer is the shared main layer, so this detaches it from
			// the full-screen camera before the original canvas and camera are restored.
			fullScreenCanvas.getCamera().removeLayer(fullScreenCanvas.getLayer());
			zaltevan.setCanvas(originalCanvas);
			zaltevan.setCamera(originalCamera);

			window.dispose();
			
			SwingUtilities.invokeLater(new Runnable() { public void run() { zaltevan.getCanvas().requestFocus(); }});
			
    	}
    });
		
    }
    
    /**
     * Formats the pattern with its arguments before printing, e.g. "{0} of {1}" with [3, 10]
     * prints "3 of 10".
     */
    public void println(String msg, Object[] args) {
	System.out.println(MessageFormat.format(msg, args));
    }

    public static void main(String[] argv) {
	// Check to see that we have the right version of java
	// If not, give warning message, then quit.  For MacOS X,
	// check to see if we have the appropriate version of the OS.
	if (!JAVA1_4ABOVE) {
	    String msg = "";
	    msg += "Thank you for using PhotoMesa.\n";
	    msg += "However, PhotoMesa requires Java version 1.4 or later.\n";
	    if (ZalteVanImpl.isRunningOnMac()) {
		msg += "PhotoMesa also requires Mac OS X v10.2.3 or later.\n";
		msg += "You must install Java using the Software Update feature.\n";
		msg += "found in System Preferences from the Apple menu.\n";
	    } else {
		msg += "Either download and install the current version of \n";
		msg += "Java yourself from http://java.sun.com\n";
		msg += "Or, download a version of PhotoMesa that includes Java.\n";
	    }
	    msg += "\n";
	    msg += "To purchase, visit www.imagebrowser.example";
	    JOptionPane.showMessageDialog(null, msg, "PhotoMesa Version Information", JOptionPane.INFORMATION_MESSAGE);
	    System.exit(0);
	}

	// Enable hardware off-screen acceleration on Windows when requested
	if (State.getHardwareAcceleration() && JAVA1_4ABOVE &&
	    System.getProperty("os.name").indexOf("Windows") != -1) {
	    // These Java2D properties are set before any window is created, and only on Windows when
	    // State asks for hardware acceleration.
	    System.setProperty("sun.java2d.ddoffscreen", "true");
	    System.setProperty("sun.java2d.ddscale", "true");
	}

        try {
            // Uses the platform's look and feel; if that fails, the default stays and startup goes
            // on.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {}

	final License license = new License();
	license.readLicense();
	// When the license check fails, main returns without creating a window.
	if (license.checkLicense()) {
	    
	    splash = new PhotoMesaSplash();
	    
	    final PhotoMesa photomesa = new PhotoMesa(license);

	    splash.dispose();
	    splash = null;
	    
	    // A command-line directory takes priority over the last-used one; either load is queued on
	    // the event thread to run after the constructor has finished.
	    if (argv.length > 0) {
		final File file = new File(argv[0]);
		SwingUtilities.invokeLater(new Runnable() { public void run() {  photomesa.loadImages(file); }});
	    } else if (photomesa.state.getShowingLastDirectoryWhenStarting() &&
		       photomesa.state.getCurrentDirectory() != null) {
		SwingUtilities.invokeLater(new Runnable() { public void run() {  photomesa.loadImages(photomesa.state.getCurrentDirectory()); }});
	    }
	} 
    }

  /**
   * Returns the file system roots, e.g. a single / on Unix-like systems or one entry per drive on
   * Windows.
   */
  static File[] getRoots() {
    return File.listRoots();
  }
  
}
