package ZalteVan.ZalteVanImpl;

import ZalteVan.PhotoMesaData;
import ZalteVan.ThumbnailManager;

import edu.umd.cs.jazz.ZCamera;
import edu.umd.cs.jazz.ZDrawingSurface;
import edu.umd.cs.jazz.ZGroup;
import edu.umd.cs.jazz.ZLayerGroup;
import edu.umd.cs.jazz.ZVisualLeaf;
import edu.umd.cs.jazz.component.ZShape;
import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZBoundsFindFilter;
import edu.umd.cs.jazz.util.ZCanvas;
import edu.umd.cs.jazz.util.ZRenderContext;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuComponent;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;

public class ZalteVanImpl extends ZGroup {
    
    //constants 
    public static final Color IMAGE_BORDER_COLOR = new Color(128, 128, 128);

    // border width for images inside region.. by default, use no border
    public static final int IMAGE_BORDER_WIDTH = 0;

    // border width for selected images. 
    public static final int SELECTION_BORDER_WIDTH = 4;

    // the color for selected images. 
    public static final Color SELECTION_COLOR = Color.blue;

    // the border width for regions.
    public static final double REGION_BORDER_WIDTH = 2.0;

    // the border color for regions. 
    public static final Color REGION_BORDER_COLOR = new Color(128, 128, 128);
    
    /**
     ** Layout types
     **/
    public static final int LAYOUT_BY_QUANTUM_TREEMAP           = 0x01;
    public static final int LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP  = 0x02;
    public static final int LAYOUT_BY_RECTANGULAR_BUBBLEMAP     = 0x03;
    public static final int LAYOUT_BY_COLUMN                    = 0x04;
    public static final int LAYOUT_PICTURE			= 0x05;

    // action types
    public static final int ACTION_IMAGE_SELECTED               = 0x01;
    public static final int ACTION_IMAGE_UNSELECTED             = 0x02;
    public static final int ACTION_IMAGE_ON_FOCUS               = 0x03;
    public static final int ACTION_MESSAGE                      = 0x04;
    public static final int ACTION_EDIT                         = 0x05;


    // below this on-screen magnification a region shows its representative image
    static final double REP_IMAGE_CUTOFF = 2.0;

    // the thumb nail sizes 
    public static int[] THUMB_WIDTHS = {20, 50, 100, 200};

    // the global directory where images can be cached. 
    public static final String THUMBS_DIRECTORY_GLOBAL = "photomesa-thumbs";

    // the local directory for photomesa
    public static final String THUMBS_DIRECTORY_LOCAL = "thumbs";
    
    public static final String APPLICATION_BASE_NAME = "PhotoMesa";
    
    public static final String COLOR_FILENAME = "photomesa-group-color";


    // default thumbnail base path URL (on UNIX).
    public static URL THUMB_BASE_URL = null;
    
    static {
	try {
	    // The base is a file URL under user.home. If building it throws, THUMB_BASE_URL stays
	    // null.
	    THUMB_BASE_URL = new URL("file://" + 
				     System.getProperties().getProperty("user.home") + "/" + 
				     ZalteVanImpl.APPLICATION_BASE_NAME);
	} catch (Exception e) {}
    }

    // Files with names in this list are skipped over when creating 
    // data.
    public static final String CONTROL_FILE_NAMES = "photomesa-thumbs .xvpics thumbs";

    // timing values in milliseconds.
    static final int ANIMATION_TIME = 750;
    static final int MAX_ANIMATION_TIME = 2000;
    static final int DRAWING_DELAY = 1000;
    static final int CURSOR_FADE_DELAY = 5000;

    public static final Color[] REGION_COLORS = {new Color(255, 255, 255), // white
						 new Color(220, 255, 255), // very light blue
						 new Color(255, 220, 255), // very light pink
						 new Color(255, 255, 190), // pale, pale yellow
						 new Color(220, 220, 255), // very light purple
						 new Color(220, 255, 190), // pale lime
						 new Color(255, 220, 190), // pale brown 
    };
      
    static boolean JAVA1_4ABOVE = false;
    static boolean WINDOWS = false;
    
    static {
	String javaVersion = System.getProperty("java.version");
	StringTokenizer tokens = new StringTokenizer(javaVersion, ".");
    
    String s1 = tokens.nextToken();
	String s2 = tokens.hasMoreTokens() ? tokens.nextToken() : "";
	
	if (s1.equals("1") && (s2.equals("1") || s2.equals("2") || s2.equals("3"))) {
	    JAVA1_4ABOVE = false;
	}
	else JAVA1_4ABOVE = true;
	
	try {
	    String osName = System.getProperty("os.name");
	    if (osName.indexOf("Windows") != -1) {
		WINDOWS = true;
	    } else {
		WINDOWS = false;
	    }
	} catch (Exception e) {}
    }

    // maximum magnification.
    public static final double MAX_MAG = 8000.0;
    
    static final int EMPTY_GROUP_SIZE = 4; 

    // default appearance options.
    public static final double GROUP_PADDING = 0.60;
    double groupPadding = GROUP_PADDING;
    public static final int IMAGE_PADDING = 2;
    int imagePadding = IMAGE_PADDING;

    public static final double THUMB_ASPECT_RATIO = 1.50;
    double aspectRatio = THUMB_ASPECT_RATIO;

    public static final int FEATHER_DEPTH = 5;
    int featherDepth = FEATHER_DEPTH;

    // the speed for layout animation. 
    public static final double ANIMATION_SPEED = 1.0;
    double animationSpeed = ANIMATION_SPEED;

    // if this variable is >0, use it instead of the animationSpeed
    public static final int CONSTANT_ANIMATION_SPEED = -1;
    int constantAnimationSpeed = CONSTANT_ANIMATION_SPEED;

    // border width of the thumbnails.
    int thumbPenWidth = IMAGE_BORDER_WIDTH;

    public static final boolean RESIZING_ENABLED = false;
    boolean resizingEnabled = RESIZING_ENABLED;
    public static final int RESIZING_SIZE = 600;
    int resizingSize = RESIZING_SIZE;
    
    public static final float JPEG_ENCODE_QUALITY = 0.7f;
    float jpegEncodeQuality = JPEG_ENCODE_QUALITY;

    public static final boolean SHOW_LABEL_ENABLED = true;
    boolean showLabel = SHOW_LABEL_ENABLED;

    public static final boolean REPRESENTATIVE_IMAGE_ENABLED = false;

    // if true, use the builtin thumbnail creator.
    public static final boolean USING_BUILTIN_THUMBNAIL_ENABLED = true;
    boolean usingBuiltInThumbnail = USING_BUILTIN_THUMBNAIL_ENABLED;

    // set the hardware acceleration control
    public static final boolean HARDWARE_ACCELERATION_ENABLED = false;
    boolean hardwareAcceleration = HARDWARE_ACCELERATION_ENABLED;

    public static final boolean RIGHT_BUTTON_ENABLED = false;
    boolean rightButtonEnabled = RIGHT_BUTTON_ENABLED;

    public static final boolean EDITING_CONTEXT_MENU_ENABLED = false;
    boolean editingContextMenuEnabled = EDITING_CONTEXT_MENU_ENABLED;

    // lets things be dropped on this canvas..
    public static final boolean ALLOW_DROP = true;
    boolean allowDrop = ALLOW_DROP;

    // should the cursor change during drag
    public static final boolean CURSOR_ENABLED = true;
    boolean cursorEnabled = CURSOR_ENABLED;

    // can the mouse wheel be used to zoom?
    public static final boolean BLOCK_MOUSE_WHEEL = false;
    boolean blockMouseWheel = BLOCK_MOUSE_WHEEL;

    // should the hires image be blocked?
    public static final boolean BLOCK_HIRES_IMAGE = false;
    boolean blockHiresImage = BLOCK_HIRES_IMAGE;

    // base url or file for the thumbnails. 
    Object thumbnailBase = THUMB_BASE_URL;

    // list of control file names. the files in this list are ignored
    // if they appear in the list of images.
    String controlFileNames = CONTROL_FILE_NAMES;

    public static final boolean SHOW_PROGRESS = true;
    boolean showProgress = SHOW_PROGRESS;

    public static final boolean LOAD_IMAGE_ONE_BY_ONE = true;
    boolean loadImageOneByOne = LOAD_IMAGE_ONE_BY_ONE;

    // default layout style. 
    int layoutType = LAYOUT_BY_QUANTUM_TREEMAP;
    int previewType = LAYOUT_BY_QUANTUM_TREEMAP;


    ZCanvas canvas;                     // the canvas being used. 
    ZCamera camera;                     // the camera being used. 
    
    Vector selection = new Vector();  // a list of selected images.
    private Vector cameraMags = new Vector(); // zoom stack.. 
    private Vector history = new Vector(); 
    private int historyIndex = 0;
    private ZLayerGroup imageLayer;              // layer holding the images. 
    private ZLayerGroup hiliteLayer;              // layer holding the hilite. 
    private ZLayerGroup topLayer;              // topmost layer. 
    private ZLayerGroup bottomLayer;              // bottommost layer. 
    Region currentRegion  = null;       // the region that is currently active. 
    Cursor prevCursor;

    Cursor handCursor;
    static Image iconImage;  

    Timer garbageCollecter;

    // support for drag-n-drop
    Hilite hilite;
    Preview preview;


    // selection of image items.
    Marquee marquee;

    RenameManager renameManager;  // supports renaming of images. 

    ImageTransferable currentTransferable;

    private boolean isAnimating = false;
    ImageItem hiresImageItem = null;
    Vector hiresImageItems = new Vector();

    // Models for lays out of images and regions.
    ZalteVanLayoutManager layoutManager;
    PhotoMesaData data;

    // manages events for this ZalteVanImpl 
    ZalteVanEventHandler eventHandler;

    // simple service that processes thumbnail update request. 
    ImageUpdateManager updateManager;

    // used to store action listeners. 
    private EventListenerList listenerList = new EventListenerList();

    // used to debug
    public static final boolean DEBUG = false;
    long fpsTime;
    int frames;

    // -------------- Zoom Stack 
    Stack magnificationStack = new Stack();

    // -------------- Control
    boolean interrupted = false;

    public static boolean isRunningOnMac() {
        return runningOnMac;
    }
    private static boolean runningOnMac = false;
    static {
        runningOnMac = System.getProperty("mrj.version") != null;
    }

    static Font font = new Font("Helvetica", Font.PLAIN, 16);

    /**
     ** Create a group.
     **/
    public ZalteVanImpl(ZCanvas canvas) {
	this.canvas = canvas;
	this.camera = canvas.getCamera();

        //Add layers in correct order so that images are
        //rendered on top of the selection box...
        bottomLayer = new ZLayerGroup();
        addChild(bottomLayer);

        imageLayer = new ZLayerGroup();
        addChild(imageLayer);


        hiliteLayer = new ZLayerGroup();
        addChild(hiliteLayer);
        hilite = new Hilite(this);


        topLayer = new ZLayerGroup();
	addChild(topLayer);

	preview = new Preview(this);
	marquee = new Marquee(this);

	// This group is attached to the canvas layer before init, which builds handlers that rely on
	// the scene.
	canvas.getLayer().addChild(this);

	init();
    }



    /**
     ** Create a group.
     **/
    public ZalteVanImpl(ZCanvas canvas, ZCamera camera) {
	this.canvas = canvas;
	this.camera = camera;

        //Add layers in correct order so that images are
        //rendered on top of the selection box...
        bottomLayer = new ZLayerGroup();
        addChild(bottomLayer);

        imageLayer = new ZLayerGroup();
        addChild(imageLayer);


        hiliteLayer = new ZLayerGroup();
        addChild(hiliteLayer);
        hilite = new Hilite(this);


        topLayer = new ZLayerGroup();
	addChild(topLayer);

	preview = new Preview(this);
	marquee = new Marquee(this);

	// The layer added to the root ignores repaint requests.
	ZLayerGroup groupCameraA = new ZLayerGroup(this);
	ZLayerGroup groupCameraB = new ZLayerGroup(groupCameraA) {
                public void repaint(ZBounds b) {
                }
            };
	canvas.getRoot().addChild(groupCameraB);
	camera.addLayer(groupCameraA);

	init();
    }




    // finish initializing stuff.
    private void init() {
	layoutManager = new ZalteVanLayoutManager(this);

	// support for drop and drag 
	new ImageDragSource(this);
	new ImageDropTarget(this);

	// The handler takes the camera's first parent, so the camera must already be attached to a
	// node before init runs.
	eventHandler = new ZalteVanEventHandler(this, 
						  canvas,
						  camera.getParents()[0]);

	
	updateManager = new ImageUpdateManager(this);

	renameManager = new RenameManager(this);

	java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
	iconImage = toolkit.createImage(getClass().getClassLoader().
					getResource("ZalteVan/resources/photomesa-logo.gif"));

	// Create and set a hand cursor.
	URL handCursorUrl = null;
	// Uses the small hand image when the platform's best cursor size for a 32x32 request is 16
	// pixels wide or less.
	if (toolkit.getBestCursorSize(32,32).width <= 16) {
	    handCursorUrl = getClass().getClassLoader().
		getResource("ZalteVan/resources/hand-small.gif");
	} 
	else {
	    handCursorUrl = getClass().getClassLoader().
		getResource("ZalteVan/resources/hand.gif");
	}
	
	Image cursorImage = new ImageIcon(handCursorUrl).getImage();
	// The hotspot (8, 8) is taken relative to the top-left of the cursor image.
	handCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, new Point(8, 8),"none");
    }


    /**
     ** Call this method to activate or disable the event handlers.
     **/
    public void setEventHandlersActive(boolean active) {
	if (active && !eventHandler.active) {
	    eventHandler.activateEventHandlers();
	} else if (!active && eventHandler.active) {
	    eventHandler.disableEventHandlers();
	}
    }

    public boolean isAnimating() {
	return isAnimating;
    }

    /**
     * Only switching on notifies the update manager; switching off just clears the flag.
     */
    public void setAnimating(boolean animating) {
	this.isAnimating = animating;
	if (isAnimating == true) {
	    updateManager.beginAnimation();
	}
    }

    /** 
     ** return the icon.
     **/
    public static Image getPhotomesaIconImage() {
	return iconImage;
    }


    /**
     ** Returns the canvas that this Pmgroup is associated with.
     **/
    public ZCanvas getCanvas() {
	return canvas;
    }    

    
    /**
     ** Sets the canvas that this Pmgroup is associated with.
     **/
    public void setCanvas(ZCanvas canvas) {
	this.canvas = canvas;
    }    

    /**
     ** Returns the canvas's camera that this Pmgroup is associated with.
     **/
    public ZCamera getCamera() {
	return camera;
    }
    

    /**
     ** Sets the camera for this pmgroup.
     **/
    public void setCamera(ZCamera camera) {
	this.camera = camera;
    }


    /**
     ** Returns the image layer of this Pmgroup.
     **/
    public ZLayerGroup getLayer() {
	return imageLayer;
    }

    public ZLayerGroup getHiliteLayer() {
	return hiliteLayer;
    }
    
    /**
     ** Returns the canvas's drawingSurface this Pmgroup is associated with.
     **/
    public ZDrawingSurface getDrawingSurface() {
	return canvas.getDrawingSurface();
    }
    

    /**
     ** Returns the event handler for this pmgoup.
     **/
    public ZalteVanEventHandler getEventHandler() {
	return eventHandler;
    }


    public Cursor getCursor() {
	return getCanvas().getCursor();
    }

    
    public void setCursor(Cursor cursor) {
	// Cursor changes through this method are ignored while cursorEnabled is false.
	if (cursorEnabled) {
	    getCanvas().setCursor(cursor);
	}
    }
    

    /**
     ** Returns the image item the event handler is currently on.
     **/
    public ImageItem getCurrentImageItem() {
	return eventHandler.currentImageItem;
    }


    /**
     ** Returns the width of the group (measured in virtual pixels).
     **/
    public double getWidth() {
	return getGlobalBounds().getWidth();
    }

    
    /**
     ** Returns the height of the group (measured in virtual pixels).
     **/
    public double getHeight() {
	return getGlobalBounds().getHeight();
    }


    /**
     ** Return the bounds of this group.
     **/
    public ZBounds getGlobalBounds() {
        return super.getGlobalBounds();
    }


    /**
     ** Returns a list of all regions in the group.
     **/
    public Vector getRegions() { 
	// With no data, a fresh empty Vector is returned, so callers can always iterate.
	if (data == null) {
	    return new Vector();
	} else {
	    return data.getRegions();
	}
    }


    /**
     ** Returns the data object (and all its contents).
     **/
    public PhotoMesaData getPhotoMesaData() { 
	return data;
    }
    

    /**
     ** Returns a region by index. 
     **/
    public Region getRegion(int index)   {
        Region region = null;
	try {
	    // An out-of-range index gives null instead of an exception.
	    region = (Region)getRegions().elementAt(index);
	} catch (Exception e) {
	    // do nothing
	}
        return region;
    }


    /**
     ** Set the padding between image groups.
     **/
    public void setGroupPadding(double padding) {
	setGroupPadding(padding, true);
    }


    /**
     ** Set the padding between image groups.
     **/
    public void setGroupPadding(double padding, boolean update) {
	// Setting the same value is a no-op. With update false the value is only stored, and takes
	// effect at the next relayout.
	if (groupPadding != padding) {
	    groupPadding = padding;
	    if (update && layoutManager != null) {
		relayout();
	    }
	}
    }


    public double getGroupPadding() {
	return groupPadding;
    }


    /**
     ** Set the padding between images (in pixels).
     **/
    public void setImagePadding(int padding) {
	setImagePadding(padding, true);
    }


    /**
     ** Set the padding between images (in pixels).
     **/
    public void setImagePadding(int padding, boolean update) {
	if (imagePadding != padding) {
	    imagePadding = padding;
	    if (update && layoutManager != null) {
		relayout();
	    }
	} 
    }


    /**
     ** Returns the image padding. 
     **/
    public int getImagePadding() {
	return imagePadding;
    }
    

    /**
     ** Sets the width of the image borders.
     **/
    public void setImageBorderWidth(int width) {
	setImageBorderWidth(width, true);
    }
    

    /**
     ** Sets the width of the image borders, update the borders
     ** as well. 
     **/
    public void setImageBorderWidth(int width, boolean update) {
	if (thumbPenWidth != width) {
	    thumbPenWidth = width;
	    if (update) {
                // The selection is dropped before every item in every region gets the new border
                // width.
                clearSelection();
                java.util.Iterator i = getRegions().iterator();
                while (i.hasNext()) {
                    Region r = (Region)i.next();
                    java.util.Iterator ii = r.getImageItems().iterator();
                    while (ii.hasNext()) {
                        ImageItem curItem = (ImageItem)ii.next();
                        curItem.setBorderWidth(getThumbPenWidth());
                    }
                }
	    }
	}
    }
    

    /**
     ** Returns the image border width (in virtual pixels.)
     **/
    public int getThumbPenWidth() {
	return thumbPenWidth;
    }
    

    /**
     ** Set the size of the region feather. 
     **/
    public void setFeatherDepth(int d) {
	setFeatherDepth(d, true);
    }
    

    /**
     ** Set the size of the region feather. 
     **/
    public void setFeatherDepth(int d, boolean update) {
	if (featherDepth != d) {
	    featherDepth = d;
	    if (getRegions().size() != 0) {
		if (update) {
		    Iterator i = getRegions().iterator();
		    while (i.hasNext()) {
			Region ri = (Region)i.next();
			ZShape br = ri.getBorder();
			// Only regions whose border is a FeatheredBorder are updated.
			if (br instanceof FeatheredBorder) {
			    ((FeatheredBorder)br).updateFeatherDepth();
			}
		    }
		}
	    }
	}
    }
    

    /**
     ** Returns the feather depth.
     **/
    public int getFeatherDepth() {
	return featherDepth;
    }


    /**
     ** Set the aspect ratio.
     **/
    public void setAspectRatio(double aspectRatio) {
	setAspectRatio(aspectRatio, true);
    }
    

    public void setAspectRatio(double aspectRatio, boolean update) {
	if (this.aspectRatio != aspectRatio) {
	    this.aspectRatio = aspectRatio;
	    if (update && layoutManager != null) {
		relayout();
	    }
	} 
    }
    

    /**
     ** Get the aspect ratio.
     **/
    public double getAspectRatio() {
	return aspectRatio;
    }
    
    
    public void setAnimationSpeed(double s) {
	animationSpeed = s;
    }
    
    
    /**
     ** Get the animation speed.
     **/
    public double getAnimationSpeed() {
	return animationSpeed;
    }


    /**
     ** Set the animation speed to the given constant drawing delay
     ** time in milleseconds.
     **/
    public void setConstantAnimationSpeed(int s) {
	constantAnimationSpeed = s;
    }


    /**
     ** Get the constant animation speed.
     **/
    public int getConstantAnimationSpeed() {
	return constantAnimationSpeed;
    }
    

    /**
     ** The highlight color is used to fill the selection group. 
     **/
    public void setHiliteColor(Color c) {
	hilite.setColor(c);
    }


    /**
     ** Return the hilite color.
     **/
    public Color getHiliteColor() {
	return hilite.color;
    }


    /**
     ** Set the layout type, and update the layout if requested.
     **/
    public void setLayoutType(int layoutType) {
	setLayoutType(layoutType, true);
    }


    /**
     ** Set the layout type, and update the layout if requested.
     **/
    public void setLayoutType(int layoutType, boolean update) {
	if (this.layoutType != layoutType) {
	    this.layoutType = layoutType;
	    if (update && layoutManager != null) {
		relayout();
	    }
	} 
    }

    /**
     ** Returns the current layout type.
     **/
    public int getLayoutType() {
	return layoutType;
    }
    
    
    /**
     ** Sets the type of layout to use for regions during a 
     ** preview. 
     **/
    public void setPreviewType(int previewType) {
	// A running preview is stopped before its layout type changes.
	preview.stop();
	this.previewType = previewType;
    }


    /**
     ** Returns the type of layout to use during a 
     ** preview.  
     **/
    public int getPreviewType() {
	return previewType;
	
    }
    

    /**
     ** Sets the visibilty of the all image labels, and updates the 
     ** labels as well.
     **/
    public void setShowLabels(boolean showLabel) {
	if (this.showLabel != showLabel) {
	    this.showLabel = showLabel;
	    updateLabels();
	} 
    }


    /**
     ** Get the show label flag.
     **/
    public boolean getShowLabels() {
        return showLabel;
    }
    

    /**
     ** If true, the component will allow items to be 
     ** dropped on it.
     **/
    public void setAllowDrop(boolean allowDrop) {
        this.allowDrop = allowDrop;
    }


    /**
     ** If true, the component will allow items to be 
     ** dropped on it.
     **/
    public boolean getAllowDrop() {
        return allowDrop;
    }

    
    /**
     ** If true, the cursor may be changed.
     **/
    public void setCursorEnabled(boolean cursorEnabled) {
        this.cursorEnabled = cursorEnabled;
    }


    /**
     ** Return true if the cursor is enabled, otherwise return false.
     **/
    public boolean getCursorEnabled() {
        return cursorEnabled;
    }
    

    /**
     ** If true, ignore mouse wheel events from the internal 
     ** canvas.
     **/
    public void setBlockMouseWheel(boolean blockMouseWheel) {
        this.blockMouseWheel = blockMouseWheel;
    }


    /**
     ** Return whether mouse wheel is blocked by the internal PhotoMesa 
     ** canvas. 
     **/
    public boolean getBlockMouseWheel() {
        return blockMouseWheel;
    }
    

    /**
     ** Sets the maximum (and default) size of images in pixels.
     ** If the image is bigger than this, it will be resized down
     ** to this size. 
     **/
    public void setResizingImageSize(int maxImageSize) {
        this.resizingSize = maxImageSize;
    }


    /**
     ** Get the maximum/default image size. 
     **/
    public int getResizingImageSize() {
        return resizingSize;
    }
    
    
    /**
     ** If true, resize images that are bigger than the resizingSize. 
     **/
    public void setResizingEnabled(boolean resizeOnLoad) {
        this.resizingEnabled = resizeOnLoad;
    }


    /**
     ** Return true if the resize is enabled. 
     **/
    public boolean getResizingEnabled() {
	return resizingEnabled;
    }
    

    /**
     ** set the jpeg encode quality which range from 0.0f..1
     **/
    public void setJPEGEncodeQuality(float quality) {
	this.jpegEncodeQuality = quality;
    }
    

    /**
     ** Get the jpeg encode quality which range from 0.0f ... 1.0f.
     **/
    public float getJPEGEncodeQuality() {
	return jpegEncodeQuality;
    }
    

    /**
     ** If true, use the builtin thumbnail creator.
     **/
    public void setUsingBuiltInThumbnail(boolean useBuiltInThumbnail) {
        this.usingBuiltInThumbnail = useBuiltInThumbnail;
    }


    /**
     ** Return true if the builtin thumbnail creator is used. 
     **/
    public boolean getUsingBuiltInThumbnail() {
	return usingBuiltInThumbnail;
    }


    /**
     ** Turn hardware acceleration on and off.  
     **/
    public void setHardwareAcceleration(boolean hardwareAcceleration) {
        this.hardwareAcceleration = hardwareAcceleration;
    }


    /**
     ** Return true if hardware acceleration is on, return false
     ** otherwise. 
     **/
    public boolean getHardwareAcceleration() {
	return hardwareAcceleration;
    }
    

    /**
     ** Sets the base url or file for the thumbnails.
     **/
    public void setThumbnailBase(Object thumbnailBase) {
        this.thumbnailBase = thumbnailBase;
    }


    /**
     ** Returns the base url or file for the thumbnails.
     **/
    public Object getThumbnailBase() {
        return thumbnailBase;
    }


    /**
     ** Set the string containing the control file names. 
     **/
    public void setControlFileNames(String controlFileNames) {
        this.controlFileNames = controlFileNames;
    }


    /**
     ** Get the string containing the control file names. 
     **/
    public String getControlFileNames() {
        return controlFileNames;
    }


    /**
     ** Toogle showing the progress dialog for images being loading.
     **/
    public void setShowProgress(boolean showProgress) {
	this.showProgress = showProgress;
    }


    /**
     ** Get the flag determine whether the progress should be displayed.
     **/
    public boolean getShowProgress() {
	return showProgress;
    }


    /**
     ** Toogle loading images one by one.
     **/
    public void setLoadImageOneByOne(boolean loadImageOneByOne) {
	this.loadImageOneByOne = loadImageOneByOne;
    }


    /**
     ** Get the flag determine whether images are loaded one by one.
     **/
    public boolean getLoadImageOneByOne() {
	return loadImageOneByOne;
    }


    public void setRightButtonEnabled(boolean rightButtonEnabled) {
	this.rightButtonEnabled = rightButtonEnabled;
    }


    public boolean getRightButtonEnabled() {
	return rightButtonEnabled;
    }


    public void setEditingContextMenuEnabled(boolean editingContextMenuEnabled) {
	this.editingContextMenuEnabled = editingContextMenuEnabled;
    }


    public boolean getEditingContextMenuEnabled() {
	return editingContextMenuEnabled;
    }


    public void setBlockHiresImage(boolean blockHiresImage) {
	this.blockHiresImage = blockHiresImage;
    }


    public boolean getBlockHiresImage() {
	return blockHiresImage;
    }


    // Returns the bottom layer.
    ZLayerGroup getBottomLayer() {
	return bottomLayer;
    }


    // Returns the top layer.
    ZLayerGroup getTopLayer() {
	return topLayer;
    }


    // the number of items in the selection list...
    int getSelectionSize() {
	return selection.size();
    }


    /**
     ** ActionListener Events
     ** Published whenever:
     ** 
     ** (1) An image is selected
     ** (2) An image is unselected
     ** (3) An image is on focus
     ** (4) A message is sent
     ** (5) An image is to be edited
     **/

    /**
     ** Retrieve the collection of selected imageitems.
     **/
    public Vector getSelectedImageItems() {
        // The copy shares its ImageItems with the selection; only the Vector itself is new.
        return (Vector) selection.clone();
    }

    
    /**
     ** Adds an ActionListener.
     **/
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }
    
	
    /**
     ** Removes an ActionListener.
     **/
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }
    
	
    /**
     ** Notifies all listeners that an imageItem has been selected.
     **/
    protected void fireSingleImageSelected(ImageItem imageItem) {
	if (imageItem == null) {
	    return;
	}

        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(
								 new ActionEvent(imageItem,
										 ACTION_IMAGE_SELECTED,
										 imageItem.toString()));
            }	       
        }
    }

    
    /**
     ** Notifies all listeners that an imageItem has been unselected.
     **/
    protected void fireSingleImageUnselected(ImageItem imageItem) {
	if (imageItem == null) {
	    return;
	}

        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(
								 new ActionEvent(imageItem,
										 ACTION_IMAGE_UNSELECTED,
										 imageItem.toString()));
            }
        }
    }

    /**
     ** Notifies all listeners that an imageItem is on focus
     **/
    protected void fireImageOnFocus(ImageItem imageItem) {
	fireImageOnFocus(imageItem, false);
    }

    /**
     ** Notifies all listeners that an imageItem is on focus
     **/
    protected void fireImageOnFocus(ImageItem imageItem, boolean checkHires) {
	if (imageItem == null) {
	    return;
	}

	// With checkHires set, focus is reported only for the current hires item.
	if (checkHires && (imageItem != hiresImageItem)) {
	    // return on these conditions and do no event processing.
	    return;
	}

        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(
								 new ActionEvent(imageItem,
										 ACTION_IMAGE_ON_FOCUS,
										 imageItem.toString()));
            }
        }
    }


    protected void fireMessage(ImageItem imageItem, String message) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(
								 new ActionEvent(imageItem,
										 ACTION_MESSAGE,
										 message));
            }
        }
    }


    protected void fireEdit(ImageItem imageItem) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(
								 new ActionEvent(imageItem,
										 ACTION_EDIT,
										 ""));
            }
        }
    }


    /** 
     ** Determines whether a given file is a supported image type.
     **/
    public static boolean isValidImage(File file) {
	boolean isImage = false;
	String filename = file.getName().toLowerCase();
	if (filename.endsWith(".jpg") || 
	    filename.endsWith(".jpeg") ||
	    filename.endsWith(".png") ||
	    filename.endsWith(".gif")) {
	    isImage = true;
	}   
	return isImage;
    }


    /** 
     ** Determines whether a given file is a supported image type.
     **/
    public static boolean isValidImage(URL url) {
	boolean isImage = false;
	// URL.getFile includes any query string, so a name followed by "?..." does not match an image
	// extension. Matching ignores case.
	String filename = url.getFile().toLowerCase();
	if (filename.endsWith(".jpg") || 
	    filename.endsWith(".jpeg") ||
	    filename.endsWith(".png") ||
	    filename.endsWith(".gif")) {
	    isImage = true;
	}   
	return isImage;
    }


    /**
     ** Copy this pmgroup to the system clipboard.
     **/
    public synchronized boolean copy() {
	return CopyPasteManager.copy(this);
    }


    /**
     ** Paste the transferable into a region.
     **/
    public synchronized boolean paste(Transferable transferable, Region region, Point point) {
	if (data == null) {
	    return false;
	}

	// use the current region if specified region is null... 
	if (region == null) {
	    region = currentRegion;
	}

	// if still null, then return false... 
	if (region == null) {
	    return false;
	}

	return CopyPasteManager.paste(this, transferable, region, point);
    }

    
    /** 
     ** Removes all regions from the photomesa display group, and clears
     ** the data.
     **/
    public void clear() {
	clear(true);
    }


    /**
     ** Sets the data model for this group.
     **/
    public void layout(PhotoMesaData data) {
	layout(data, true, true);
    }


    /**
     ** Place images in the data into region groups. 
     **/
    public void layout(PhotoMesaData data, boolean sort) {
	layout(data, sort, true);
    }


    /**
     ** Place images in the data into region groups. 
     **/
    public void layout(PhotoMesaData data, boolean sort, boolean generateThumbnails) {
	if (data == null) {
	    return;
	}

	// just set the data object.
	this.data = data;

	// realize all of these regions. 
	java.util.Iterator region = getRegions().iterator();
	while (region.hasNext()) {
	    ((Region)region.next()).realize(this);
	}
	
	if (sort) {
	    data.sort();
	}
	
	// The old scene is cleared without dropping the data just assigned. The history then starts
	// with the full group bounds.
	clear(false);
        layoutManager.layout();
        historyAdd(getGlobalBounds());
	if (generateThumbnails) {
	    createThumbnails(getRegions());
	}

        // Focus is requested later on the event thread, after the layout work has returned.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getCanvas().requestFocus(); 
                }
            });
    }


    /**
     ** Need to redo layout
     **/
    public void relayout() {
	// Does nothing before init has created the layout manager.
	if (layoutManager == null) {
	    return;
	}
	
	// The wait cursor is set on the canvas directly, so it appears even when cursorEnabled is
	// false. The previous cursor is restored afterwards.
	Cursor oldCursor = getCanvas().getCursor();
	getCanvas().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	clear(false);

	layoutManager.relayout();
	historyAdd(getGlobalBounds());

	getCanvas().setCursor(oldCursor);

        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getCanvas().requestFocus();
                }
            });
    }

    

    /** 
     ** Removes all regions from the photomesa display group, and clears
     ** the data if requested.
     **/
    public void clear(boolean clearData) {
	// The hires item, focus item and selection are cleared before the regions. Clearing the hires
	// item fires its unselect event while the item is still intact.
	preview.stop();
	setHiresImageItem(null);
	getEventHandler().currentImageItem = null;
	hiresImageItems.removeAllElements();
	clearSelection();
	
	if (getRegions() == null) {
	    return;
	}

	Iterator rI = getRegions().iterator();
	while (rI.hasNext()) {
	    Region r = (Region)rI.next();
	    r.clear(clearData);
	}

	// The zoom stack and history are emptied along with the scene, so back and forward cannot
	// reach bounds from the old layout.
	topLayer.removeAllChildren();
	cameraMags.clear();
	history.clear();
	historyIndex = 0;
	imageLayer.removeAllChildren();
	bottomLayer.removeAllChildren();

	setCurrentRegion((Region)null);

	// With clearData false, the data model is kept so that layout and relayout can rebuild from
	// it.
	if (clearData) {
	    data = null;
	}

	hilite.stopFade();
	hilite.setBounds(null);
    }
    

    /**
     ** Create the missing thumbnails of all image items.
     **/
    void createThumbnails(Vector regions) {
        Vector imagesToUpdate = new Vector();
	Vector badImages = new Vector();

	// Returns if there are no regions... 
	if (regions == null) {
	    return;
	}

	// Find image items that need thumbnails 
	ThumbnailManager thumbMan = ThumbnailManagerFactory.getInstance();
	Iterator region = regions.iterator();
	while (region.hasNext()) {
	    Region r = (Region)region.next();
	    Vector imageItems = r.getImageItems();
	    Iterator imageItem = imageItems.iterator();
	    while (imageItem.hasNext()) {
		ImageItem item = (ImageItem)imageItem.next();
		// Checks levels from the widest thumbnail down. An item is queued once, at the first
		// missing level. An item whose check throws is not queued at all.
		for (int s_i = THUMB_WIDTHS.length - 1; s_i >= 0; s_i--) {
		    try {
			if (!thumbMan.missingThumbnail(item, s_i)) {
			    continue;
			} else {
			    imagesToUpdate.add(item);
			    break;
			}
		    } catch (Exception e) {
			break;
		    }
		}
	    }
	}
		 
	Progress progress = null; 
	if (imagesToUpdate.size() > 0 && getShowProgress()) {
	    progress = new Progress(this, "PhotoMesa");
	}
	    
	if (progress != null) {
	    progress.setLabel("Creating " + imagesToUpdate.size() + " " +
			      "multiresolution image thumbnail(s)...");
	    progress.setMinimum(0);
	    progress.setMaximum(imagesToUpdate.size());
	}
	    
	try {
	    for (int num=0;num < imagesToUpdate.size(); num++) {
		ImageItem imageItem = (ImageItem)imagesToUpdate.elementAt(num);
		
		if (progress != null) {
		    // The value is set before the item is processed, so the bar shows how many items are
		    // already finished.
		    progress.setValue(num);
		}

		try {
		    imageItem.createThumbs(false);
		    imageItem.updateThumb(false);
		} catch (Exception e) {
		    badImages.add(imageItem);
		}

		processQueuedEvents();
	    }
	} catch  (InterruptedException e) {
	    setInterrupted(false);
	}

	if (progress != null) {
	    progress.dispose();
	}
	
	// Remove bad images.
	Iterator i = badImages.iterator();
	// Failed items are marked invalid and taken out of their region. A region left with no images
	// is removed from the passed list.
	while (i.hasNext()) {
	    ImageItem ii = (ImageItem)i.next();
	    ii.setValid(false);
	    Region r = ii.getRegion();
	    r.remove(ii);
	    if (r.getNumImages() == 0) {
		regions.remove(r);
	    }
	}
    }


    /**     
     ** Use the representative image to quickly determine which
     ** item is at the specified point.
     **/
    ImageItem findInRepresentativeImage(Point2D point) {
	ImageItem imageItem = null;
	Region region = findRegion(point);
	if (region == null) {
	    return null;
	}
	
	// point relative to the region
	Point2D relPoint = new Point2D.Double();
	ZBounds gb = region.getBounds();
	// Representative-image small bounds are relative to the region's top-left, so the point is
	// shifted into that space. The first item in region order whose small bounds contain it wins.
	relPoint.setLocation(point.getX() - gb.getX(), point.getY() - gb.getY());
	Iterator i = region.imageItems.iterator();
	while (i.hasNext()) {
	    ImageItem ii = (ImageItem)i.next();
	    if (ii.getSmallBounds() != null &&
		ii.getSmallBounds().contains(relPoint)) {
		imageItem = ii;
		break;
	    }
	}
	return imageItem;
    }


    /**     
     ** Find the region that a point is inside. 
     **/
    Region findRegion(Point2D point) {
	Region returnRegion = null;
	Vector regions = getRegions();
	if (point == null) {
	    return null;
	}
	// Regions are tested in list order, and the first whose border shape matches is returned.
	// Regions without a border are skipped.
	java.util.Iterator i = regions.iterator();

	while (i.hasNext()) {
	    Region region = (Region)i.next();
	    ZShape b = region.getBorder();
	    if (b == null) {
		continue;
	    }
	    if (b.getShape().contains(point) ||
		b.getShape().intersects(point.getX(), 
					point.getY(), 
					1.0, 
					1.0)) {
		returnRegion = region;
		break;
	    }
	}

	return returnRegion;
    }

 
    Vector getVisibleRegions() {
	Vector visibleRegions = new Vector();
	// Without view bounds, no region is visible.
	ZBounds virtualScreen = getCamera().getViewBounds();

	if (virtualScreen == null) {
	    return visibleRegions;
	}

	int size = getRegions().size();
	for (int i=0;i<size;i++) {
	    Region r = (Region)getRegions().elementAt(i);
	    if (virtualScreen.intersects(r.getBounds()))
		{
		    visibleRegions.add(r);
		}
	}

	return visibleRegions;
    }
    
    HashSet getVisibleImageItems() {
        HashSet result = new HashSet();

	ZCamera cam = getCamera();
	ZBounds virtualScreen = cam.getViewBounds();

	ArrayList list = cam.findNodes(new ZBoundsFindFilter(virtualScreen));

	Iterator it = list.iterator();
	while (it.hasNext()) {
	    ZVisualLeaf dn = (ZVisualLeaf) it.next();
	    
	    if (dn != null && dn instanceof ImageItem) {
		ImageItem ii = (ImageItem) dn;
		
		if (ii != null) {
		    result.add(ii);
		}
	    }
	}

	return result;
    }
 

    /**
     ** Clear the selection.
     **/
    public void clearSelection() {
	// make a clone to operate on since users of this code might
	// be editing the originals list.
	Vector clone = (Vector) selection.clone();
	Iterator imageItemsIterator = clone.iterator();
	while (imageItemsIterator.hasNext()) {
	    ImageItem p = (ImageItem)imageItemsIterator.next();
	    p.setSelected(false);
	}
	selection.clear();
    }

    
    /**
     ** Add an image to the selection. 
     **/
    public void addToSelection(ImageItem imageItem) {
	selection.add(imageItem);
    }


    /**
     ** Remove an image from the selection.
     **/
    public void removeFromSelection(ImageItem imageItem) {
	selection.remove(imageItem);
    }
    

    /**
     ** Delete an image from the group. 
     **/
    public void deleteImageItem(ImageItem imageItem) {
	preview.stop();

	removeFromSelection(imageItem);
	imageItem.delete();
    }


    /**
     ** Delete selected images from the group.
     **/
    public void deleteSelectedImages() {
	
	// make a clone to operate on since users of this code might
	// be editing the originals list.
	Vector clone = getSelectedImageItems();

	if (clone.size() == 0) {
	    return;
	}
 
	preview.stop();

	Iterator imageItems = clone.iterator();
	while (imageItems.hasNext()) {
	    ImageItem imageItem = (ImageItem)imageItems.next();
	    deleteImageItem(imageItem);
	}
    }
    

    /**
     ** Rename the specified imageitem.
     **/
    public void renameImageItem(ImageItem imageItem) {
	
	if (imageItem == null) {
	    return;
	}

	preview.stop();

	Vector v = new Vector();
	v.add(imageItem);

	imageItem.photomesa.renameManager.showRenameImageItemBox(v);
    }


    /**
     ** Rename the selected images.
     **/
    public void renameSelectedImageItems() {
	Vector clone = getSelectedImageItems();

	if (clone.size() == 0) {
	    return;
	}

	preview.stop();

	renameManager.showRenameImageItemBox(clone);
    }


    /**
     ** Return true if the photomesa view if the top view. 
     **/
    public boolean isTopView() {
	// if no data or no regions, return true since there's nothing
	// to zoom back
	if (data == null ||
	    data.getRegions() == null ||
	    data.getRegions().size() == 0) {
	    return true;
	}
		
	ZBounds camBound = getCamera().getViewBounds();

	// Slightly expand the camera bounds to account for fact that global
	// bounds of pm group is sticking out slightly to the right.
	ZBounds t = getGlobalBounds();
	ZBounds camBound2 = new ZBounds();
	// Grows the view by 10% on each side. For example, a 0,0,1000x800 view becomes
	// -100,-80,1200x960. The group counts as fully visible when it fits in this larger rectangle.
	camBound2.setRect(camBound.getX() - (camBound.getWidth() / 10), 
                          camBound.getY() - (camBound.getHeight() / 10),
                          camBound.getWidth() * 1.2,
                          camBound.getHeight() * 1.2);
	if (camBound2.contains(t)) {
	    return true;
	}

	return false;
    }


    ZBounds getImageItemsBounds(ZBounds bounds) {

        // Only returns a valid bounds if the <code>bounds</code>
        // intersects at least one image item
        ZCamera cam = getCamera();
        ZBoundsFindFilter filter = new ZBoundsFindFilter(bounds);
        // Starts from an empty ZBounds and grows by each found node's global bounds, so if no node
        // is found the result stays empty.
        ZBounds result = new ZBounds();

        ArrayList list = cam.findNodes(filter);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            result.add(((ZVisualLeaf)it.next()).getGlobalBounds());
        }

	return result;
    }

    
    /**
     ** Update the labels of all regions.
     **/
    public void updateLabels() {
	Iterator region = getRegions().iterator();
	while (region.hasNext()) {
	    ((Region)region.next()).updateLabel();
	}
    }


    /**
     ** Hide the labels of all regions.
     **/
    void hideLabels() {
	Iterator region = getRegions().iterator();
	while (region.hasNext()) {
	    ((Region)region.next()).hideLabel();
	}
    }


    /**
     ** Set the hi res imageitem, notifying listeners when it is cleared.
     **/
    void setHiresImageItem(ImageItem item) {
	// Listeners hear an unselect only when a hires item is cleared to null. Swapping one item for
	// another fires nothing.
	if (hiresImageItem != null && item == null) {
	    fireSingleImageUnselected(hiresImageItem);
	}

	hiresImageItem = item;
    }

    
    /**
     ** Return the hi res imageitem.
     **/
    ImageItem getHiresImageItem() {
	return hiresImageItem;
    }


    public void zoomOut() {
	zoomOut(-1, true);
    }


    public void zoomOut(int time, boolean doMagnification) {

	if (layoutManager == null || getRegions() == null || getRegions().size() == 0) {
	    return;
	}
	
	// Column layout never zooms all the way out.
	if (getLayoutType() == LAYOUT_BY_COLUMN) {
	    // don't perform on these layout types
	    return;
	}
	
	boolean removeImageItem = false;
	if (getHiresImageItem() != null) {
	    removeImageItem = true;
	    setHiresImageItem(null);
	} 

	ZBounds bounds = getGlobalBounds();

	// When a single hires image was shown, the zoom-out animation is capped at 500 ms. It is
	// computed from the distance, not taken from time.
	if (removeImageItem) {
	    double t = Zoom.calculateAnimationTimeBasedOnDistance(this, bounds);
	    if (t > 500.0) {
		t = 500.0;
	    }
	    Zoom.center(this, bounds, doMagnification, true, (int) t, null, true);
	} else {
	    Zoom.center(this, bounds, doMagnification, true, time);
	}
	
	setCurrentRegion((Region)null);
	getEventHandler().currentImageItem = null; 
	// Emptying the zoom stack makes the next zoomOutStep fall back to a full zoomOut.
	cameraMags.clear();
    }


    public void zoomOutStep() {
	zoomOutStep(null);
    }


    void zoomOutStep(Point2D focalPoint) {
	int size = cameraMags.size();
	if (size == 0) {
	    // in column layout, don't zoom out without a stack.
	    if (getLayoutType() == LAYOUT_BY_COLUMN) {
		return;
	    }
	    
	    // stack not defined.. need to guess...
	    zoomOut();
	    return;
	}
	
	double desiredMag = magnificationPop();

	double mag = camera.getMagnification();

	ZBounds viewBounds = getCamera().getViewBounds();

	// Get the next step for magnification.. 
	mag /= desiredMag;
	double width = viewBounds.getWidth() * mag;
	double height = viewBounds.getHeight() * mag;

	double destX = viewBounds.getCenterX() - 0.5 * width;
	double destY = viewBounds.getCenterY() - 0.5 * height;
	

	// finally, if the width or height are bigger that the group, 
	// change to fit to screen dimentions..  used in column view. 
	ZBounds groupBounds = getGlobalBounds();
	// The target covers at least 90% of the group in either dimension here. Outside column layout
	// this becomes a full zoomOut. In column layout it becomes a view as wide as the group,
	// keeping the current view's aspect ratio.
	if (width >= (groupBounds.getWidth() * 0.9) ||
	    height >= (groupBounds.getHeight() * 0.9)) {

	    if (getLayoutType() != LAYOUT_BY_COLUMN) {
		// outside column layout, zoom all the way out.
		zoomOut();
		return;
	    }

	    width = groupBounds.getWidth();
	    height = width * (viewBounds.getHeight() / viewBounds.getWidth());

	    if (focalPoint == null) {
		destX = groupBounds.getX();
		destY = groupBounds.getY();   
	    } else {
		destX = focalPoint.getX() - (0.5 * width);
		destY = focalPoint.getY() - (0.5 * height);
	    }
	}

	boolean removeHiresImageItem = false;
	
	if (getHiresImageItem() != null) {  
	    ZBounds hiresBounds = hiresImageItem.getGlobalBounds();

	    // image can always be scrolled.. 
	    if (hiresBounds.getWidth() >= (width * 0.95) ||
		hiresBounds.getHeight() >= (height * 0.95)) {
	
		if (hiresBounds.getWidth() < (width * 0.95)) {
		    destX = hiresBounds.getCenter2D().getX() - width / 2;  

		} else {
		    if (destX < hiresBounds.getX()) {
			destX = hiresBounds.getX();
		    } else if ((destX + width) > (hiresBounds.getX() + hiresBounds.
						  getWidth())) {
			destX = (hiresBounds.getX() + hiresBounds.getWidth()) - width;   
		    }

		}
		
		if (hiresBounds.getHeight() < (height * 0.95)) {
		    destY = hiresBounds.getCenter2D().getY() - (height / 2);  
		    
		} else {
		    if (destY < hiresBounds.getY()) {
			destY = hiresBounds.getY();
		    } else if ((destY + height) > (hiresBounds.getY() + hiresBounds.
						   getHeight())) {
			destY = (hiresBounds.getY() + hiresBounds.getHeight()) - height;
		    } 
		}
	    } else {
		// image is small and is not being fit to screen, so remove
		// it.. 
		removeHiresImageItem = true;
		setHiresImageItem(null);
		destX = hiresBounds.getCenter2D().getX() - width / 2;
		destY = hiresBounds.getCenter2D().getY() - height /2;
		
	    }
	}
       

	// make sure the screen does not move out
       
	if (destX <= groupBounds.getX()) {
	    destX = groupBounds.getX();
	} else if ((destX + width) > (groupBounds.getX() + groupBounds.getWidth())) {
	    destX = (groupBounds.getX() + groupBounds.getWidth()) - width; 
	}
       
        if (destY <= groupBounds.getY()) {
	    destY = groupBounds.getY();
	} else if ((destY + height) > (groupBounds.getY() + groupBounds.getHeight())) {
	    destY = (groupBounds.getY() + groupBounds.getHeight()) - height; 
	}
	
	ZBounds destinationBounds = new ZBounds(destX, destY, width, height);
	
	if (removeHiresImageItem) {
	    double t = Zoom.calculateAnimationTimeBasedOnDistance(this, destinationBounds);
	    if (t > 500.0) {
		t = 500.0;
	    }
	    Zoom.center(this, destinationBounds, true, true, (int) t, focalPoint, true);
	} else {
	    Zoom.center(this, destinationBounds, focalPoint);
	}
	    
	setCurrentRegion(destinationBounds.getCenter2D());
	getEventHandler().currentImageItem = null;
    }

    // debugging hooks... 
    void resetFPS() {
    }

    void showFPS() {
    }
    
    public void render(ZRenderContext renderContext) {
	// Each render call adds one to the frame count.
	frames++;
	super.render(renderContext);
    }

    void magnificationPush() {
	// Stored levels at or above the current magnification are removed first, which keeps the stack
	// strictly rising.
	double currentMag = getCamera().getMagnification();
	removeBiggerMagnification(currentMag);

	cameraMags.add(new Double(currentMag));
    }


    /**
     ** Pop off the next magnification to go to, and return its value, and remove this
     ** level. 
     **/
    double magnificationPop() {
	// Returns the largest stored level below the current magnification, and 0.0 when none is left.
	// Levels within 10% of the current one are dropped, and the search goes on below them. For
	// example, at current 4.0 a stored 3.8 is skipped, since the gap of 0.2 is at most 0.4.
	double desiredMag = 0.0;
	double currentMag = getCamera().getMagnification();

	removeBiggerMagnification(currentMag);
	int currentSize = cameraMags.size();
	try {
	    // An empty stack lands in the catch and yields 0.0, which callers must be ready for.
	    desiredMag = ((Double)cameraMags.get(currentSize - 1)).doubleValue();
	    cameraMags.remove(currentSize - 1);
	} catch (Exception e) {
	    return 0.0;
	}
	
	// skip levels within 10% of the current magnification
	if (Math.abs(currentMag - desiredMag) <= 0.1 * currentMag) {
	    return magnificationPop();
	} else {
	    return desiredMag;
	}
    }


    /**
     * Pops from the top while the stored level is at or above currentMag. Because
     * magnificationPush adds a level only after this trim, the stack always rises strictly from
     * bottom to top. For example, [1.0, 2.5, 6.0] with current 3.0 leaves [1.0, 2.5].
     */
    private void removeBiggerMagnification(double currentMag) {
	int currentSize = cameraMags.size();
	while(!cameraMags.isEmpty()) {
	    double desiredMag = ((Double)cameraMags.get(currentSize - 1)).doubleValue();

	    if (desiredMag >= currentMag) {
		cameraMags.remove(currentSize - 1);
		currentSize--;
	    } else {
		break;
	    }
	}
    }


    // ------------------------------------------------------------------------
    void pushMagnification() {
    }


    /**
     * historyIndex counts entries up to and including the current one. The current view is
     * history[historyIndex - 1].
     */
    void historyAdd(ZBounds bounds) {
	
	// Drops every forward entry past the current position before appending, so adding after
	// historyBack discards the redo path.
	while (history.size() > historyIndex) {
	    history.remove(history.size() - 1);
	} 

	history.add(bounds);
	historyIndex++;
    }

    public void historyBack() {
	preview.stop();

	// At least two entries are needed, since going back from the first entry has nothing to go to.
	if (historyIndex > 1) {
	    historyIndex--;

	    ZBounds b = (ZBounds)history.get(historyIndex - 1);
            
	    setHiresImageItem(findHiresImageItem(b));

	    Zoom.center(this, b, true, false);
	}
    }
    
    public void historyForward() {
	preview.stop();
	if (historyIndex < history.size()) {
	    historyIndex++;

	    ZBounds b = (ZBounds)history.get(historyIndex - 1);
	    
	    setHiresImageItem(findHiresImageItem(b));

	    Zoom.center(this, b, true, false);
	}
    }


    /** Find the image item that nearly fills the given bounds. */
    private ImageItem findHiresImageItem(ZBounds b) {
	if (b == null || b.isEmpty()) {
	    return null;
	} 

	// Only the item under the centre of the bounds is considered, and the first item in region
	// order that contains it wins.
	Point2D point = b.getCenter2D();
	
	Region region = findRegion(point);
	
	if (region == null) {
	    return null;
	}

	ImageItem item = null;
	for (int index = 0; index < region.getImageItems().size(); index++) {
	    ImageItem lItem = (ImageItem)region.getImageItems().elementAt(index);
	    if (lItem.getGlobalBounds().contains(point)) {
		item = lItem;
		break;
	    }
	}

	// keep the item only if it nearly fills the given bounds.
	if (item != null) {
	    ZBounds vBounds = b;
	    
	    // Whichever dimension fills more of the view constrains the fit. The item counts only if
	    // that dimension is within 5% of the view. For example, with a view height of 800, an item
	    // height of 770 passes (30 < 40) and 750 fails.
	    if (item.getGlobalBounds().getHeight() / vBounds.getHeight() >
		item.getGlobalBounds().getWidth() / vBounds.getWidth()) {
		// constrained by height
		if (!(Math.abs(item.getGlobalBounds().getHeight() - vBounds.getHeight()) <
		      (vBounds.getHeight() * 0.05))) {
		    item = null;
		} 
	    } else {
		// constrained by width.
		if (!(Math.abs(item.getGlobalBounds().getWidth()- vBounds.getWidth()) <
		      (vBounds.getWidth() * 0.05))) {
		    item = null;
		} 
		
	    }
	}

	return item;
    }

    public Region getCurrentRegion() {
	return currentRegion;
    }
    

    void setCurrentRegion(Point2D point) {
	setCurrentRegion(findRegion(point));
    }


    public void setCurrentRegion(Region region) {
	// Setting the current region again is a no-op. The old region is deactivated before the new
	// one is activated.
	if (region != currentRegion) {
	    if (currentRegion != null) {
		currentRegion.setActive(false);
	    }
	    currentRegion = region;
	    if (currentRegion != null) {
		currentRegion.setActive(true);
	    }
	} 
    }
        

    /**
     ** Get the number of thumbnail levels
     **/
    public int getNumThumbLevels() {
	// Thumbnail level indices run from 0 to THUMB_WIDTHS.length - 1, narrowest first. That range
	// is the one createThumbnails checks.
	return THUMB_WIDTHS.length;
    }


    // ------------------------------------------------------------------------
    // thumbs
    
    public void updateThumbs() {
        Vector imageItems = new Vector();

        // Gets the regions visible on the screen
        Vector visibleRegions = getVisibleRegions();
	
        try {
            processQueuedEvents();

            ZBounds vScreen = getCamera().getViewBounds();

            double maxDim = Math.max(vScreen.getWidth(), vScreen.getHeight());
            
            // Find image items that need thumbnails
            Iterator regionIterator = visibleRegions.iterator();
            while (regionIterator.hasNext()) {
                Region region = (Region)regionIterator.next();
                // skip regions whose group has not been created yet. 
                if (region.getGroup() != null) {
                    
                    // representative image code.
                    if (getLayoutType() == LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP &&
                        isTooSmall(region)) {
                        // show respresentative image
                        region.updateRepresentativeImage();
                        region.getGroup().editor().getFadeGroup().setAlpha(0.0);
                    } else {
                        // show actual group..
                        Vector items = region.getImageItems();
                        region.hideRepresentativeImage();

			// The alpha is written only when it is not already 1.
			if (region.getGroup().editor().getFadeGroup().getAlpha() != 1) {
                            region.getGroup().editor().getFadeGroup().setAlpha(1.0);
                        }
                        
                        // now find the to be updated items.
                        Iterator it = items.iterator();
                        while (it.hasNext()) {
                            ImageItem imageItem = (ImageItem)it.next();
                            ZBounds itemBounds = imageItem.getOriginalBounds(); 
                            
                            // skip empty image items....  
                            if (itemBounds == null || itemBounds.isEmpty()) {
                                continue; 
                            }

                            if (vScreen.intersects(itemBounds)) {
                                imageItems.add(imageItem);
                            }
                        }
                    }
                }
                
                // be sure to update the event queue... 
                processQueuedEvents();
            }
	    
        } catch (InterruptedException e) {
            System.out.println("interrupted when updating thumbnails");
        }

        updateManager.updateThumbs(imageItems);
    }
    

    /**
     ** return true if the region is too small to show its images. 
     ** 
     **/
    boolean isTooSmall(Region region) {
	if (region == null || region.getImageItems().size() == 0) {
	    return false;
	}

        ImageItem firstImageItem = region.getRepresentativeImageItem();

        double mag = getCamera().getMagnification();
	
        // The representative item's magnification times the camera's is its on-screen scale. For
        // example, 0.5 times 3.0 gives 1.5, which is below the 2.0 cutoff, so the region is too
        // small. A region with no images is never too small.
        return ((firstImageItem.getMagnification() * mag) < REP_IMAGE_CUTOFF);
    }


    /**
     ** Return true if a single image is being viewed. 
     **/
    public boolean viewSingleImage() {
        if (getHiresImageItem() == null) {
            return false;
        }
        ZBounds view = getCamera().getViewBounds();
        // A hires item counts as a single-image view only while it overlaps the camera's view.
        if (view.intersects(hiresImageItem.getGlobalBounds())) {
            return true;
        }
        
        return false;
    }

    public boolean isControlledFileName(String fileName) {

        // compile the control string
        String controlList =  ZalteVanImpl.THUMBS_DIRECTORY_GLOBAL +" " +
            THUMBS_DIRECTORY_LOCAL+" " + getControlFileNames();
        // The delimiters are returned as tokens, so a quoted name can contain spaces. For example,
        // the string thumbs "My Pics" yields the names thumbs and My Pics. Text after an unclosed
        // quote never matches anything. The two thumbnail directory names are always part of the
        // list.
        StringTokenizer tokens = new StringTokenizer(controlList, " \"", true); 
        boolean isControlledName = false;

        int currentDepth = 0;
        String currentString = "";

        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            
            if (currentDepth != 0) {
                if (!token.equals("\"")) {
                    currentString += token;
                    continue;
                } else {
                    currentDepth = 0;
                    if (fileName.equals(currentString)) {
                        isControlledName = true;
                        break;
                    }
                }
            } else {
                if (token.equals("\"")) {
                    currentString = "";
                    currentDepth = 1;
                    continue;
                } else if (token.equals(" ")) {
                    continue;
                } else if (fileName.equals(token)) {
                    isControlledName = true;
                    break;
                }
            }
        }

        return isControlledName;
    }
    

    /**
     ** Return true if the os is windows, otherwise return false;
     **/
    public static boolean isWindows() {
	// Reads os.name on every call, unlike the WINDOWS flag, which is set once at class load.
	if (System.getProperty("os.name").indexOf("Windows") != -1) {
	    return true;
	} else {
	    return false;
	}
    }


    /**
     ** Sets whether the thread calling processQueuedEvents
     ** needs to be terminated.
     **/
    public void setInterrupted(boolean interrupted) {
	this.interrupted = interrupted;
    }


    /**
     ** Returns true if the thread calling the 
     ** method need to be terminated.
     **/
    public boolean isInterrupted() {
	return interrupted;
    }


    /**
     ** Process the events in the system event queue.
     ** Throw an InterruptedException if the interrupted flag is
     ** true. 
     **/
    public void processQueuedEvents() throws InterruptedException {
	// Pumps the system event queue on the calling thread, so input and repaint events are handled
	// during long loops. Each event goes to its ActiveEvent, Component or MenuComponent source.
	EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();

	while (queue.peekEvent() != null) {
	    try {
		AWTEvent event = queue.getNextEvent();
		Object src = event.getSource();
		if (event instanceof ActiveEvent) {
		    ((ActiveEvent) event).dispatch();
		} else if (src instanceof Component) {
		    ((Component) src).dispatchEvent(event);
		} else if (src instanceof MenuComponent) {
		    ((MenuComponent) src).dispatchEvent(event);
		} else {
		    System.err.println("unable to dispatch event: " + event);
		}
	    } catch (InterruptedException exp) {
	    }
	}
	
	// If the interrupted flag has been set. 
	if (isInterrupted()) {
	    throw new InterruptedException();
	}
	
    }
}
