import ZalteVan.ZalteVanImpl.Preview;
import ZalteVan.ZalteVanImpl.ZalteVanImpl;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <b>State</b> captures the current settings of the PhotoMesa user interface.
 *
 */

public class State implements Serializable {
    
    /**
     * Read once, when the class loads, and used only to center the default window.
     */
    static Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    /**
     * Transient, so it is not written to the state file; restore reattaches it through
     * setPhotoMesa.
     */
    transient PhotoMesa photomesa = null;

    Rectangle windowBounds;
    boolean maximized = false;
    File currentDir = null;
    int resizingImageSize = ZalteVanImpl.RESIZING_SIZE;
    boolean resizingEnabled = false;
    float jpegEncodeQuality = ZalteVanImpl.JPEG_ENCODE_QUALITY;
    double groupPadding = ZalteVanImpl.GROUP_PADDING;
    int imagePadding = ZalteVanImpl.IMAGE_PADDING;
    int featherDepth = ZalteVanImpl.FEATHER_DEPTH;
    double aspectRatio = ZalteVanImpl.THUMB_ASPECT_RATIO;
    int thumbPenWidth = ZalteVanImpl.IMAGE_BORDER_WIDTH;
    boolean showLabels = true;
    boolean twoLevelNames = false;
    boolean relayoutOnResize = false;
    int previewType = Preview.PREVIEW_IMMEDIATE;
    int constantAnimationSpeed = PhotoMesa.ANIMATION_SPEED;
    boolean rightButtonMenu = false;
    boolean askingBeforeDelete = true;
    boolean usingBuiltInThumbnail = true;
    boolean hardwareAcceleration = false;
    boolean showingLastDirectoryWhenStarting = true;
    String controlFileNames = "";
    File thumbBase = new File(PhotoMesa.DEFAULT_BASE_LOCATION);
    String imageEditor = "";
    int layoutType = ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP;
    int sortType = 1;
    int groupType = 1;
    /**
     * Filled only by save, so it is null in a default State; setPhotoMesa checks for that.
     */
    File favoriteFolders[];

    /**
     * Constructs the default setting in case state cannot be restored from the state file.
     *
     */
    public State() {
 	// A 1024x720 window centered on the screen; a 1920x1080 screen gives x=448, y=180. On screens
 	// smaller than that, x or y is negative.
 	windowBounds = new Rectangle(screenSize.width/2-PhotoMesa.WINDOW_WIDTH/2,
                                     screenSize.height/2-PhotoMesa.WINDOW_HEIGHT/2,
                                     PhotoMesa.WINDOW_WIDTH, PhotoMesa.WINDOW_HEIGHT);
    }

    /**
     * Sets the current PhotoMesa application and applies the current settings to the user interface.
     *
     * @param photomesa Pointer to the main PhotoMesa object
     */
    public void setPhotoMesa (PhotoMesa photomesa)  {
        this.photomesa = photomesa;
        // Favorites are handed to the info pane before the other settings are applied.
        if (favoriteFolders != null) {
            for (int i=0; i<favoriteFolders.length; i++) {
                photomesa.infoPane.addToFavoriteFolder(favoriteFolders[i]);
            }
        }
        applyToZalteVan();
    }

    /**
     * Applies the current settings to the ZalteVan user interface
     *
     * @see ZalteVan
     */
    private void applyToZalteVan () {
        // Returns quietly without an application or view; the favorites above are still added.
        if (photomesa == null) return;
        if (photomesa.getZalteVan() == null) return;
        photomesa.zaltevan.setResizingImageSize(resizingImageSize);
        photomesa.zaltevan.setResizingEnabled(resizingEnabled);
        photomesa.zaltevan.setJPEGEncodeQuality(jpegEncodeQuality);
        // Layout-related setters get false here, and a single relayout() follows once every value
        // is set.
        photomesa.zaltevan.setGroupPadding(groupPadding, false);
        photomesa.zaltevan.setImagePadding(imagePadding, false);
        photomesa.zaltevan.setFeatherDepth(featherDepth, false);
        photomesa.zaltevan.setAspectRatio(aspectRatio, false);
        photomesa.zaltevan.setImageBorderWidth(thumbPenWidth, false);
        photomesa.zaltevan.setShowLabels(showLabels);
        photomesa.zaltevan.setPreviewType(previewType);
        photomesa.zaltevan.setConstantAnimationSpeed(constantAnimationSpeed);
        photomesa.zaltevan.setRightButtonEnabled(rightButtonMenu);
        photomesa.zaltevan.setUsingBuiltInThumbnail(usingBuiltInThumbnail);
        photomesa.zaltevan.setHardwareAcceleration(hardwareAcceleration);
        photomesa.zaltevan.setControlFileNames(controlFileNames);
        photomesa.zaltevan.setThumbnailBase(thumbBase);
        // Other fields such as twoLevelNames, sortType and groupType are not pushed here; they are
        // only read through the getters.
        photomesa.zaltevan.setLayoutType(layoutType, false);
        photomesa.zaltevan.relayout();
    }

    /**
     * Sets the boundary of the current PhotoMesa window.
     *
     * @param windowBounds Rectangle representing the current PhotoMesa boundary
     */
    public void setWindowBounds (Rectangle windowBounds)  {
        this.windowBounds = windowBounds;
    }

    /**
     * Returns the boundary of the current PhotoMesa window.
     *
     * @return The boundary of the current PhotoMesa window.
     */
    public Rectangle getWindowBounds () {
        return windowBounds;
    }

    /**
     * Sets the current directory to display.
     *
     * @param currentDir File object representing the current directory.
     */
    public void setCurrentDirectory (File currentDir)  {
        this.currentDir = currentDir;
    }

    /**
     * Returns the current directory
     *
     * @return File object representing the current directory
     */
    public File getCurrentDirectory () {
        return currentDir;
    }
    
    /**
     * Set flag to determine whether to show the last directory browsed when PhotoMesa is started.
     *
     * @param show True if previous directory is to be shown at startup; Otherwise, no directory is displayed.
     */
    void setShowingLastDirectoryWhenStarting (boolean show) {
        this.showingLastDirectoryWhenStarting = show;
    }

    /**
     * Returns whether the last directory browsed is shown when PhotoMesa is started.
     *
     * @return True if previous directory is to be shown at startup; Otherwise, no directory is displayed.
     */
    boolean getShowingLastDirectoryWhenStarting () {
        return showingLastDirectoryWhenStarting;
    }
    
    /**
     * Sets flag which controls whether confirmation is required before image file is deleted.
     *
     * @param askingBeforeDelete True if user is asked before deleting image file; Otherwise, confirmation is not required.
     */
    void setAskingBeforeDelete (boolean askingBeforeDelete) {
        this.askingBeforeDelete = askingBeforeDelete;
    }

    /**
     * Returns whether the user is asked before image file is deleted.
     *
     * @return True if user is asked before deleting image file; Otherwise, confirmation is not required.
     */
    boolean getAskingBeforeDelete () {
        return askingBeforeDelete;
    }
       
    /**
     * Sets flag to controm whether 2-level image name is used.
     *
     * @param twoLevelNames True if 2-level image name is used; Otherwise, just the filename with extension.
     */
    void setTwoLevelNames (boolean twoLevelNames) {
        this.twoLevelNames = twoLevelNames;
    }
    
    /**    
     * Returns flag whether 2-level image name is used.
     *
     * @return True if 2-level image name is used; Otherwise, just the filename with extension.
     */
    boolean getTwoLevelNames () {
        return twoLevelNames;
    }
    
    /**
     * Sets flag to control whether PhotoMesa is to be relayout when the window size changes.
     *
     * @param relayoutOnResize True if images are relayout when the window is resized; Otherwise, images are not relayout.
     */
    void setRelayoutOnResize (boolean relayoutOnResize) {
        this.relayoutOnResize = relayoutOnResize;
    }
    
    /**
     * Reutrns whether PhotoMesa is to be relayout when the window size changes.
     *
     * @return True if images are relayout when the window is resized; Otherwise, images are not relayout.
     */
    boolean getRelayoutOnResize () {
        return relayoutOnResize;
    }
    
    /**
     * Sets the sort type.
     *
     * @param sortType The sort type.
     */
    void setSortType (int sortType) {
        this.sortType = sortType;
    }

    /**
     * Returns the sort type.
     *
     * @return The sort type.
     */
    int getSortType () {
        return sortType;
    }

    /**
     * Sets the image editor application to invoked when edit image command is issued.
     *
     * @param imageEditor Fully qualified path to the image editor application.
     */
    void setImageEditor (String imageEditor) {
        this.imageEditor = imageEditor;
    }
    
    /**
     * Gets the image editor application to be used when the edit image command is issued.
     *
     * @return Fully qualified path to the image editor application.
     */
    String getImageEditor () {
        return imageEditor;
    }

    /**
     * Sets the group type.
     *
     * @param groupType The group type.
     */
    void setGroupType (int groupType) {
        this.groupType = groupType; 
    }

    /**
     * Returns the group type.
     *
     * @return The group type.
     */
    int getGroupType () {
        return groupType;
    }

    /**
     * Saves the current user interface settings to the state file.
     *
     * @see #restore
     */
    public void save(PhotoMesa photomesa) {
        FileOutputStream ostream = null;
        ObjectOutputStream p = null;
        File f = getStateFile();
        // Live values are copied back from the UI first, so the file holds what the UI shows, not
        // what earlier setters stored.
        favoriteFolders = photomesa.infoPane.getFavoriteFolders();
        resizingImageSize = photomesa.zaltevan.getResizingImageSize();
        resizingEnabled = photomesa.zaltevan.getResizingEnabled();
        jpegEncodeQuality = photomesa.zaltevan.getJPEGEncodeQuality();
        groupPadding = photomesa.zaltevan.getGroupPadding();
        imagePadding = photomesa.zaltevan.getImagePadding();
        featherDepth = photomesa.zaltevan.getFeatherDepth();
        aspectRatio = photomesa.zaltevan.getAspectRatio();
        thumbPenWidth = photomesa.zaltevan.getThumbPenWidth();
        showLabels = photomesa.zaltevan.getShowLabels();
        previewType = photomesa.zaltevan.getPreviewType();        
        constantAnimationSpeed = photomesa.zaltevan.getConstantAnimationSpeed();
        rightButtonMenu = photomesa.zaltevan.getRightButtonEnabled();
        usingBuiltInThumbnail = photomesa.zaltevan.getUsingBuiltInThumbnail();
        hardwareAcceleration = photomesa.zaltevan.getHardwareAcceleration();
        controlFileNames = photomesa.zaltevan.getControlFileNames();
        thumbBase = (File) photomesa.zaltevan.getThumbnailBase();
        layoutType = photomesa.zaltevan.getLayoutType();

        // If opening fails, p stays null and the write below throws into its own catch; save never
        // reports an error.
        try {
            ostream = new FileOutputStream(f);  
            p = new ObjectOutputStream(ostream);
        }
        catch (Exception e) {
            //ignore
        } 
        try {    
            // Writes the whole object; the transient application link and the static screen size
            // are not included.
            p.writeObject(this);
            p.flush();
        } 
        catch (Exception e) {
            //ignore
        }          
        try {
            ostream.close();
        }
        catch (Exception e) {
            //ignore
        }
  }

    /**
     * Returns the saved settings or create a new instance if no state file is found.
     *
     * @return State containing saved settings or new instance.
     * @see #save
     */
  public static State restore(PhotoMesa photomesa) {
        FileInputStream istream = null;
        ObjectInputStream q = null;
        State state  = null;
        
        File f = getStateFile();
        
        // a missing or unreadable state file falls back to the defaults
        try {
            // A missing file or an unreadable header leaves q null.
            istream = new FileInputStream(f); 
             q = new ObjectInputStream(istream);
        }
        catch (Exception e) {
            //ignore
        }    
        if (q != null) {         
            try {
                // A read or cast failure also falls back to the defaults below.
                state = (State)q.readObject();
            }
            catch (Exception e) {
                state= null;        
            }
        }
        try {
            istream.close();
        }
        catch (Exception e) {
            //ignore
        }

        if (state==null) state = new State();
        // Always called, so loaded and default settings alike are pushed to the UI straight away.
        state.setPhotoMesa(photomesa);

        return state;
   }

    /**
     * Reads the whole state file for one flag without needing an application; gives false when no
     * readable file exists.
     */
    public static boolean getHardwareAcceleration() {
        FileInputStream istream = null;
        ObjectInputStream q = null;
        State state = null;

        File f = getStateFile();

        // a missing or unreadable state file falls back to the defaults
        try {
            istream = new FileInputStream(f); 
             q = new ObjectInputStream(istream);
        }
        catch (Exception e) {
            //ignore
        }    
        if (q != null) {         
            try {
                state = (State)q.readObject();
            }
            catch (Exception e) {
                state= null;        
            }
        }
        try {
            istream.close();
        }
        catch (Exception e) {
            //ignore
        }

        if (state==null) return false;
        else return state.hardwareAcceleration;
    }

    private static File getStateFile() {
        // The path is the user's home folder, then PhotoMesa, then photomesa.state. Nothing here
        // creates the PhotoMesa folder, so if it is missing, save fails silently.
        String statePath = System.getProperties().getProperty("user.home")
            +File.separator+"PhotoMesa"+File.separator+"photomesa.state";
        return new File(statePath);
    }
}
