package ZalteVan.ZalteVanImpl;

import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Holds one reusable rename dialog for images and one for groups. Each dialog and its text field
 * are built once and reused on every call.
 */
public class RenameManager {
    ZalteVanImpl photomesa;

    private JTextField imageItemField;
    private JOptionPane confirmImageItemPane;
    private JDialog confirmImageItemDialog;

    private JTextField groupField;
    private JOptionPane confirmGroupPane;
    private JDialog confirmGroupDialog;

    public RenameManager(ZalteVanImpl photomesa) {

        this.photomesa = photomesa;

        imageItemField = new JTextField();
        Object[] imageItemMessages = { "Please input a new name for image(s).", imageItemField };
        // The message array puts the prompt above the text field. After the dialog closes,
        // getValue reports which button closed it.
        confirmImageItemPane = new JOptionPane(imageItemMessages, JOptionPane.QUESTION_MESSAGE,
                                               JOptionPane.YES_NO_OPTION, null, null, null);
        confirmImageItemDialog =
            confirmImageItemPane.createDialog(photomesa.getCanvas(), "Rename Image");

        groupField = new JTextField();
        Object[] groupMessages = { "Please input new group name.", groupField };
        confirmGroupPane = new JOptionPane(groupMessages, JOptionPane.QUESTION_MESSAGE,
                                           JOptionPane.YES_NO_OPTION, null, null, null);
        confirmGroupDialog = confirmGroupPane.createDialog(null, "Rename Group");
    }

    /**
     * Rename a region by asking the user for a new name.
     */
    public void renameGroup(Region region) {
        if (region == null) {
            return;
        }

        Object selectedValue;
        String name = null;

        // Setup textfield to default value (name of the region)
        String defaultName = region.getName();
        groupField.setText(defaultName);
        // The whole default name is selected so that typing replaces it at once.
        groupField.selectAll();

        // Popup rename dialog box and handle accept or cancel option
        confirmGroupDialog.show();
        selectedValue = confirmGroupPane.getValue();

        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                }
            });

        // Yes keeps the typed text. Any other button, or closing the window, returns as a cancel.
        if ((selectedValue instanceof Integer) && ((Integer)(selectedValue)).intValue() == JOptionPane.YES_OPTION) {
            name = groupField.getText();
        }
        else {
            return;
        }

        // Empty input is refused with a warning and the region keeps its name.
        if (name == null || name.length() == 0) {
            JOptionPane.showMessageDialog(photomesa.getCanvas(),
                "Invalid group name " + name, "Invalid group name",
                JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The label is refreshed only if renameRegion does not throw. An exception from either
        // call is reported and the region keeps its label.
        try {
            photomesa.getPhotoMesaData().renameRegion(region, name);
            region.updateLabel();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(photomesa.getCanvas(),
                "Cannot rename group to " + name + ": " + e.getMessage(), "Cannot rename group",
                JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Rename the selected image item on the disk.  First, show the
     * rename image box for a user to input a new image item name, and then
     * rename all the selected images in the same fashion.
     */
    public void showRenameImageItemBox(Vector imageItems) {
        if (imageItems == null || imageItems.size() == 0) {
            return;
        }

        // Locals used by the inner class below must be final.
        // Only the first item's name is offered as the default, even when several items are
        // selected.
        final ImageItem imageItem = (ImageItem)(imageItems.get(0));
        String default_name = imageItem.getURL().getFile();
        // Keep only the last path segment, e.g. "/photos/a/img.jpg" becomes "img.jpg".
        if (default_name.lastIndexOf("/") >= 0) {
            default_name = default_name.substring(default_name.lastIndexOf("/") + 1);
        }

        // Setup textfield to default value (name of the photo)
        imageItemField.setText(default_name);
        int index = default_name.lastIndexOf(".");
        // Preselect the base name without its extension, e.g. 0 to 3 in "img.jpg". Index 0 means a
        // leading dot, so nothing is preselected then.
        if (index > 0) {
            imageItemField.select(0, index);
        }

        // Popup rename dialog box and handle accept or cancel option
        confirmImageItemDialog.show();
        String name = null;
        Object selectedValue = confirmImageItemPane.getValue();
        if ((selectedValue instanceof Integer) && ((Integer)(selectedValue)).intValue() == JOptionPane.YES_OPTION) {
            name = imageItemField.getText();
        }

        // Give focus back to ZCanvas in order to allow keyboard navigation
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    imageItem.photomesa.getCanvas().requestFocus();
                }
            });
        // Cancel, empty input or a name equal to the default, ignoring case, leaves every file
        // untouched.
        if (name == null || name.length() == 0 || default_name.equalsIgnoreCase(name)) {
            return;
        }
        renameImageItems(imageItems, name);
    }

    /**
     * Gives all items one base name. The first keeps it and each later one gets its index before
     * the extension, e.g. "trip.jpg" yields trip.jpg, trip1.jpg, trip2.jpg.
     */
    private void renameImageItems(Vector imageItems, String name) {
        if (imageItems == null) {
            return;
        }
        // A leading dot is refused because the base name before it would be empty.
        if (name == null || name.length() == 0 || name.startsWith(".")) {
            JOptionPane.showMessageDialog(null, new String[] {"Invalid image name: " + name },
                    "PhotoMesa Information", JOptionPane.ERROR_MESSAGE);
            return;
        }

        String fileName = name;
        String extension = null;
        // Split at the last dot, so "a.b.jpg" gives base "a.b" and extension "jpg". "trip." gives
        // an empty, non-null extension, and later names become "trip1.".
        int index = name.lastIndexOf(".");
        if (index >= 0) {
            fileName = name.substring(0, index);
            extension = name.substring(index + 1);
        }

        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem imageItem = (ImageItem)imageItems.get(i);

            // --- Get the old filename (full pathname)
            String oldFile = imageItem.getURL().getFile();
            String filePath = null;
            if (oldFile.lastIndexOf("/") >= 0) {
                filePath = oldFile.substring(0, oldFile.lastIndexOf("/") + 1);
            }

            String newFileName = name;
            if (extension != null) {
                if (i == 0) {
                    newFileName = fileName + "." + extension;
                } else {
                    newFileName = fileName + i + "." + extension;
                }
            } else {
                if (i != 0) {
                    newFileName = fileName + i;
                }
            }
            // A failed rename is reported for that file and the loop continues. Files already
            // renamed stay renamed.
            try {
                imageItem.photomesa.data.rename(imageItem, newFileName);
            }
            catch (Exception e) {
                JOptionPane.showMessageDialog(null, new String[] {
                    "Access Error: " + imageItem.getURL().getFile(),
                    "Please check your access privilege e.g. Read Only?"
                }, "PhotoMesa Information", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
