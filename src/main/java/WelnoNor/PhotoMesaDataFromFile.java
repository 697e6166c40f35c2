package WelnoNor;

import ZalteVan.PhotoMesaData;
import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.Progress;
import ZalteVan.ZalteVanImpl.Region;
import ZalteVan.ZalteVan_2;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * PhotoMesaData backed by the file system.
 */
public class PhotoMesaDataFromFile extends PhotoMesaData {

	// All of the region data in one large vector.
	private Vector regions;

	/** for filter **/
	private Vector filteredRegions;

	// Data
	private File baseDir;
	private Hashtable imageItemTable = new Hashtable();

	private ZalteVan_2 photomesa;

	private Progress progress;

	// State
	private int groupType = 1;

	private boolean openSubDirectories = true;

	private int sortType = 1;

	private String filter = null;

	private int numDirectory, numImage;

	public PhotoMesaDataFromFile(File baseDir, ZalteVan_2 photomesa) {
		this.baseDir = baseDir;
		imageItemTable.clear();
		this.photomesa = photomesa;

		groupType = 1;
		regions = createRegions();
	}

	public PhotoMesaDataFromFile(File baseDir, ZalteVan_2 photomesa,
			final int groupType, final int sortType,
			final boolean openSubDirectories) {
		this.baseDir = baseDir;
		imageItemTable.clear();
		this.photomesa = photomesa;

		this.groupType = groupType;
		this.sortType = sortType;
		this.openSubDirectories = openSubDirectories;

		regions = createRegions();
	}

	/**
	 * Returns the live vector, not a copy. While a filter is set this is the filtered list, so
	 * adding or sorting through it leaves the full region list unchanged.
	 */
	public Vector getRegions() {
		if (filter == null)
			return regions;
		else
			return filteredRegions;
	}

	/**
	 * A null filter drops the filtered view. Because the comparison ignores case, passing the same
	 * text in other capitals does not re-filter.
	 */
	public void setFilter(String filter) {
		if (filter == null) {
			this.filter = null;
			this.filteredRegions = null;
			return;
		}

		if (!filter.equalsIgnoreCase(this.filter)) {
			this.filter = filter;
			applyFilter();
		}
	}

	/**
	 * Each new filter narrows the previous filtered result, not the full list. A region is kept
	 * only if at least one of its items matches.
	 */
	private void applyFilter() {
		if (regions == null)
			return;

		Vector sourceRegions = null;

		// filter from previous result
		if (filteredRegions != null)
			sourceRegions = filteredRegions;
		else
			sourceRegions = regions;

		filteredRegions = new Vector();
		for (Iterator iter = sourceRegions.iterator(); iter.hasNext();) {
			Region region = (Region) iter.next();

			boolean isRegionSelected = false;
			Vector filtereditems = new Vector();
			for (Iterator iter_ = region.getImageItems().iterator(); iter_
					.hasNext();) {
				ImageItem item = (ImageItem) iter_.next();
				// Both the path and the filter are lowercased, so the match ignores case.
				if (item.getURL().getFile().toLowerCase().indexOf(filter.toLowerCase()) != -1) {
					isRegionSelected = true;
					filtereditems.add(item);
				}
			}

			if (isRegionSelected) {
				// The clone is shallow, so the clone and the original share every field except the
				// item list, which is replaced next.
				Region clone = (Region) region.clone(); // shallow copy
				clone.setImageItems(filtereditems);

				filteredRegions.add(clone);
			}
		}

	}

	/**
	 * creates a new folder.
	 * 
	 * to create directory OO style, this must be called by
	 * PhotoMesaCloner.createNewRegion(...)
	 */
	public Region addNewRegion() {
		String defGroupName = "New Folder";
		JTextField input = new JTextField();
		input.setText(defGroupName);
		input.selectAll();

		Object[] params = { "Please input the new group name.", input };
		JOptionPane op = new JOptionPane(params, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_OPTION, null, null, null);
		JDialog dialog = op.createDialog(null, "New Group Name");
		// The dialog is modal, so this call blocks until it is closed.
		dialog.show();

		Object selectedValue = op.getValue();
		// The value is an Integer only when a button was pressed. Closing the window returns null,
		// and no folder is created. The YES button has the same value as OK_OPTION.
		if (selectedValue instanceof Integer
				&& ((Integer) selectedValue).intValue() == JOptionPane.OK_OPTION) {
			String inputStr = input.getText();

			if (inputStr == null || inputStr.length() == 0) {
				JOptionPane.showMessageDialog(photomesa.getCanvas(),
						"Invalid group name " + inputStr, "Invalid group name",
						JOptionPane.WARNING_MESSAGE);
				return null;
			}

			File newGroup = new File(baseDir, inputStr);
			// If the name is taken, this tries "name (2)" up to "name (99)". If all of those
			// exist, it returns null and creates nothing.
			int i = 2;
			while (newGroup.exists() && i < 100) {
				newGroup = new File(baseDir, inputStr + " (" + i + ")");
				i++;
			}
			if (newGroup.exists()) {
				return null;
			} else {
				newGroup.mkdirs();

				// add new category
				Region newRegion = new Region();
				newRegion.setName(newGroup.getName());
				newRegion.setDirectory(newGroup);
				try {
					newRegion.setURL(newGroup.toURL());
				} catch (Exception e) {
					// Should never get here
				}

				newRegion.setDate(newGroup.lastModified());

				// The new folder is inserted at the front of the full list and, with a filter set,
				// of the filtered list too, so it stays when the filter is cleared.
				regions.add(0, newRegion);
				if (filter != null) filteredRegions.add(0, newRegion);

				return newRegion;
			}
		}

		return null;
	}

	// ///////////////////////////////////////////////////////////////////////
	// UPDATE

	/**
	 * copies an imageItem to a new directory. e.g) when adding images by drag
	 * and drop
	 */
	public ImageItem copyImageItem(ImageItem imageItem, Region region)
			throws Exception {
		File regionDir = region.getDirectory();

		// copy file
		String filename = imageItem.getFile().getName();
		File destFile = FileUtil
				.getUniqueCopyFile(new File(regionDir, filename));

		// create image item
		ImageItem newImageItem = new ImageItem(destFile.toURL());
		newImageItem.setFile(destFile);

		copyImage(imageItem, newImageItem);

		return newImageItem;
	}

	/**
	 * Adds an image to a directory by creating a link to it
	 */
	public ImageItem linkImageItem(ImageItem imageItem, Region region)
			throws Exception {
		File regionDir = region.getDirectory();

		File destFile = WindowsLinkManager.createLink(imageItem.getFile(),
				regionDir);

		if (destFile == null)
			throw new Exception("Link failed");

		// create image item
		ImageItem newImageItem = new ImageItem(destFile.toURL());
		newImageItem.setFile(destFile);
		// The link takes the source's modification time, so sorting by time places it next to the
		// original.
		destFile.setLastModified(imageItem.getFile().lastModified());

		newImageItem.createThumbs(true);

		return newImageItem;
	}

	/**
	 * Adds an image item to a region of this PhotoMesa.
	 */
	public ImageItem add(Region region, ImageItem imageItem) throws Exception {
		// Preconditions: both arguments are non-null, the URL is a file: URL, the grouping is by
		// directory (1), and the region is in the full list. Only the in-memory region changes; no
		// file is copied.
		if (imageItem == null || region == null)
			throw new Exception("Invalid parameter: null");

		URL url = imageItem.getURL();
		if (!url.toString().startsWith("file:"))
			throw new Exception("Invalid image item: " + imageItem.getURL());

		if (groupType != 1)
			throw new Exception(
					"You can insert images only when grouping by directory");

		if (!regions.contains(region))
			throw new Exception("Invalid region: " + region);

		imageItem.setFile(new File(url.getFile()));
		region.addImageItem(imageItem);

		return imageItem;
	}

	/**
	 * rename an imageItem
	 */
	public void rename(ImageItem imageItem, String newname) throws Exception {
		// The thumbnail belongs to the old file, so it is dropped first. If the rename fails, it
		// is rebuilt for the unchanged file.
		imageItem.deleteThumbnail();

		File newfile = new File(imageItem.getFile().getParentFile(), newname);

		if (!imageItem.getFile().renameTo(newfile)) {
			imageItem.createThumbs(true);

			throw new Exception("Cannot rename to " + newname);
		}

		imageItem.resetURL(newfile.toURL());
		imageItem.setFile(newfile);
		imageItem.createThumbs(true);
	}

	/**
	 * removes an imageItem (deletes its file)
	 */
	public void remove(ImageItem imageItem) throws Exception {
		// The file and its thumbnail are deleted, but the item is not taken out of its region.
		imageItem.deleteThumbnail();

		imageItem.getFile().delete();
	}

	public void sort() {
		sortRegions(true);
	}

	/**
	 * Copies the file corresponding to an image item.
	 */
	private void copyImage(ImageItem src, ImageItem target) throws Exception {
		File srcFile = src.getFile();
		File targetFile = target.getFile();

		// If either file is missing or both are the same file, nothing is copied.
		if (srcFile == null || targetFile == null) {
			return;
		}

		if (targetFile.equals(srcFile))
			return;

		// ---- Copy file -----------------
		if (!targetFile.getParentFile().exists()) {
			targetFile.getParentFile().mkdirs();
		}

		// copy
		long lastModified = srcFile.lastModified();
		FileUtil.copyFile(srcFile, targetFile);
		targetFile.setLastModified(lastModified);

		target.createThumbs(false);

	}

	/**
	 * add a new region to the Photomesa,doesn't do too much. Only adds the
	 * region to the end of list of regions.
	 */
	public void addRegion(Region region) throws Exception {
		// Appends to the full list even while a filter is active.
		regions.add(region);
	}

	/**
	 * Renames a region (directory)
	 */
	public void renameRegion(Region region, String newName) throws Exception {
		if (region == null || newName == null || newName.length() == 0) {
			throw new Exception("Invalid argument for renaming");
		}

		if (regions == null || !regions.contains(region)) {
			throw new Exception("Invalid region " + region.getName());
		}

		if (newName.equals(region.getName()))
			return;

		// When not grouped by directory, only the display name changes and the disk stays as it
		// is.
		if (getGroupType() != 1) {
			String[] message = {
					"File system is not changed unless you lay out images by using \"Group by Directory\"",
			"Please choose \"Group by Directory\" and try again to change the file system (directory name)" };
			JOptionPane.showMessageDialog(photomesa.getCanvas(), message,
					"File System Not Changed", JOptionPane.INFORMATION_MESSAGE);
			region.setName(newName);
			return;
		}

		// grouped by directory
		File oldDir = region.getDirectory();
		if (oldDir == null)
			throw new IOException("Invalid directory name");

		File newDir = new File(oldDir.getParent(), newName);
		// If the target name already exists, the user is told and nothing is renamed.
		if (newDir.exists()) {
			JOptionPane.showMessageDialog(photomesa.getCanvas(), newDir
					+ " already exists. Please choose another name",
					"Duplicate Name", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Renaming can change the directory's timestamp, so the old value is saved here and
		// restored afterwards.
		long lastModified = oldDir.lastModified();

		if (!oldDir.renameTo(newDir)) {
			JOptionPane
					.showMessageDialog(
							photomesa.getCanvas(),
							"Cannot rename "
							+ newDir
							+ " directory. Please check file permission. (e.g. read only?)",
							"Cannot Rename Directory",
							JOptionPane.ERROR_MESSAGE);
			return;
		}

		newDir.setLastModified(lastModified);
		region.setDirectory(newDir);
		region.setName(newName);

		Progress progress = null;
		if (photomesa.getShowProgress()) {
			progress = new Progress(photomesa, "PhotoMesa");
			progress.setLabel("Moving " + region.getImageItems().size()
					+ " image(s).");
			progress.setMinimum(0);
			progress.setMaximum(region.getImageItems().size());
		}

		// point all image items at the renamed directory
		for (int i = 0; i < region.getImageItems().size(); i++) {

			ImageItem imageItem = (ImageItem) region.getImageItems().get(i);

			try {
				File oldFile = imageItem.getFile();

				imageItem.deleteThumbnail();

				// --- update file location ---
				File newFile = new File(newDir, oldFile.getName());
				imageItem.resetURL(newFile.toURL());
				imageItem.setFile(newFile);

				// The directory is already renamed, so the file's time is read where it now is.
				newFile.setLastModified(newFile.lastModified());

				imageItem.createThumbs(false);

				if (progress != null)
					progress.setValue(i + 1);

				// Pending events are handled here, which lets the user cancel. The directory is
				// already renamed, so neither a cancel nor a failed thumbnail stops the loop: every
				// item must still be pointed at the new directory.
				photomesa.processQueuedEvents();
			} catch (InterruptedException e) {
				photomesa.setInterrupted(false);
			} catch (Exception ex) {
			}
		}

		if (progress != null)
			progress.dispose();
	}

	public void setSortType(int type) {
		// Re-sorts only when the type actually changes.
		if (sortType != type) {
			sortType = type;

			sort();
		}
	}

	public int getSortType() {
		return sortType;
	}

	public int getGroupType() {
		return groupType;
	}

	public File getBaseDir() {
		return baseDir;
	}

	public int getNumDirectory() {
		return numDirectory;
	}

	public int getNumImage() {
		return numImage;
	}

	public void clear() {
		imageItemTable.clear();
		regions.removeAllElements();
	}

	/**
	 * Changes the way photomesa layout - by date, directory, filename etc.
	 */
	public void reGroup(int groupType) {
		// The filtered regions belong to the old grouping, so the filter is dropped before the
		// rescan.
		this.groupType = groupType;

		filter = null;
		if (filteredRegions != null) {
			filteredRegions.removeAllElements();
			filteredRegions = null;
		}

		regions.removeAllElements();
		regions = createRegions();
	}

	/**
	 * Creates the regions and returns them as a vector.
	 */
	protected Vector createRegions() {
		// Also replaces the progress field. Reads photomesa, so the constructors must set it
		// before calling this.
		Vector tempRegions = new Vector();

		if (photomesa.getShowProgress()) {
			progress = new Progress(photomesa, "PhotoMesa");
			progress.setMinimum(0);
		} else {
			progress = null;
		}

		try {

			// This table keeps track of files that exist in the thumbs dir
			// Any that are not cleared by the end are deleted from the disk
			HashSet validThumbs = new HashSet();

			// fill up validThumbs with existing thumbnails
			try {
				// Errors while listing thumbnails are swallowed. The set is then partial, so fewer
				// stale thumbnails get deleted.
				File baseThumb = PhotoMesaThumbnailManager.getThumbnailBaseFile(baseDir, photomesa.getThumbnailBase());
				if (baseThumb != null)
					ImageFinder.findThumbnails(photomesa, progress, validThumbs,
							baseThumb, openSubDirectories);
			} catch (Exception e_caught) {
				// Something unexpected happened when looking for thumbnails.
				// This is okay for now
			}

			// 1 groups by directory, 2 and 3 by date, 4 by filename words. Any other value builds
			// no regions but still deletes every thumbnail found.
			switch (groupType) {
			case 1:
				ImageFinder.createRegionsByDirectory(photomesa, progress,
						tempRegions, validThumbs, baseDir,
						openSubDirectories);
				break;

			case 2:
				ImageFinder.createRegionsByDate(photomesa, progress,
						tempRegions, validThumbs, baseDir, 2,
						openSubDirectories);
				break;

			case 3:
				ImageFinder.createRegionsByDate(photomesa, progress,
						tempRegions, validThumbs, baseDir, 3,
						openSubDirectories);
				break;

			case 4:
				// Emptying the set means nothing gets deleted for this grouping.
				validThumbs.clear(); // keep all existing thumbnails
				ImageFinder.createRegionsByFilenameWords(photomesa, progress,
						tempRegions, validThumbs, baseDir,
						openSubDirectories);
				break;

			}

			// Remove all thumbnails that did not get recreated in this session
			for (Iterator it = validThumbs.iterator(); it.hasNext();) {
				File aFile = (File) it.next();
				PhotoMesaThumbnailManager.deleteThumbnail(aFile, photomesa.getThumbnailBase());
			}

		} catch (InterruptedException e) {
			// On interruption, no regions are returned and the deletion of stale thumbnails is
			// skipped.
			tempRegions.removeAllElements();
		}

		if (progress != null)
			progress.dispose();

		return tempRegions;
	}

	// //////////////////////////////////////

	/**
	 * Sorts the imageItems of a region.
	 */
	void sortImageItems(Vector imageItems) {
		// Type 1 sorts by file modification time, type 2 by URL ignoring case, and any other value
		// keeps the order. An empty list is left unchanged.
		final Object imageItemsArray[] = imageItems.toArray();

		if (imageItemsArray == null || imageItemsArray.length < 1)
			return;

		switch (sortType) {
		case 1:
			try {
				Arrays.sort(imageItemsArray, new Comparator() {
					public int compare(Object obj1, Object obj2) {
						if (((ImageItem) obj1).getFile() == null
								|| ((ImageItem) obj2).getFile() == null) {
							// Items without a file compare as equal to everything. Arrays.sort is
							// stable for objects, so equal items keep their previous order.
							return 0;
						}

						long n1 = ((ImageItem) obj1).getFile().lastModified();
						long n2 = ((ImageItem) obj2).getFile().lastModified();

						if (n1 < n2)
							return -1;
						else if (n1 == n2)
							return 0;
						else
							return 1;
					}
				});
			} catch (Exception ex) {
			}
			break;

		case 2:
			Arrays.sort(imageItemsArray, new Comparator() {
				public int compare(Object obj1, Object obj2) {
					try {
						return ((ImageItem) obj1).getURL().toString()
								.compareToIgnoreCase(
										(((ImageItem) obj2).getURL()
												.toString()));
					} catch (Exception ex) {
						return 0;
					}
				}
			});
			break;

		}

		// re-arrange according to new order
		imageItems.clear();
		for (int i = 0; i < imageItemsArray.length; i++) {
			imageItems.add(imageItemsArray[i]);
		}
	}

	/**
	 * Sorts the regions of the model by the current sort type.
	 */
	void sortRegions(boolean needChildrenSort) {
		// Sorts the visible list. With a filter set, the full region list keeps its old order.
		final Object[] regionsArray = getRegions().toArray();

		switch (sortType) {
		case 1:
			Arrays.sort(regionsArray, new Comparator() {
				public int compare(Object obj1, Object obj2) {

					long n1 = ((Region) obj1).getDate();
					long n2 = ((Region) obj2).getDate();

					if (n1 < n2)
						return -1;
					else if (n1 == n2)
						return 0;
					else
						return 1;
				}
			});
			break;

		case 2:
			Arrays.sort(regionsArray, new Comparator() {
				public int compare(Object obj1, Object obj2) {
					return ((Region) obj1).getName().compareToIgnoreCase(
							((Region) obj2).getName());
				}
			});
			break;

		}

		// re-arrange according to new order
		getRegions().clear();
		for (int i = 0; i < regionsArray.length; i++) {
			getRegions().add(regionsArray[i]);
		}

		// also sort imageItems of each region
		if (needChildrenSort) {
			for (Iterator iter = getRegions().iterator(); iter.hasNext();) {
				Region region = (Region) iter.next();
				sortImageItems(region.getImageItems());
			}
		}
	}
}
