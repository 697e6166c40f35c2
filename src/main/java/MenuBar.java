/*
 * Builds the application's menu bar in its constructor, adding File, Edit, Go, View and Help menus
 * from left to right. Each item gets a background colour, mnemonic, optional accelerator and an
 * ActionListener that forwards to the PhotoMesa object or to static ZalteVan_2 helpers. The item
 * states are read once, at build time, to preselect the sort, group and layout radio items and to
 * decide whether a Register entry exists. The listeners call photomesa.getZalteVan() anew on every
 * click rather than caching it, so they act on whatever ZalteVan_2 the application holds at that
 * moment. The View menu's pane check boxes and the representative-image check box keep their
 * related selections in step by hand, while ButtonGroups handle the radio items.
 */
import ZalteVan.ZalteVanImpl.ImageItem;
import ZalteVan.ZalteVanImpl.ZalteVanEventHandler;
import ZalteVan.ZalteVanImpl.ZalteVanImpl;
import ZalteVan.ZalteVan_2;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/////////////////////////////////////////////////////////////////////////
//The MenuBar class corresponds to the menu bar of PhotoMesa. 
//It contains all the menu items of PhotoMesa
////////////////////////////////////////////////////////////////////////
		class MenuBar extends JMenuBar{
				/**
				 * The application object that every menu action is sent to. The anonymous
				 * listeners capture the constructor parameter of the same name, which shadows this
				 * field, but it is the same object stored here.
				 */
				PhotoMesa photomesa;	
				
				/**
				 * Holds the Help menu once the constructor reaches it; null before that.
				 */
				JMenu help = null;
				/**
				 * Stays null unless the license reports a trial, in which case it holds the
				 * Register entry added to the Help menu.
				 */
				JMenuItem registerItem = null;
				
				/**
				 * Static, so one slot is shared by every MenuBar: each constructor overwrites it,
				 * and the View pane listeners read whichever item it holds when they run.
				 */
				static JCheckBoxMenuItem filePane ; 

				/**
				 * Builds every menu in order and adds each to the bar when it is complete, which
				 * fixes their left-to-right order. It reads photomesa.menuBackground,
				 * photomesa.state, photomesa.license and photomesa.getZalteVan().getLayoutType()
				 * directly, so all of these must already be set when the bar is constructed.
				 */
				public MenuBar(PhotoMesa photomesa){
					this.photomesa = photomesa;
					
					// The same background colour is set explicitly on the bar, on every menu and
					// on every item, so a new item needs its own setBackground call to match.
					setBackground(photomesa.menuBackground);
			
				
					JMenu fileMenu = new JMenu("File");
					fileMenu.setBackground(photomesa.menuBackground);
					fileMenu.setMnemonic('F');
					JMenuItem newGroupItem = new JMenuItem("New Group...");
					newGroupItem.setBackground(photomesa.menuBackground);
					newGroupItem.setMnemonic('N');
					newGroupItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent event){
											
							// Clears the status bar to a single space before the new group is
							// made, as most View and Edit actions here also do.
							photomesa.setStatusBarText(" "); 
							photomesa.newGroup();
							        
						}
					});
					fileMenu.add(newGroupItem);
					fileMenu.addSeparator();
					JMenuItem openItem = new JMenuItem("Open...");
					openItem.setBackground(photomesa.menuBackground);
					openItem.setMnemonic('O');
					// Ctrl+O runs the same open() call as a click on the item.
					openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
				
					openItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {	
							photomesa.open();
						}
					});
					fileMenu.add(openItem);
					
					JMenuItem exitItem = new JMenuItem("Exit...");
					exitItem.setBackground(photomesa.menuBackground);
					exitItem.setMnemonic('X');

					exitItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) { 
       					  // Ends the JVM with status 0 straight away; nothing in this handler
       					  // saves state or asks for confirmation.
       					  System.exit(0);
      					}
					});
					fileMenu.add(exitItem);  
					add(fileMenu);
					
					JMenu editMenu = new JMenu("Edit");
					editMenu.setBackground(photomesa.menuBackground);
					editMenu.setMnemonic('E');
					
					JMenuItem deleteItem = new JMenuItem("Delete Selected Images");
					deleteItem.setBackground(photomesa.menuBackground);
					deleteItem.setMnemonic('D');
					// The bare Delete key, with no modifier, fires this item.
					deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0));
					deleteItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
						  // pan mode acts on the current image, selection mode on the selected images
						  if(photomesa.getZalteVan().getEventHandler().getEventMode() == ZalteVanEventHandler.PAN_MODE){
							  // Hands the current image item to deleteImage as is; whether that
							  // item may be null is left to deleteImage.
							  photomesa.deleteImage(photomesa.getZalteVan().getCurrentImageItem());
						  }else if(photomesa.getZalteVan().getEventHandler().getEventMode() == ZalteVanEventHandler.SELECTION_MODE){
							  photomesa.deleteSelectedImages();
						  }
						}
					});
					editMenu.add(deleteItem);
					
					JMenuItem renameItem = new JMenuItem("Rename Selected Images");
					renameItem.setBackground(photomesa.menuBackground);
					renameItem.setMnemonic('S');
					// F2 with no modifier fires Rename, whichever mode is active.
					renameItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2,0));
                                        
                    renameItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
						  photomesa.setStatusBarText(" "); 
						  // The mode test runs in the reverse order from Delete, but it maps the
						  // same way: selection mode renames the selection and pan mode renames the
						  // current image.
						  if(photomesa.getZalteVan().getEventHandler().getEventMode() == ZalteVanEventHandler.SELECTION_MODE){
							  photomesa.renameSelectedImages();
						  }else if(photomesa.getZalteVan().getEventHandler().getEventMode() == ZalteVanEventHandler.PAN_MODE){
							  photomesa.renameImageItem(photomesa.getZalteVan().getCurrentImageItem());
						  }
						}
					});
					editMenu.add(renameItem);
					
					JMenuItem copyItem = new JMenuItem("Copy");
					copyItem.setBackground(photomesa.menuBackground);
					copyItem.setEnabled(true);
					copyItem.setMnemonic('C');
					// Ctrl+C and Ctrl+V belong to the menu items, so while the bar's window is
					// focused these keys go through the handlers below.
					copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK));
					copyItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event)
						{
							// The status text goes through two steps. "Processing image(s)" is set
							// first, then copy()'s boolean replaces it: true gives "Ready to
							// copy", false gives "No image is selected to copy".
							photomesa.setStatusBarText("Processing image(s)");
							if(photomesa.getZalteVan().copy())
							{
								photomesa.setStatusBarText("Ready to copy");
							}
							else
							{
								photomesa.setStatusBarText("No image is selected to copy");
							}
						}
					});
					editMenu.add(copyItem);
					
					JMenuItem pasteItem = new JMenuItem("Paste");
					pasteItem.setBackground(photomesa.menuBackground);
					pasteItem.setEnabled(true);
					pasteItem.setMnemonic('P');
					pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK));
					pasteItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							
							// When the current layout does not allow drops, nothing is pasted and
							// an information dialog explains why. JOptionPane shows each element
							// of the String array on its own line.
							if (!photomesa.getZalteVan().getAllowDrop()){
								String msg[] = {"This layout does not allow users to paste images into a group",
																"Please try the other layout"};
								JOptionPane.showMessageDialog(photomesa.frame, 
																msg, 
																"PhotoMesa Information", 
																JOptionPane.INFORMATION_MESSAGE);		
							}else{
						  		photomesa.setStatusBarText(" "); 
								// Reads whatever the system clipboard holds at the moment of the
								// click. The clipboard itself is passed as the requestor argument
								// of getContents.
								Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	 	 						Transferable content = clipboard.getContents(clipboard);
								// The whole Transferable goes to paste() with the other two
								// arguments null, so ZalteVan_2 decides which flavours it accepts.
								photomesa.getZalteVan().paste(content, null, null);
							}
						}
					});
					editMenu.add(pasteItem);
					
					
					editMenu.addSeparator();
					
					JMenu rotateMenu = new JMenu("Rotate Selected Images");
					rotateMenu.setMnemonic('R');
					rotateMenu.setBackground(photomesa.menuBackground);
					
					JMenuItem rotateRightItem = new JMenuItem("Rotate Right");
					rotateRightItem.setBackground(photomesa.menuBackground);
					rotateRightItem.setEnabled(true);
					rotateRightItem.setMnemonic('R');
					rotateRightItem.addActionListener(new ActionListener(){
					
						public void actionPerformed(ActionEvent event){
							
							 // Fetched once per click, so both branches and the loop use the same
							 // instance.
							 ZalteVan_2 zaltevan = photomesa.getZalteVan();
							
						  	if(zaltevan.getEventHandler().getEventMode() == ZalteVanEventHandler.SELECTION_MODE){			  	
							
						  	// Each selected item turns one step right. An empty selection makes
						  	// the loop run zero times, and the size is read again on every pass.
						  	for(int i = 0; i < zaltevan.getSelectedImageItems().size() ; i++){ 
										ZalteVan_2.rotateImage(zaltevan.getSelectedImageItems().get(i),ImageItem.ROTATION_RIGHT);
								}
								
	
							return;
							
						  }else if(zaltevan.getEventHandler().getEventMode() == ZalteVanEventHandler.PAN_MODE){
						  		
						  		// In pan mode only the current image turns. Any mode other than pan
						  		// or selection mode leaves every image as it is.
						  		ZalteVan_2.rotateImage(zaltevan.getCurrentImageItem(),ImageItem.ROTATION_RIGHT);
								
						}
							
					}
   				 });
				
				 rotateMenu.add(rotateRightItem);
				 
				 JMenuItem rotateLeftItem = new JMenuItem("Rotate Left");
				 rotateLeftItem.setBackground(photomesa.menuBackground);
				 rotateLeftItem.setEnabled(true);
				 rotateLeftItem.setMnemonic('L');
				 rotateLeftItem.addActionListener(new ActionListener(){
					 
					  public void actionPerformed(ActionEvent event){
						  
						  // Rotate Left follows the same pattern as Rotate Right, with
						  // ROTATION_LEFT: every selected item in selection mode, only the current
						  // item in pan mode.
						  ZalteVan_2 zaltevan = photomesa.getZalteVan();
						  
						  if(zaltevan.getEventHandler().getEventMode() == ZalteVanEventHandler.SELECTION_MODE){
						
								for(int i = 0; i < zaltevan.getSelectedImageItems().size() ; i++){ 
										// Each item is rotated separately through the static
										// helper, so a selection of three items means three
										// rotateImage calls.
										ZalteVan_2.rotateImage(zaltevan.getSelectedImageItems().get(i),ImageItem.ROTATION_LEFT);
								}
							
							return;
						  }else if(zaltevan.getEventHandler().getEventMode() == ZalteVanEventHandler.PAN_MODE){
						  		ZalteVan_2.rotateImage(zaltevan.getCurrentImageItem(),ImageItem.ROTATION_LEFT);
						  }
					}
					
                 });
				 
				rotateMenu.add(rotateLeftItem);
				
				JMenuItem rotateFlipItem = new JMenuItem("Rotate Flip");
				rotateFlipItem.setBackground(photomesa.menuBackground);
				rotateFlipItem.setEnabled(true);
				rotateFlipItem.setMnemonic('F');
				rotateFlipItem.addActionListener(new ActionListener(){
					
				   public void actionPerformed(ActionEvent event){
					
					   // Rotate Flip applies ROTATION_FLIP through the same two-mode branch. Any
					   // other event mode does nothing.
					   ZalteVan_2 zaltevan = photomesa.getZalteVan();
					   
					    if(zaltevan.getEventHandler().getEventMode() == ZalteVanEventHandler.SELECTION_MODE){
							 
							for(int i = 0; i < zaltevan.getSelectedImageItems().size() ; i++){ 
																						
										ZalteVan_2.rotateImage( zaltevan.getSelectedImageItems().get(i),ImageItem.ROTATION_FLIP);
								
							}
                            return;
					    }else if(zaltevan.getEventHandler().getEventMode() == ZalteVanEventHandler.PAN_MODE){
							ZalteVan_2.rotateImage(zaltevan.getCurrentImageItem(),ImageItem.ROTATION_FLIP);
					    }
		     	}
 				
 				});
 			   
				rotateMenu.add(rotateFlipItem);
				editMenu.add(rotateMenu);
							
				editMenu.addSeparator();
			
			JMenu thumbnailsMenu = new JMenu("Thumbnails");
			thumbnailsMenu.setMnemonic('T');
			thumbnailsMenu.setBackground(photomesa.menuBackground);
			
			JMenuItem recreateAllThumbnailsItem = new JMenuItem("Recreate Thumbnails for All Loaded Images");
			recreateAllThumbnailsItem.setBackground(photomesa.menuBackground);
			recreateAllThumbnailsItem.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent event){
				
				 // Passes the whole ZalteVan_2 so the helper itself decides which images count as
				 // loaded.
				 ZalteVan_2.refreshAllThumbnails(photomesa.getZalteVan());
			}
					
		   });
		   
		    thumbnailsMenu.add(recreateAllThumbnailsItem);
		   
			JMenuItem recreateSelectedThumbnailsItem = new JMenuItem("Recreate Thumbnails for Selected Images");
			recreateSelectedThumbnailsItem.setBackground(photomesa.menuBackground);
			recreateSelectedThumbnailsItem.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent event){
				
				 // Unlike the item above, this passes the current selection list, so an empty
				 // selection hands the helper an empty list.
				 ZalteVan_2.refreshThumbnails(photomesa.getZalteVan(),photomesa.getZalteVan().getSelectedImageItems());
			}

				
	   });
		  
					thumbnailsMenu.add(recreateSelectedThumbnailsItem);
					
		    JMenuItem deleteAllThumbnailsItem = new JMenuItem("Delete Thumbnails for All Loaded Images");
			deleteAllThumbnailsItem.setBackground(photomesa.menuBackground);
			deleteAllThumbnailsItem.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent event){
				
					// Thumbnails are deleted first. The dialog that follows is shown
					// unconditionally and only informs the user; it does not regenerate anything.
					ZalteVan_2.deleteAllThumbnails(photomesa.getZalteVan());
					String msg[] = {"Since all thumbnails are deleted, images may not be viewed correctly",
																"Please reopen the directory you chose to regenerate thumbnails."};
					JOptionPane.showMessageDialog(photomesa.frame, 
																msg, 
																"PhotoMesa Information", 
																JOptionPane.INFORMATION_MESSAGE);		
			   }
					
	  });
			
					thumbnailsMenu.add(deleteAllThumbnailsItem);
					
					editMenu.add(thumbnailsMenu);	
					
				    editMenu.addSeparator();
					
					// Built as a JCheckBoxMenuItem, so each click flips its check mark, but the
					// listener ignores that state and always passes true.
					JMenuItem preferencesItem = new JCheckBoxMenuItem("Preferences");
					preferencesItem.setBackground(photomesa.menuBackground);
					preferencesItem.setMnemonic('e');
					// Ctrl+P opens the preferences the same way a click does.
					preferencesItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
					
					preferencesItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) { 
							photomesa.setPrefsVisible(true);
						}
					});
					editMenu.add(preferencesItem);
					add(editMenu);         
					
									
				    JMenu goMenu = new JMenu("Go");
					goMenu.setBackground(photomesa.menuBackground);
					goMenu.setMnemonic('G');
					
					JMenuItem backItem = new JMenuItem("Back");
					backItem.setBackground(photomesa.menuBackground);
					backItem.setMnemonic('B');
					// Ctrl+Left is bound here, while the plain Left arrow is bound to the Left
					// item below; only the modifier tells the two apart.
					backItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,InputEvent.CTRL_MASK));
				
					backItem.addActionListener(new ActionListener() {
						// Back runs from a click, the keyboard or Ctrl+Left; on the canvas, its key
						// handling takes Ctrl+Left and consumes it.
						public void actionPerformed(ActionEvent event) {    
							// Steps the ZalteVan_2 view history back one entry. Forward below
							// calls historyForward() in the same way.
							photomesa.getZalteVan().historyBack();
						}
					});  
					goMenu.add(backItem);
					
					JMenuItem forwardItem = new JMenuItem("Forward");
					forwardItem.setBackground(photomesa.menuBackground);
					forwardItem.setMnemonic('F');
					// Ctrl+Right pairs with Back's Ctrl+Left, and the plain Right arrow belongs to
					// the Right item.
					forwardItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,InputEvent.CTRL_MASK));
					forwardItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {  
							photomesa.getZalteVan().historyForward();
						}
					});
					goMenu.add(forwardItem);
					
					goMenu.addSeparator();
					
					JMenuItem leftItem = new JMenuItem("Left");
					leftItem.setBackground(photomesa.menuBackground);
					leftItem.setMnemonic('L');
					leftItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0));
                                        
					leftItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {     
						  // The four direction items all pass the current ZalteVan_2 to a static
						  // ZalteVan_2 helper and are bound to the unmodified arrow keys.
						  ZalteVan_2.goLeft(photomesa.getZalteVan()); 
						}
					});
					goMenu.add(leftItem);  
					
					JMenuItem rightItem = new JMenuItem("Right");
					rightItem.setBackground(photomesa.menuBackground);
					rightItem.setMnemonic('R');
					rightItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0));
                                        
					rightItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {     
						ZalteVan_2.goRight(photomesa.getZalteVan()); 
						}
					});
					goMenu.add(rightItem);
					
					JMenuItem upItem = new JMenuItem("Up");
					upItem.setBackground(photomesa.menuBackground);
					upItem.setMnemonic('U');
					upItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP,0));

					upItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {     
							ZalteVan_2.goUp(photomesa.getZalteVan());
						}
					});
					goMenu.add(upItem);
					
					JMenuItem downItem = new JMenuItem("Down");
					downItem.setBackground(photomesa.menuBackground);
					downItem.setMnemonic('D');
					downItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0));

					downItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {     
						ZalteVan_2.goDown(photomesa.getZalteVan()); 
						}
					});
					goMenu.add(downItem);
					
					add(goMenu);
					
					 JMenu viewMenu = new JMenu("View");
					 viewMenu.setBackground(photomesa.menuBackground);
					 viewMenu.setMnemonic('V');
					 
					// Makes the two sort radio items mutually exclusive, so selecting one
					// deselects the other without any code in the listeners.
					ButtonGroup sortButtons = new ButtonGroup();					  
					       
					// Assigns the shared static field, not a local variable, which is why no final
					// local exists for it.
					filePane  =  new JCheckBoxMenuItem("File Pane");
					filePane.setBackground(photomesa.menuBackground);
					
					// Declared final so the anonymous listeners below can refer to it.
					final  JCheckBoxMenuItem searchPane =  new JCheckBoxMenuItem("Search Pane");
					searchPane.setBackground(photomesa.menuBackground);
			
					final  JCheckBoxMenuItem favoritePane =  new JCheckBoxMenuItem("Favorite Photos");
					favoritePane.setBackground(photomesa.menuBackground);
									 
										
					filePane.setMnemonic('F');
					filePane.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,InputEvent.CTRL_MASK));
					filePane.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {     
						 // The check box has already toggled by the time actionPerformed runs, so
						 // isSelected() is the new state. Checking it unchecks the other two
						 // boxes. setSelected does not fire ActionListeners, so the other panes'
						 // setVisible methods are not called from here.
						 photomesa.setFilePaneVisible(filePane.isSelected());
						 if(filePane.isSelected()){
						     searchPane.setSelected(false);
							 favoritePane.setSelected(false);
						 }
						 
						}
					});
					 viewMenu.add(filePane);
				
					searchPane.setMnemonic('S');
					searchPane.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK));
					searchPane.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {    
						  // For example, with File Pane checked, checking Search Pane calls
						  // setSearchPaneVisible(true) and clears the File and Favorite check
						  // marks. Unchecking Search Pane only calls setSearchPaneVisible(false)
						  // and leaves the other boxes as they were.
						  photomesa.setSearchPaneVisible(searchPane.isSelected());
						  if(searchPane.isSelected()){
						     filePane.setSelected(false);
							 favoritePane.setSelected(false);
						 }
						}  
					});
					 viewMenu.add(searchPane);
					 
					favoritePane.setMnemonic('F');
					favoritePane.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,InputEvent.CTRL_MASK));
					favoritePane.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {    
						    // Same exclusive pattern for Favorite Photos, which is bound to
						    // Ctrl+A.
						    photomesa.setFavoritePaneVisible(favoritePane.isSelected());
						  if(favoritePane.isSelected()){
						     filePane.setSelected(false);
							 searchPane.setSelected(false);
						 }  
						}  
					});
					 viewMenu.add(favoritePane);
					
					viewMenu.addSeparator(); 
					
					JMenuItem sortByDateItem  = new JRadioButtonMenuItem("Sort by Date");
					sortByDateItem.setBackground(photomesa.menuBackground);
					
					// sort type 1: by date, 2: by name
					if(photomesa.state.getSortType() == 1){
						sortByDateItem.setSelected(true);
					}
					   
					sortByDateItem.setMnemonic('D');
					sortByDateItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,InputEvent.CTRL_MASK));
					sortByDateItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {   
						    
                       	   photomesa.setStatusBarText(" "); 
                       	   // The new sort code is written to both state and data before
                       	   // relayout(), so both objects hold the same value when the canvas is
                       	   // redone. The info pane is reset last.
                       	   photomesa.state.setSortType(1);
                       	   photomesa.data.setSortType(1);
                       	   photomesa.getZalteVan().relayout();
                       	   photomesa.infoPane.reset();
                       	   
						}  
					});
					 viewMenu.add(sortByDateItem);
					 
					 sortButtons.add(sortByDateItem);
					 
					JMenuItem sortByNameItem  = new JRadioButtonMenuItem("Sort by Name");
					sortByNameItem.setBackground(photomesa.menuBackground);
					
					if(photomesa.state.getSortType() == 2){
					  sortByNameItem.setSelected(true);
					}
					
					sortByNameItem.setMnemonic('N');
					sortByNameItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,InputEvent.CTRL_MASK));
					sortByNameItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {    
                        	photomesa.setStatusBarText(" "); 
                        	// Mirrors Sort by Date with sort code 2.
                        	photomesa.state.setSortType(2);
                        	photomesa.data.setSortType(2);
                        	photomesa.getZalteVan().relayout();
                        	photomesa.infoPane.reset();
                        	
						}                                      
					});
					 
					viewMenu.add(sortByNameItem); 
					  
					sortButtons.add(sortByNameItem);
					
				    viewMenu.addSeparator();
					 
					// A separate ButtonGroup, so the group choice is exclusive only among the four
					// grouping items and independent of the sort choice.
					ButtonGroup groupButtons = new ButtonGroup();
					
					JMenuItem groupByDirectoryItem = new JRadioButtonMenuItem("Group by Directory");  
                 	groupByDirectoryItem.setBackground(photomesa.menuBackground);
					
					// group type 1: directory, 2: year, 3: month, 4: filename words
					if(photomesa.state.getGroupType() == 1){
						groupByDirectoryItem.setSelected(true);
					}
					
					groupByDirectoryItem.setMnemonic('Y');    
					groupByDirectoryItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,InputEvent.CTRL_MASK));
                                        
					groupByDirectoryItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {        
						   photomesa.setStatusBarText(" "); 
					       // Unlike sorting, grouping goes through photomesa.setGroupType instead
					       // of setting state and data here, so any relayout is left to that
					       // method.
					       photomesa.setGroupType(1);
					       photomesa.infoPane.reset();
					      					   	   			   
						}
					});
					viewMenu.add(groupByDirectoryItem); 
					groupButtons.add(groupByDirectoryItem);
					
					JMenuItem groupByYearItem = new JRadioButtonMenuItem("Group by Year");
					groupByYearItem.setBackground(photomesa.menuBackground);
					
					// As with sorting, each grouping item is preselected only when the stored
					// group type matches its code exactly.
					if(photomesa.state.getGroupType() == 2){
						groupByYearItem.setSelected(true);
					}

					
					groupByYearItem.setMnemonic('E');   
					groupByYearItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,InputEvent.CTRL_MASK));
				
					groupByYearItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {    
						  photomesa.setStatusBarText(" "); 
					      // Year grouping uses code 2; Month below uses 3 and Filename Words uses
					      // 4, each followed by an info pane reset.
					      photomesa.setGroupType(2);
					      photomesa.infoPane.reset();
					           						
						}
					});
					viewMenu.add(groupByYearItem); 
					groupButtons.add(groupByYearItem);   
					
					JMenuItem groupByMonthItem = new JRadioButtonMenuItem("Group by Month");
					groupByMonthItem.setBackground(photomesa.menuBackground);
					
					if(photomesa.state.getGroupType() == 3){
						groupByMonthItem.setSelected(true);
					}

				
					
					groupByMonthItem.setMnemonic('T');   
					groupByMonthItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,InputEvent.CTRL_MASK));
				
					groupByMonthItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {    
						    photomesa.setStatusBarText(" "); 
					     	photomesa.setGroupType(3);
					    	photomesa.infoPane.reset();
					           						
						}
					});
					viewMenu.add(groupByMonthItem); 
					groupButtons.add(groupByMonthItem);
					
					JMenuItem groupByFilenameWordsItem = new JRadioButtonMenuItem("Group by Filename Words");
					groupByFilenameWordsItem.setBackground(photomesa.menuBackground);
					
					if(photomesa.state.getGroupType() == 4){
						groupByFilenameWordsItem.setSelected(true);
					}
					
					
					groupByFilenameWordsItem.setMnemonic('W');   
					groupByFilenameWordsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,InputEvent.CTRL_MASK));   
				 								
					groupByFilenameWordsItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {    
						   photomesa.setStatusBarText(" "); 
					       photomesa.setGroupType(4);
					       photomesa.infoPane.reset();					     					           						
					   						
						}
					});
					viewMenu.add(groupByFilenameWordsItem); 
					groupButtons.add(groupByFilenameWordsItem);  
					
				    viewMenu.addSeparator();
					
					// Holds only the three layout radio items. The representative-image check box
					// is outside the group, so radio changes do not clear it on their own.
					ButtonGroup layoutButtons = new ButtonGroup(); 
					
					// A check box rather than a radio item, and the leading spaces in its label
					// set it visually under Layout by Rectangles, the layout it modifies.
					final JCheckBoxMenuItem repImage =  new JCheckBoxMenuItem("     with Representative Images");
					repImage.setBackground(photomesa.menuBackground);
					
					JRadioButtonMenuItem layoutByColumnItem = new JRadioButtonMenuItem("Layout by Column");  
                   	layoutByColumnItem.setBackground(photomesa.menuBackground);
					
					// Preselection follows the layout type ZalteVan_2 reports at build time, not
					// the saved state object used for sorting and grouping.
					if( photomesa.getZalteVan().getLayoutType() == ZalteVanImpl.LAYOUT_BY_COLUMN){
						layoutByColumnItem.setSelected(true);
					}
					
					layoutByColumnItem.setMnemonic('M');    
					layoutByColumnItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,InputEvent.CTRL_MASK));
					
					layoutByColumnItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
						  // Column layout clears the representative-image box and is the only
						  // layout that turns the scroll bar on; the other layouts pass false.
						  repImage.setSelected(false);
						  photomesa.setStatusBarText(" "); 
						  photomesa.setScrollBarVisible(true);
						  photomesa.getZalteVan().setLayoutType(ZalteVanImpl.LAYOUT_BY_COLUMN);
						  photomesa.infoPane.reset();					           						
						                         						
						}
					});
					viewMenu.add(layoutByColumnItem); 
					layoutButtons.add(layoutByColumnItem);
					
					JRadioButtonMenuItem layoutByRectanglesItem  = new JRadioButtonMenuItem("Layout by Rectangles");
					layoutByRectanglesItem.setBackground(photomesa.menuBackground);
					
					// Both treemap types, with or without representative images, map to the single
					// Rectangles radio item.
					if( photomesa.getZalteVan().getLayoutType() == ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP || 
						photomesa.getZalteVan().getLayoutType() == ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP){
						layoutByRectanglesItem.setSelected(true);
					}
				
					
					layoutByRectanglesItem.setMnemonic('R');
					layoutByRectanglesItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,InputEvent.CTRL_MASK));
					layoutByRectanglesItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
					  photomesa.setStatusBarText(" "); 
                          photomesa.setScrollBarVisible(false);  
                          // Always chooses the plain treemap type, whatever the
                          // representative-image box shows.
                          photomesa.getZalteVan().setLayoutType(ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP);
                          photomesa.infoPane.reset();
						                            
					}
				});
	               viewMenu.add(layoutByRectanglesItem);
	               layoutButtons.add(layoutByRectanglesItem);

	               // The box starts checked only when the layout is already the treemap with
	               // representative images.
	               if( photomesa.getZalteVan().getLayoutType() == ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP ){
						repImage.setSelected(true);
					}
					repImage.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
					  photomesa.setStatusBarText(" "); 
                      photomesa.setScrollBarVisible(false);  
                      // Checking the box also selects the Rectangles radio item, which makes its
                      // ButtonGroup drop Column or Bubbles, and then sets the WITH_REP treemap.
                      // For example, from Bubbles, checking it gives Rectangles selected and
                      // LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP. Unchecking it falls back to the plain
                      // treemap.
                      if (repImage.isSelected()) {
                          layoutByRectanglesItem.setSelected(true);
                          photomesa.getZalteVan().setLayoutType(ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP_WITH_REP);
                      } else {
                          photomesa.getZalteVan().setLayoutType(ZalteVanImpl.LAYOUT_BY_QUANTUM_TREEMAP);
                      }
                      photomesa.infoPane.reset();
					}
				});
	               viewMenu.add(repImage);
	               
	               JRadioButtonMenuItem layoutByBubblesItem  = new JRadioButtonMenuItem("Layout by Bubbles");
	               layoutByBubblesItem.setBackground(photomesa.menuBackground);
	               
	               if( photomesa.getZalteVan().getLayoutType() == ZalteVanImpl.LAYOUT_BY_RECTANGULAR_BUBBLEMAP ){
						layoutByBubblesItem.setSelected(true);
					}
					
					layoutByBubblesItem.setMnemonic('B');
					layoutByBubblesItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,InputEvent.CTRL_MASK));
					layoutByBubblesItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
					  // Bubbles, like Column, clears the representative-image box because that
					  // option applies only to the treemap.
					  repImage.setSelected(false);
					  photomesa.setStatusBarText(" "); 
                      photomesa.setScrollBarVisible(false);  
                      photomesa.getZalteVan().setLayoutType(ZalteVanImpl.LAYOUT_BY_RECTANGULAR_BUBBLEMAP);
                      photomesa.infoPane.reset();
						                            
					}
				});
	               viewMenu.add(layoutByBubblesItem);
	               layoutButtons.add(layoutByBubblesItem);
	                	               
	              
	               viewMenu.addSeparator();   
	               
	               JMenuItem reLayoutItem = new JMenuItem("Re-Layout");
					reLayoutItem.setBackground(photomesa.menuBackground);
					reLayoutItem.setMnemonic('L');
					// Ctrl+L relayouts with the current sort, group and layout settings unchanged.
					reLayoutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,InputEvent.CTRL_MASK));
					reLayoutItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {  
							// Re-Layout is the only handler here that checks getZalteVan() for
							// null. All the others call through it directly.
							if(photomesa.getZalteVan() != null){
							photomesa.setStatusBarText(" "); 
							photomesa.getZalteVan().relayout();
							}                            
					    
						}
					});
					viewMenu.add(reLayoutItem);
					
					JMenuItem fullScreenItem = new JMenuItem("Full Screen");
					fullScreenItem.setBackground(photomesa.menuBackground);
					fullScreenItem.setMnemonic('L');
					// F11 with no modifier calls fullScreen() on the application object.
					fullScreenItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11,0));
					fullScreenItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {  
							  photomesa.fullScreen();                         
					    
						}
					});
					viewMenu.add(fullScreenItem);
					
					JMenu slideShowMenu = new JMenu("Slide Show");
					slideShowMenu.setBackground(photomesa.menuBackground);
					
					JMenuItem slideShowAllItem = new JMenuItem("Slide Show with All Images");
					slideShowAllItem.setBackground(photomesa.menuBackground);
					slideShowAllItem.addActionListener(new ActionListener(){
					
					  public void actionPerformed(ActionEvent event){
						  
						  // The application frame is passed as the owner of the slide show,
						  // together with the whole ZalteVan_2.
						  ZalteVan_2.slideshow(photomesa.frame, photomesa.getZalteVan());
						        
					 }
				  });
				  slideShowMenu.add(slideShowAllItem);    
				  
				      
				  JMenuItem slideShowSelectedItem = new JMenuItem("Slide Show with Selected Images");
				  slideShowSelectedItem.setBackground(photomesa.menuBackground);
				  slideShowSelectedItem.addActionListener(new ActionListener(){
					
					public void actionPerformed(ActionEvent event){
						  						
						  // Only the selected items are shown, while the item above passes the
						  // whole ZalteVan_2.
						  ZalteVan_2.slideshow(photomesa.frame,photomesa.getZalteVan().getSelectedImageItems());
					  
				      }
				  });
				   
				   
				   slideShowMenu.add(slideShowSelectedItem);
			
				   viewMenu.add(slideShowMenu); 
				              
					add(viewMenu);
					
					
				
					help = new JMenu("Help");
					help.setBackground(photomesa.menuBackground);
					help.setMnemonic('H');
				
					JMenuItem helpItem = new JMenuItem("PhotoMesa Help...");
					helpItem.setBackground(photomesa.menuBackground);
					helpItem.setMnemonic('U');
					// F1 with no modifier opens help.
					helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0));   

					helpItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
						 photomesa.help();
						}
					});
					help.add(helpItem);
					
					
					
					JMenuItem aboutItem = new JMenuItem("About PhotoMesa...");
					aboutItem.setBackground(photomesa.menuBackground);
					aboutItem.setMnemonic('A');
					
					aboutItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
						photomesa.about();
						}
					});
					help.add(aboutItem);
					
					// The trial check runs only once, while the bar is being built. If the license
					// is not a trial, registerItem stays null and the Help menu has no Register
					// entry.
					if(photomesa.license.isTrial()){
						registerItem = new JMenuItem("Register...");
        				registerItem.setBackground(photomesa.menuBackground);
        				registerItem.setMnemonic('R');
        
        				registerItem.addActionListener(new ActionListener() {
        					public void actionPerformed(ActionEvent event) {
        						// Registration itself is handled by photomesa.register(); this
        						// menu only offers the entry.
        						photomesa.register();
        					}
        				});
       			help.add(registerItem);
					}
					// Added last, so Help is the rightmost menu on the bar.
					add(help);
    		}
    		
         
    }
