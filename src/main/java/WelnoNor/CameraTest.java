/*
 * Builds a Swing window showing a Jazz canvas in which a bordered 400x400 camera sits as a node
 * inside the canvas's own scene, and the photo view is drawn through that inner camera.
 * makeContentPane builds the scene graph, creates the view bound to the canvas and that camera,
 * and assembles File and Debug menus whose listeners call into the view or flip ZDebug flags.
 * loadImage fills a new data object with two regions of images and hands it to the view after
 * clearing it. main must call makeContentPane before touching the view, because the field holding
 * it is only assigned there.
 */
package WelnoNor;

import ZalteVan.PhotoMesaData;
import ZalteVan.ZalteVanImpl.Preview;
import ZalteVan.ZalteVanImpl.Region;
import ZalteVan.ZalteVan_2;

import edu.umd.cs.jazz.ZCamera;
import edu.umd.cs.jazz.ZLayerGroup;
import edu.umd.cs.jazz.ZVisualGroup;
import edu.umd.cs.jazz.ZVisualLeaf;
import edu.umd.cs.jazz.component.ZRectangle;
import edu.umd.cs.jazz.util.ZCanvas;
import edu.umd.cs.jazz.util.ZDebug;
import edu.umd.cs.jazz.util.ZSceneGraphTreeView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Demo that shows a PhotoMesa view inside a camera that does not
 * fill the whole canvas.
 */
public class CameraTest extends JFrame {
  
  /**
   * Assigned only in makeContentPane; every menu listener and main dereference it, so they rely on
   * makeContentPane having run first.
   */
  ZalteVan_2 photomesa;
  PhotoMesaData data;
  /**
   * Kept as a field so the scene graph tree listener can open a viewer on the same canvas.
   */
  ZCanvas canvas;

  public CameraTest() { }
  /**
   * Sets this frame's content pane to the demo panel.
   */
  public void init() {
    
    //Create window
    setContentPane(makeContentPane());
  }

  public Container makeContentPane() {

    //Create the canvas and a camera
    canvas = new ZCanvas();
    // Switches off the canvas's built-in navigation handlers; input for the view comes from the
    // handlers enabled through photomesa.setEventHandlersActive(true) below.
    canvas.setNavEventHandlersActive(false);
    ZCamera camera = new ZCamera();
    // The camera's bounds match the 400x400 blue rectangle, so the frame outlines the camera's
    // viewport exactly.
    camera.setBounds(0, 0, 400, 400);
    
    //Create a visual leaf for the camera
    ZVisualLeaf leaf = new ZVisualLeaf(camera);
    //Create a visual group to wrap the leaf; this is needed
    //to be able to attach a component to the camera
    ZVisualGroup group = new ZVisualGroup(leaf);
    //Create a rectangle component for the camera
    ZRectangle rectangle = new ZRectangle(0, 0, 400, 400);
    rectangle.setPenPaint(Color.blue);
    // A null fill leaves only the outline, so the camera's contents stay visible inside the
    // border.
    rectangle.setFillPaint(null);
    rectangle.setPenWidth(5.0);
    //Attach the rectangle to the camera.
    group.setFrontVisualComponent(rectangle);

    //Wrap all these components in a layer group and add it to the stage
    ZLayerGroup layerGroup = new ZLayerGroup(group);
    // The inner camera becomes a child of the canvas layer, so it is itself rendered through the
    // canvas's main camera.
    canvas.getLayer().addChild(layerGroup);
    //Move the camera here.
    layerGroup.editor().getTransformGroup().setTranslation(100,100);
    //Create the photomesa view for the camera
    photomesa = new ZalteVan_2(canvas, camera);
    // The view starts with its own event handlers on, no progress display, no previews and no
    // thumbnail base.
    photomesa.setEventHandlersActive(true);
    photomesa.setShowProgress(false);
    photomesa.setPreviewType(Preview.PREVIEW_NO);
    photomesa.setThumbnailBase(null);

    //Put another rectangle on the canvas itself (for viewing
    //purposes later on)
    ZRectangle rectangle2 = new ZRectangle(-100, -100, 400, 400);
    // This square spans -100 to 300 on both axes in layer coordinates, while the camera's group is
    // translated to 100,100 and covers 100 to 500, so the two overlap only on the 100 to 300
    // square.
    rectangle2.setPenPaint(Color.yellow);
    rectangle2.setFillPaint(null);
    rectangle2.setPenWidth(20.0);
    //Create a visual leaf for the rectangle
    ZVisualLeaf leaf2 = new ZVisualLeaf(rectangle2);
    //Add the rectangle to the canvas' layer
    canvas.getLayer().addChild(leaf2);

    
    /*------------------------------------
     * File menu
     *------------------------------------*/
    final JMenuBar bar = new JMenuBar();

    JMenu menu = new JMenu("File");
    menu.setMnemonic('F');

    JMenuItem drawMenuItem = new JMenuItem("Draw");
    drawMenuItem.setMnemonic('D');
    // Ctrl+D runs loadImage on the Swing event thread.
    drawMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
    drawMenuItem.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
            //Draw image
            loadImage();
        }
    });
    menu.add(drawMenuItem);
    
    JMenuItem zoomOutMenuItem = new JMenuItem("Zoom out");
    zoomOutMenuItem.setMnemonic('O');
    zoomOutMenuItem.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
            //zoom out
            photomesa.zoomOutStep();
        }
    });
    menu.add(zoomOutMenuItem);
      
    menu.addSeparator();
      
    final JCheckBoxMenuItem previewCheckBoxMenuItem =
        new JCheckBoxMenuItem("Show Preview");
    previewCheckBoxMenuItem.setMnemonic('P');
    previewCheckBoxMenuItem.setSelected(false);
    previewCheckBoxMenuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // The checkbox has already toggled when the listener runs, so checked means immediate
            // previews and unchecked returns to PREVIEW_NO, the value set at startup.
            if(previewCheckBoxMenuItem.isSelected()) 
                photomesa.setPreviewType(Preview.PREVIEW_IMMEDIATE);
            else
                photomesa.setPreviewType(Preview.PREVIEW_NO);
        }
    });
    menu.add(previewCheckBoxMenuItem);

    menu.addSeparator();

    JMenuItem quitMenuItem = new JMenuItem("Quit");
    quitMenuItem.setMnemonic('Q');
    quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
    quitMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { System.exit(0); }
    });
    menu.add(quitMenuItem);
    bar.add(menu);

    /*------------------------------------
     * Debug menu
     *------------------------------------*/
    JMenu menu2 = new JMenu("Debug");
    menu2.setMnemonic('D');
    
    final JCheckBoxMenuItem debugBounds =
        new JCheckBoxMenuItem("Show Bounds");
    debugBounds.setMnemonic('B');
    debugBounds.setSelected(false);
    debugBounds.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            // Bounds are shown for the view's camera, which is the inner camera created above, not
            // the canvas's main camera.
            ZDebug.setShowBounds(debugBounds.isSelected(),photomesa.getCamera());
        }
    });
    menu2.add(debugBounds);
    
    
    final JCheckBoxMenuItem showDebugRegionManagement =
        new JCheckBoxMenuItem("Show Region Mgmt");
    showDebugRegionManagement.setMnemonic('S');
    showDebugRegionManagement.setSelected(false);
    showDebugRegionManagement.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Inverts the shared static flag on every click without reading this checkbox's own state.
        ZDebug.debugRegionMgmt = ! ZDebug.debugRegionMgmt ;
        }
    });
    menu2.add(showDebugRegionManagement);
    
    menu2.addSeparator();
    
    JMenuItem testMenuItem = new JMenuItem("Test");
    testMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            // Prints whether the view reports being at its top view.
            System.out.println("topview?="+photomesa.isTopView());
            }
        });
        menu2.add(testMenuItem);
        
    JMenuItem showScenegraphMenuItem = new JMenuItem("Show Scenegraph Tree");
    showScenegraphMenuItem.setMnemonic('S');
    showScenegraphMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            // Each click opens a separate tree window on the canvas.
            ZSceneGraphTreeView tree_view = new ZSceneGraphTreeView(canvas);
            tree_view.pack();
            tree_view.show();
            }
        });
    menu2.add(showScenegraphMenuItem);

    final JCheckBoxMenuItem showRegionManagement =
        new JCheckBoxMenuItem("Show Region Management");
    showRegionManagement.setMnemonic('R');
    showRegionManagement.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
            // Copies this checkbox's state into the same static flag that the Show Region Mgmt
            // item inverts.
            ZDebug.debugRegionMgmt = showRegionManagement.getState() ;
        }
    });
    menu2.add(showRegionManagement);

    bar.add(menu2);

    final JPanel panel = new JPanel();
    // BorderLayout gives the canvas all the space not taken by the menu bar at the top.
    panel.setLayout(new BorderLayout());
    panel.add(canvas, BorderLayout.CENTER);
    panel.add(bar, BorderLayout.NORTH);

    return panel;
  }

  public void loadImage(){
        // Each call builds new data bound to the view; the view is cleared before this data is
        // laid out, so a repeated Draw replaces the earlier layout.
        SimplePhotoMesaData local_data = new SimplePhotoMesaData(photomesa);

    try{
      //region 추가
      Region region1 = local_data.createRegion("Frog");
      
      File file = new File("c:\\testimage\\1.jpg");
      // The same URL goes into region Frog four times, giving it four entries for one image;
      // region Fish gets four different files, including this one again.
      local_data.addImage(region1, file.toURL());
      local_data.addImage(region1, file.toURL());
      local_data.addImage(region1, file.toURL());
      local_data.addImage(region1, file.toURL());
      
      
      //region 추가
      Region region2 = local_data.createRegion("Fish");
      local_data.addImage(region2, new File("c:\\testimage\\1.jpg").toURL());
      local_data.addImage(region2, new File("c:\\testimage\\2.jpg").toURL());
      local_data.addImage(region2, new File("c:\\testimage\\3.jpg").toURL());
      local_data.addImage(region2, new File("c:\\testimage\\4.jpg").toURL());
      
      //like set data
      photomesa.clear(true);
      // Clearing comes before layout so the new regions are not mixed with any earlier ones.
      photomesa.layout(local_data);
    }catch(Exception err){
      // Any exception from building URLs, adding images, clearing or layout ends here with the
      // same message and is not rethrown.
      System.out.println("Error: Invalid URL");
    }
  }
  

  //Start application
  public static void main(String[] args) {
    // main uses its own JFrame and installs the demo's panel in it, so init is not called and the
    // CameraTest frame is never shown.
    JFrame frame = new JFrame("Internal Camera Demo");
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });
    
    CameraTest demo = new CameraTest();
        frame.setContentPane(demo.makeContentPane());
    frame.pack();
    // setBounds after pack replaces the packed size with a 500x500 window at 100,100.
    frame.setBounds(100, 100, 500, 500);
    
    // Labels and the listener are set here only after makeContentPane has created the view.
    demo.photomesa.setShowLabels(true);
    demo.photomesa.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // 1: selection event, 3: open event
                if(e.getID() == ZalteVan_2.ACTION_IMAGE_SELECTED){
                    System.out.println("Selected: " + e.getActionCommand());
                }
                else if(e.getID() == ZalteVan_2.ACTION_IMAGE_ON_FOCUS){
                    
                } 
                }
        });
    // The window is shown last, after the content, size and view listener are all in place.
    frame.setVisible(true);
  }

}
