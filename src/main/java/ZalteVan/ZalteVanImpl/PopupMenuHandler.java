/*
 * Shows a right-button context menu on the image canvas. The handler's mouse filter admits events
 * carrying the third-button mask. On release it stops the preview, and updateMenu relabels,
 * enables or hides the items from the selection, the image under the pointer and the current
 * region. The popup then appears at the pointer. The menu is built once. Its listeners read
 * onFocusImageItem and onFocusRegion, which updateMenu captures just before each showing, so an
 * action works on what was under the pointer when the menu opened. Rotate, recreate and resize act
 * on that one image in pan mode, or on every selected image in selection mode.
 */
package ZalteVan.ZalteVanImpl;

import ZalteVan.ThumbnailManager;

import edu.umd.cs.jazz.ZSceneGraphObject;
import edu.umd.cs.jazz.event.ZFilteredEventHandler;
import edu.umd.cs.jazz.event.ZMouseEvent;
import edu.umd.cs.jazz.event.ZMouseFilter;
import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZCanvas;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

	/**
	 * Builds on the Jazz filtered handler, whose filteredMouse callbacks receive the events that
	 * pass getMouseFilter.
	 */
	class PopupMenuHandler extends ZFilteredEventHandler {
		/**
		 * Supplies the event mode, the image under the pointer and the workAroundModeSwitching
		 * call that the editing actions end with.
		 */
		ZalteVanEventHandler eventHandler;
		/**
		 * Taken from eventHandler in the constructor rather than passed in, so eventHandler must
		 * already hold it when this handler is built.
		 */
		ZalteVanImpl photomesa;
		/**
		 * The component the popup is shown on and the slide shows are started on.
		 */
		ZCanvas canvas;
		JPopupMenu popup;

		/**
		 * Kept as fields because updateMenu changes their text, enabled state or visibility on
		 * every showing; the constructor must build them before any mouse release arrives.
		 */
		JMenuItem zoomIn;
		JMenuItem zoomOut;
		JMenuItem zoomOutTop;
		JMenuItem zoomToFit;
		JMenuItem zoomOneToOne;
		JMenuItem deleteImage;
		JMenuItem editImage;
		JMenuItem renameImage;
		JMenuItem renameGroup;
		JMenuItem rotate;
		JMenuItem refresh;
		JMenuItem resize;
		/**
		 * Kept as fields so updateMenu can hide them together with the editing items, which leaves
		 * no dividers next to hidden entries.
		 */
		JSeparator belowRotate;
		JSeparator belowRefresh;
		JSeparator belowRename;
		JSeparator belowResize;
		Vector imageItems = new Vector();

		/**
		 * Set by updateMenu from eventHandler.currentImageItem just before the menu shows; null
		 * when the pointer was not over an image. Every image action reads it later, when the item
		 * is chosen.
		 */
		ImageItem onFocusImageItem;
		/**
		 * The region that was current when the menu opened; only Rename Group uses it.
		 */
		Region onFocusRegion;

		/**
		 * The listeners read the fields only when an item is chosen, so the order of the
		 * assignments and createPopupMenu matters only in that photomesa must come from
		 * eventHandler.
		 */
		public PopupMenuHandler(ZalteVanEventHandler eventHandler, ZSceneGraphObject node,
			ZCanvas canvas) {
			super(node);
			this.eventHandler = eventHandler;
			photomesa = eventHandler.photomesa;
			this.canvas = canvas;
			createPopupMenu();
		}
		
		/**
		 * Builds the filter once and caches it in the inherited fMouseFilter. The or-mask admits
		 * events that have the third-button bit set.
		 */
		public ZMouseFilter getMouseFilter() {
			if (fMouseFilter == null) {
				fMouseFilter = new ZMouseFilter();
				fMouseFilter.setOrMask(InputEvent.BUTTON3_MASK);
			}
			return fMouseFilter;			
		}

		/**
		 * Presses are ignored; the menu opens on release only.
		 */
		public void filteredMousePressed(ZMouseEvent e) {
		}

		public void filteredMouseReleased(ZMouseEvent e) {
			// Repeats the mask test. For example, a release that carries only BUTTON1_MASK masks
			// to 0, which is not equal to BUTTON3_MASK, so it returns.
			if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != InputEvent.BUTTON3_MASK) {
				return;
			}
			// The menu is suppressed only when both hold: the right button is disabled and the
			// handler is in pan mode. In any other mode the menu still shows.
			if (!photomesa.getRightButtonEnabled() && eventHandler.getEventMode() == ZalteVanEventHandler.PAN_MODE) {
				return;
			}
			photomesa.preview.stop();
			// Must run before show so that the labels, states and the captured focus fields match
			// the moment of the click.
			updateMenu();
			// The event's x and y are passed to show with canvas as the invoker, so the menu is
			// placed relative to the canvas.
			popup.show(canvas, e.getX(), e.getY());
			}

		/**
		 * The order of the adds fixes the display order: the zoom-out pair, a separator, the three
		 * zoom-in items, a separator, the Rotate submenu, Recreate, Delete, Edit, the two renames,
		 * Resize and the Slide Show submenu. Items created without text get their labels from
		 * updateMenu.
		 */
		private void createPopupMenu() {
			popup=new JPopupMenu();
				
			zoomOut = new JMenuItem("Zoom Out");
			zoomOut.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					photomesa.zoomOutStep();
				}
			});
			popup.add(zoomOut);

			zoomOutTop = new JMenuItem("Zoom Out To Topmost Level");
			zoomOutTop.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					photomesa.zoomOut();
				}
			});
			popup.add(zoomOutTop);
			
			popup.addSeparator();
			
			// Created without text; updateMenu always sets "Zoom In" and decides whether it is
			// enabled.
			zoomIn = new JMenuItem();
			zoomIn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
						 // With no highlight bounds there is nothing to zoom to. This returns
						 // before magnificationPush, so nothing is pushed.
						 if (photomesa.hilite.getBounds() == null) {
							 return;
						 }
						 photomesa.magnificationPush();
						 photomesa.preview.stop();
 						 // When the highlight covers a single image and a focused image was
 						 // captured, the zoom targets that image's global bounds, makes it the
 						 // hires image and fires the selection event. Otherwise it centers on the
 						 // highlight bounds with no image event.
 						 if (photomesa.hilite.onSingleImage() && onFocusImageItem != null) {
							 photomesa.setHiresImageItem(onFocusImageItem);
							 Zoom.center(photomesa,onFocusImageItem.getGlobalBounds(),null);
							 photomesa.fireSingleImageSelected(onFocusImageItem);
						 }
						 else {
							 Zoom.center(photomesa,photomesa.hilite.getBounds(),null);
						 }
					}
			});
			popup.add(zoomIn);

			zoomToFit = new JMenuItem();
			zoomToFit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					 // updateMenu disables this item when no image is focused; this check covers
					 // any other way the listener could run.
					 if (onFocusImageItem == null) {
						return;
					}
					photomesa.preview.stop();
					photomesa.setHiresImageItem(onFocusImageItem);
					Zoom.center(photomesa,onFocusImageItem.getGlobalBounds(),null);
					photomesa.fireSingleImageSelected(onFocusImageItem);
				}
			});
			popup.add(zoomToFit);

			zoomOneToOne = new JMenuItem();
			zoomOneToOne.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					 if (onFocusImageItem == null) {
						return;
					}
					photomesa.preview.stop();
					// The preview is already stopped when a null or empty 1:1 bounds makes this
					// return, so that case neither zooms nor fires a selection event.
					ZBounds imageBounds = onFocusImageItem.getOneToOneBounds();
					if (imageBounds == null || imageBounds.isEmpty()) {
						return;
					}
					photomesa.setHiresImageItem(onFocusImageItem);
					Zoom.center(photomesa,imageBounds,null);
					photomesa.fireSingleImageSelected(onFocusImageItem);
					// The focus request is queued with invokeLater, so it runs after the current
					// event dispatch has finished rather than inside the menu's own handling.
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							photomesa.getCanvas().requestFocus();
						}
					});
					
				}
			});
			popup.add(zoomOneToOne);
			
			popup.addSeparator();

			// A JMenu is a JMenuItem, so holding the submenu in a JMenuItem field lets updateMenu
			// relabel, enable and hide it like the plain items.
			rotate = new JMenu("Rotate");
			popup.add(rotate);
			JMenuItem rotateR = new JMenuItem("Rotate Right");
			rotateR.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					// Mode 1 acts only on the focused image and reports a failure. Mode 2 acts
					// on every selected image and does nothing when the selection is null or
					// empty.
					if (eventHandler.getEventMode() == ZalteVanEventHandler.PAN_MODE) {
 						if (onFocusImageItem != null) {
							// When the factory returns null, the action does nothing in either
							// mode and shows no message.
							ThumbnailManager thumbnailManager = ThumbnailManagerFactory.getInstance();
							if (thumbnailManager != null) {
								try {
									thumbnailManager.rotateImageItem(onFocusImageItem,ImageItem.ROTATION_RIGHT);
									// Runs only if rotateImageItem returned without throwing; a
									// failure skips it and shows the error dialog instead.
									onFocusImageItem.refresh();
								}
								catch (Exception e) {
									JOptionPane.showMessageDialog(photomesa.getCanvas(), "Cannot rotate "+onFocusImageItem+": "+e.getMessage(),"Cannot Rotate Image",JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					}
					else if (eventHandler.getEventMode() == ZalteVanEventHandler.SELECTION_MODE) {
						if (photomesa.getSelectedImageItems() == null || photomesa.getSelectedImageItems().size() == 0) {
							return;
						}
						// A progress dialog is built only if getShowProgress is on. Its range is 0
						// to the selection size, and setValue(i+1) runs after each success; with
						// three images the values are 1, 2 and 3.
						Progress progress = null;
						if (photomesa.getShowProgress()) {
							progress = new Progress(photomesa,"PhotoMesa");
							progress.setLabel("Rotating "+photomesa.getSelectedImageItems().size()+" Images");
							progress.setMinimum(0);
							progress.setMaximum(photomesa.getSelectedImageItems().size());
						}
						ThumbnailManager thumbnailManager = ThumbnailManagerFactory.getInstance();
						if (thumbnailManager != null) {
							// The size and each element are read from getSelectedImageItems on
							// every pass instead of from a saved reference.
							for (int i = 0; i < photomesa.getSelectedImageItems().size(); i++) {
								ImageItem imageItem = (ImageItem) photomesa.getSelectedImageItems().elementAt(i);
								try {
									thumbnailManager.rotateImageItem(imageItem,ImageItem.ROTATION_RIGHT);
									imageItem.refresh();
									if (progress != null) {
										progress.setValue(i+1);
									}
									// Queued events are processed after each image so the display
									// and progress update between items. An InterruptedException
									// clears the interrupted flag and ends the loop; any other
									// exception is reported and also ends it. Images already
									// handled keep their change.
									photomesa.processQueuedEvents();
								}
								catch (java.lang.InterruptedException ex) {
									photomesa.setInterrupted(false);									
									break;
								}
								catch (Exception e) {
									JOptionPane.showMessageDialog(photomesa.getCanvas(), "Rotating stopped at "+imageItem+": "+e.getMessage(),"Cannot Rotate Image",JOptionPane.ERROR_MESSAGE);
									break;
								}
							}								
						}
						// Disposed after the loop whether it finished, broke off, or never ran
						// because the manager was null.
						if (progress != null) {
							progress.dispose();
						}
					}

					// Runs after either mode, including pan mode with no focused image. An empty
					// selection in selection mode returns earlier and skips both this call and the
					// focus request.
					eventHandler.workAroundModeSwitching();

					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							photomesa.getCanvas().requestFocus();
						}
					});
						
				}
				});
			rotate.add(rotateR);
			JMenuItem rotateL = new JMenuItem("Rotate Left");
			// Follows the same steps as Rotate Right with ROTATION_LEFT: the one focused image in
			// pan mode, or each selected image with progress in selection mode.
			rotateL.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					if (eventHandler.getEventMode() == ZalteVanEventHandler.PAN_MODE) {
						if (onFocusImageItem != null) {
							ThumbnailManager thumbnailManager = ThumbnailManagerFactory.getInstance();
							if (thumbnailManager != null) {
								try {
									thumbnailManager.rotateImageItem(onFocusImageItem,ImageItem.ROTATION_LEFT);
									onFocusImageItem.refresh();
								}
								catch (Exception e) {
									JOptionPane.showMessageDialog(photomesa.getCanvas(), "Cannot rotate "+onFocusImageItem+": "+e.getMessage(),"Cannot Rotate Image",JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					}
					else if (eventHandler.getEventMode() == ZalteVanEventHandler.SELECTION_MODE) {
						if (photomesa.getSelectedImageItems() == null || photomesa.getSelectedImageItems().size() == 0) {
							return;
						}
						Progress progress = null;
						if (photomesa.getShowProgress()) {
							progress = new Progress(photomesa,"PhotoMesa");
							progress.setLabel("Rotating "+photomesa.getSelectedImageItems().size()+" Images");
							progress.setMinimum(0);
							progress.setMaximum(photomesa.getSelectedImageItems().size());
						}
						ThumbnailManager thumbnailManager = ThumbnailManagerFactory.getInstance();
						if (thumbnailManager != null) {
							for (int i = 0; i < photomesa.getSelectedImageItems().size(); i++) {
								ImageItem imageItem = (ImageItem) photomesa.getSelectedImageItems().elementAt(i);
								try {
									thumbnailManager.rotateImageItem(imageItem,ImageItem.ROTATION_LEFT);
									imageItem.refresh();
									if (progress != null) {
										progress.setValue(i+1);
									}
									photomesa.processQueuedEvents();
								}
								catch (java.lang.InterruptedException ex) {
									photomesa.setInterrupted(false);									
									break;
								}
								catch (Exception e) {
									JOptionPane.showMessageDialog(photomesa.getCanvas(), "Rotating stopped at "+imageItem+": "+e.getMessage(),"Cannot Rotate Image",JOptionPane.ERROR_MESSAGE);
									break;
								}
							}								
						}
						if (progress != null) {
							progress.dispose();
						}
					}
					
					eventHandler.workAroundModeSwitching();
					
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							photomesa.getCanvas().requestFocus();
						}
					});
					
				}
				});
			rotate.add(rotateL);
			JMenuItem rotateF = new JMenuItem("Rotate Flip");
			// Follows the same steps as Rotate Right with ROTATION_FLIP.
			rotateF.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					if (eventHandler.getEventMode() == ZalteVanEventHandler.PAN_MODE) {
						if (onFocusImageItem != null) {
							ThumbnailManager thumbnailManager = ThumbnailManagerFactory.getInstance();
							if (thumbnailManager != null) {
								try {
									thumbnailManager.rotateImageItem(onFocusImageItem,ImageItem.ROTATION_FLIP);
									onFocusImageItem.refresh();
								}
								catch (Exception e) {
									JOptionPane.showMessageDialog(photomesa.getCanvas(), "Cannot rotate "+onFocusImageItem+": "+e.getMessage(),"Cannot Rotate Image",JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					}
					else if (eventHandler.getEventMode() == ZalteVanEventHandler.SELECTION_MODE) {
						if (photomesa.getSelectedImageItems() == null || photomesa.getSelectedImageItems().size() == 0) {
							return;
						}
						Progress progress = null;
						if (photomesa.getShowProgress()) {
							progress = new Progress(photomesa,"PhotoMesa");
							progress.setLabel("Rotating "+photomesa.getSelectedImageItems().size()+" Images");
							progress.setMinimum(0);
							progress.setMaximum(photomesa.getSelectedImageItems().size());
						}
						ThumbnailManager thumbnailManager = ThumbnailManagerFactory.getInstance();
						if (thumbnailManager != null) {
							for (int i = 0; i < photomesa.getSelectedImageItems().size(); i++) {
								ImageItem imageItem = (ImageItem) photomesa.getSelectedImageItems().elementAt(i);
								try {
									thumbnailManager.rotateImageItem(imageItem,ImageItem.ROTATION_FLIP);
									imageItem.refresh();
									if (progress != null) {
										progress.setValue(i+1);
									}
									photomesa.processQueuedEvents();
								}
								catch (java.lang.InterruptedException ex) {
									photomesa.setInterrupted(false);									
									break;
								}
								catch (Exception e) {
									JOptionPane.showMessageDialog(photomesa.getCanvas(), "Rotating stopped at "+imageItem+": "+e.getMessage(),"Cannot Rotate Image",JOptionPane.ERROR_MESSAGE);
									break;
								}
							}								
						}
						if (progress != null) {
							progress.dispose();
						}
					}

					eventHandler.workAroundModeSwitching();

					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							photomesa.getCanvas().requestFocus();
						}
					});
						
				}
				});
			rotate.add(rotateF);
				
			belowRotate = new JSeparator();
			popup.add(belowRotate);

			refresh = new JMenuItem("Recreate Thumbnails");
			refresh.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					// In pan mode any exception from refreshThumbnail is dropped without a
					// message, and the item's refresh is not called afterwards. In selection mode
					// each item's refresh follows its thumbnail refresh.
					if (eventHandler.getEventMode() == ZalteVanEventHandler.PAN_MODE) {
						if (onFocusImageItem != null) {
							ThumbnailManager thumbnailManager = ThumbnailManagerFactory.getInstance();
							if (thumbnailManager != null) {
								try {
									thumbnailManager.refreshThumbnail(onFocusImageItem);
								}
								catch (Exception e) {}
							}
						}
					}
					else if (eventHandler.getEventMode() == ZalteVanEventHandler.SELECTION_MODE) {
						if (photomesa.getSelectedImageItems() == null || photomesa.getSelectedImageItems().size() == 0) {
							return;
						}
						Progress progress = null;
						if (photomesa.getShowProgress()) {
							progress = new Progress(photomesa,"PhotoMesa");
							progress.setLabel("Recreating "+photomesa.getSelectedImageItems().size()+" Images");
							progress.setMinimum(0);
							progress.setMaximum(photomesa.getSelectedImageItems().size());
						}
						ThumbnailManager thumbnailManager = ThumbnailManagerFactory.getInstance();
						if (thumbnailManager != null) {
							for (int i = 0; i < photomesa.getSelectedImageItems().size(); i++) {
								ImageItem imageItem = (ImageItem) photomesa.getSelectedImageItems().elementAt(i);
								try {
									thumbnailManager.refreshThumbnail(imageItem);
									imageItem.refresh();
									if (progress != null) {
										progress.setValue(i+1);
									}
									photomesa.processQueuedEvents();
								}
								catch (java.lang.InterruptedException ex) {
									photomesa.setInterrupted(false);									
									break;
								}
								catch (Exception e) {
									break;
								}
							}								
						}
						if (progress != null) {
							progress.dispose();
						}
					}

					eventHandler.workAroundModeSwitching();

					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							photomesa.getCanvas().requestFocus();
						}
					});
						
				}
			});
			popup.add(refresh);

			belowRefresh = new JSeparator();
			popup.add(belowRefresh);
	
			// Created without text; updateMenu labels it with the image name or with the selection
			// count.
			deleteImage = new JMenuItem();
			deleteImage.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
 					// With at most one image selected, the focused image named by the item is
 					// deleted. With several selected, or no focused image, the selection is
 					// deleted. With neither, nothing is deleted.
 					if (photomesa.getSelectedImageItems().size() <= 1 && onFocusImageItem != null) {
 						onFocusImageItem.delete();
					}
					else if (photomesa.getSelectedImageItems().size() > 0) {
						photomesa.deleteSelectedImages();
					}
 					eventHandler.workAroundModeSwitching();

 					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							photomesa.getCanvas().requestFocus();
						}
					});
						
				}
				});
			popup.add(deleteImage);

			editImage = new JMenuItem();
			editImage.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
 					// updateMenu enables Edit only when an image is focused and at most one image
 					// is selected. Unlike the other editing actions, no focus request is queued
 					// afterwards.
 					photomesa.fireEdit(onFocusImageItem);
					eventHandler.workAroundModeSwitching();
				}
			});
			popup.add(editImage);

			renameGroup = new JMenuItem();
			renameGroup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					// updateMenu enables this only when a region was current at opening, so
					// onFocusRegion is normally non-null here.
					photomesa.renameManager.renameGroup(onFocusRegion);
					eventHandler.workAroundModeSwitching();
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							photomesa.getCanvas().requestFocus();
						}
					});
						
				}
			});
			popup.add(renameGroup);

			renameImage = new JMenuItem();
			renameImage.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					 // With at most one image selected, the focused image named by the item is
					 // renamed. It is wrapped in a one-element Vector because the rename box takes
					 // a Vector; this local shadows the field of the same name.
					 if (onFocusImageItem != null && photomesa.getSelectedImageItems().size() <= 1) {
						Vector imageItems = new Vector();
						imageItems.add(onFocusImageItem);
						photomesa.renameManager.showRenameImageItemBox(imageItems);
					}
					 else if (photomesa.getSelectedImageItems().size() > 0) {
					    photomesa.renameManager.showRenameImageItemBox(photomesa.getSelectedImageItems());
					}
					 eventHandler.workAroundModeSwitching();
					 javax.swing.SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								photomesa.getCanvas().requestFocus();
							}
						});
						
				}
			});
			popup.add(renameImage);

			belowRename = new JSeparator();
			popup.add(belowRename);

			resize = new JMenuItem("Resize");
			resize.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					// The size field starts with the current resize size. Quality is scaled by 10
					// to fit the 0 to 10 slider: 0.75 becomes (int)7.5, which is 7.
					JTextField textField = new JTextField(10);
					textField.setText(""+photomesa.getResizingImageSize());
					textField.selectAll();
					JLabel label = new JLabel("Image Quality");
					int quality = (int)(photomesa.getJPEGEncodeQuality() * 10);
					final JSlider slider = new JSlider(0, 10, quality);
					Hashtable labelTable = new Hashtable();
					labelTable.put(new Integer(0), new JLabel("Lower"));
					labelTable.put(new Integer(10), new JLabel("Higher"));
					slider.setLabelTable(labelTable);
					slider.setPaintLabels(true);
					Object[] message = {"Please input size and quality of images to be resize.", textField, label, slider};
					JOptionPane op = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, null, null);
					JDialog dialog = op.createDialog(photomesa.getCanvas(), "Resize Options");
					// createDialog makes a modal dialog, so show returns only after the user
					// closes it. The pressed option can be read from getValue only then.
					dialog.show();
					Object ret = op.getValue();
					String newSize = null;
					// Any result other than an Integer equal to YES_OPTION, such as No or closing
					// the window, leaves newSize null, and the action returns with nothing
					// changed.
					if (ret instanceof Integer) {
						int val = ((Integer)ret).intValue();
						if (val == JOptionPane.YES_OPTION) {
							newSize = textField.getText();
						}
					}

					if (newSize == null) {
						return;
					}
					int size = 0;
					try {
						// The text is trimmed before parsing, so " 640 " gives 640 while "abc"
						// shows a warning and returns. There is no range check, so 0 or a negative
						// number is passed on as typed.
						size = Integer.parseInt(newSize.trim());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(photomesa.getCanvas(), "Invalid resizing image size "+newSize,"Invalid Resize Option",JOptionPane.WARNING_MESSAGE);
						return;
					}
					// Converts the slider back to the 0 to 1 scale: 7 becomes 0.7f. A quality of
					// 0.75 shown unchanged therefore comes back as 0.7.
					float jpegCompressionQuality = slider.getValue() / 10f;
					// The dialog appears before the mode is checked. In a mode that is neither pan
					// nor selection, or with an empty selection, the user still fills it in and
					// nothing is resized.
					if (eventHandler.getEventMode() == ZalteVanEventHandler.PAN_MODE) {
						if (onFocusImageItem != null) {
							ThumbnailManager thumbnailManager = ThumbnailManagerFactory.getInstance();
							if (thumbnailManager != null) {
								try {
									// In pan mode the focused image is resized without a following
									// refresh call. The selection loop below calls refresh on each
									// item.
									thumbnailManager.resizeImageItem(onFocusImageItem,size,jpegCompressionQuality);
								}
								catch (Exception e) {
									JOptionPane.showMessageDialog(photomesa.getCanvas(), "Cannot resize "+onFocusImageItem+": "+e.getMessage(),"Cannot Resize Image",JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					}
					else if (eventHandler.getEventMode() == ZalteVanEventHandler.SELECTION_MODE) {
						if (photomesa.getSelectedImageItems() == null || photomesa.getSelectedImageItems().size() == 0) {
							return;
						}
						Progress progress = null;
						if (photomesa.getShowProgress()) {
							progress = new Progress(photomesa,"PhotoMesa");
							progress.setLabel("Resizing "+photomesa.getSelectedImageItems().size()+" Images");
							progress.setMinimum(0);
							progress.setMaximum(photomesa.getSelectedImageItems().size());
						}
						ThumbnailManager thumbnailManager = ThumbnailManagerFactory.getInstance();
						if (thumbnailManager != null) {
							for (int i = 0; i < photomesa.getSelectedImageItems().size(); i++) {
								ImageItem imageItem = (ImageItem) photomesa.getSelectedImageItems().elementAt(i);
								try {
									thumbnailManager.resizeImageItem(imageItem,size,jpegCompressionQuality);
									imageItem.refresh();
									if (progress != null) {
										progress.setValue(i+1);
									}
									photomesa.processQueuedEvents();
								}
								catch (java.lang.InterruptedException ex) {
									photomesa.setInterrupted(false);									
									break;
								}
								catch (Exception e) {
									JOptionPane.showMessageDialog(photomesa.getCanvas(), "Resizing stopped at "+imageItem+": "+e.getMessage(),"Cannot Resize Image",JOptionPane.ERROR_MESSAGE);
									break;
								}
							}								
						}
						if (progress != null) {
							progress.dispose();
						}
					}

					eventHandler.workAroundModeSwitching();

					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							photomesa.getCanvas().requestFocus();
						}
					});
						
				}
				});
			popup.add(resize);

			belowResize = new JSeparator();
			popup.add(belowResize);
			
			// The slide-show items are local variables, not fields, so updateMenu never changes
			// them: they stay visible and enabled in every state.
			JMenu slideShow = new JMenu("Slide Show");

			JMenuItem ssAll = new JMenuItem("Slide Show with All Images");
			ssAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					photomesa.preview.stop();
					// SlideShow.show is called with the application object here, with a region for
					// the group item, and with the selection Vector for the selected item.
					SlideShow.show(canvas,photomesa);
					}
				});
			slideShow.add(ssAll);

			JMenuItem ssGroup = new JMenuItem("Slide Show with Images of the Current Group");
			ssGroup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					// With no current region the item does nothing, and the preview keeps running.
					if (photomesa.getCurrentRegion() != null) {
						photomesa.preview.stop();
						SlideShow.show(canvas,photomesa.getCurrentRegion());
					}
					}
				});
			slideShow.add(ssGroup);

			JMenuItem ssSelected = new JMenuItem("Slide Show with Selected Images");
			ssSelected.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					photomesa.preview.stop();
					// The selection Vector is passed as returned, so it may be empty.
					SlideShow.show(canvas,photomesa.getSelectedImageItems());
					}
				});
			slideShow.add(ssSelected);

			popup.add(slideShow);		
			
		}
		
		/**
		 * Appends after the Slide Show submenu. Items added this way are never touched by
		 * updateMenu.
		 */
		void addMenuItem(JMenuItem item) {
			popup.add(item);
		}
		
		private void updateMenu() {
			// This local shadows the field of the same name, and size is called on it without a
			// null check. The focus fields captured next are the ones every listener reads.
			Vector imageItems = photomesa.getSelectedImageItems();
			onFocusImageItem = eventHandler.currentImageItem;
			onFocusRegion = photomesa.currentRegion;

 			// Keeps only the text after the last slash: "trips/beach/a.jpg" gives "a.jpg". A slash
 			// at index 0 fails the index > 0 test, so "/a.jpg" stays whole. An empty name is used
 			// when no image is focused.
 			String imageName = "";
 			if (onFocusImageItem != null) {
 				imageName = onFocusImageItem.toString();
 				int index = imageName.lastIndexOf("/");
 				if (index > 0) {
 					imageName = imageName.substring(index+1);
 				}
 			}
			// The enabled state and the label depend only on the region. Whether the item is
			// visible is decided below with the other editing items.
			if (onFocusRegion == null) {
				renameGroup.setEnabled(false);
				renameGroup.setText("Rename Group");
			}
			else {
				renameGroup.setEnabled(true);
				renameGroup.setText("Rename Group \""+onFocusRegion.getName()+"\"");
			} 			
 			// The focused image decides first. If the pointer was not on an image, this branch
 			// applies even when several images are selected. Only after that does the selection
 			// count choose between the other two branches.
 			if (onFocusImageItem == null) {
				// Zoom In stays usable without a focused image only when there is a current region
				// and the highlight bounds are not empty.
				if (photomesa.currentRegion != null && ! photomesa.hilite.emptyBounds) {
					zoomIn.setText("Zoom In");
					zoomIn.setEnabled(true);
				} else {
					zoomIn.setText("Zoom In");
					zoomIn.setEnabled(false);
				}
				zoomToFit.setText("Zoom In To Full Screen");
				zoomToFit.setEnabled(false);					
				zoomOneToOne.setText("Zoom In To 1:1 View");
				zoomOneToOne.setEnabled(false);					
				// The editing items are shown but disabled. The Rotate submenu's text is not set
				// in this branch, so it keeps the label from the previous showing.
				if (photomesa.getEditingContextMenuEnabled()) {
					rotate.setVisible(true);
					refresh.setVisible(true);
					deleteImage.setVisible(true);
					renameImage.setVisible(true);
					renameGroup.setVisible(true);
					editImage.setVisible(true);
					resize.setVisible(true);
					belowRotate.setVisible(true);
					belowRefresh.setVisible(true);
					belowRename.setVisible(true);
					belowResize.setVisible(true);
					rotate.setEnabled(false);
					refresh.setEnabled(false);
					deleteImage.setText("Delete Image");
					deleteImage.setEnabled(false);
					renameImage.setText("Rename Image");
					renameImage.setEnabled(false);
					resize.setText("Resize Image");
					resize.setEnabled(false);
					refresh.setText("Recreate Thumbnail");
					refresh.setEnabled(false);
					editImage.setText("Edit Image");
					editImage.setEnabled(false);
				} else {
					// With the editing menu turned off, every editing item and its separator is
					// hidden, including Rename Group, whatever state it was given above.
					rotate.setVisible(false);
					refresh.setVisible(false);
					deleteImage.setVisible(false);
					renameImage.setVisible(false);
					renameGroup.setVisible(false);
					editImage.setVisible(false);
					resize.setVisible(false);
					belowRotate.setVisible(false);
					belowRefresh.setVisible(false);
					belowRename.setVisible(false);
					belowResize.setVisible(false);
				}
			}
			else if (imageItems.size() == 1 || imageItems.size() == 0) {
				zoomIn.setText("Zoom In");
				zoomIn.setEnabled(true);
				zoomToFit.setText("Zoom In "+imageName+" To Full Screen");
				zoomToFit.setEnabled(true);					
				zoomOneToOne.setText("Zoom In "+imageName+" To 1:1 View");
				zoomOneToOne.setEnabled(true);					
				if (photomesa.getEditingContextMenuEnabled()) {
					rotate.setVisible(true);
					refresh.setVisible(true);
					deleteImage.setVisible(true);
					renameImage.setVisible(true);
					renameGroup.setVisible(true);
					editImage.setVisible(true);
					resize.setVisible(true);
					belowRotate.setVisible(true);
					belowRefresh.setVisible(true);
					belowRename.setVisible(true);
					belowResize.setVisible(true);
					rotate.setEnabled(true);
					rotate.setText("Rotate "+imageName);
					deleteImage.setText("Delete "+imageName);
					deleteImage.setEnabled(true);
					editImage.setText("Edit "+imageName);
					editImage.setEnabled(true);
					renameImage.setText("Rename "+imageName);
					renameImage.setEnabled(true);
					resize.setText("Resize "+imageName);
					resize.setEnabled(true);
					refresh.setText("Recreate Thumbnails of "+imageName);
					refresh.setEnabled(true);
					editImage.setText("Edit "+imageName);
					editImage.setEnabled(true);
				} else {
					rotate.setVisible(false);
					refresh.setVisible(false);
					deleteImage.setVisible(false);
					renameImage.setVisible(false);
					renameGroup.setVisible(false);
					editImage.setVisible(false);
					resize.setVisible(false);
					belowRotate.setVisible(false);
					belowRefresh.setVisible(false);
					belowRename.setVisible(false);
					belowResize.setVisible(false);
				}
			}
	
			else if (imageItems.size() > 1) {
				zoomIn.setText("Zoom In");
				zoomIn.setEnabled(false);
				zoomToFit.setText("Zoom In To Full Screen");
				zoomToFit.setEnabled(false);					
				zoomOneToOne.setText("Zoom In To 1:1 View");
				zoomOneToOne.setEnabled(false);					
				if (photomesa.getEditingContextMenuEnabled()) {
					rotate.setVisible(true);
					refresh.setVisible(true);
					deleteImage.setVisible(true);
					renameImage.setVisible(true);
					renameGroup.setVisible(true);
					editImage.setVisible(true);
					resize.setVisible(true);
					belowRotate.setVisible(true);
					belowRefresh.setVisible(true);
					belowRename.setVisible(true);
					belowResize.setVisible(true);
					rotate.setText("Rotate "+imageItems.size()+" images ["+imageName+" ...]");
					rotate.setEnabled(true);
					deleteImage.setText("Delete "+imageItems.size()+" images ["+imageName+" ...]");
					deleteImage.setEnabled(true);
					editImage.setText("Edit Image");
					editImage.setEnabled(false);
					renameImage.setText("Rename "+imageItems.size()+" images ["+imageName+" ...]");
					renameImage.setEnabled(true);
					resize.setText("Resize "+imageItems.size()+" images ["+imageName+" ...]");
					resize.setEnabled(true);
					refresh.setText("Recreate Thumbnails of "+imageItems.size()+" images ["+imageName+" ...]");
					refresh.setEnabled(true);
				} else {
					rotate.setVisible(false);
					refresh.setVisible(false);
					deleteImage.setVisible(false);
					renameImage.setVisible(false);
					renameGroup.setVisible(false);
					editImage.setVisible(false);
					resize.setVisible(false);
					belowRotate.setVisible(false);
					belowRefresh.setVisible(false);
					belowRename.setVisible(false);
					belowResize.setVisible(false);
				}
			}
		}
	}
