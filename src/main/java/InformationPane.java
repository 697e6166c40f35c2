import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * <b>InformationPane</b> is the left pane of the main window. It shows one of three views: the
 * folder tree, the search pane and the favorite folders.
 */
class InformationPane extends JPanel {

    static final String ROOT = "My Computer";

    PhotoMesa photomesa;
    CardLayout cards = new CardLayout();
    FolderTreeModel treeModel = new FolderTreeModel();
    JTree fileTree;
    SearchPane searchPane;
    DefaultListModel favoriteFolders = new DefaultListModel();
    JList favoriteList;

    /**
     * Runs before the state is restored, so it must not use photomesa.state or the menu bar.
     */
    InformationPane(PhotoMesa photomesa) {
        this.photomesa = photomesa;
        setLayout(cards);
        // The divider opens to the preferred width, and the pane may be dragged shut.
        setPreferredSize(new Dimension(PhotoMesa.PREFERENCE_PANEL_WIDTH, 100));
        setMinimumSize(new Dimension(0, 0));

        // Folder tree. Its nodes are the File objects themselves, so a path built from
        // getParentFile() chains (see PhotoMesa.open) matches them by equals.
        fileTree = new JTree(treeModel) {
                public String convertValueToText(Object value, boolean selected, boolean expanded,
                                                 boolean leaf, int row, boolean hasFocus) {
                    // A root such as "/" or "C:\" has an empty name, so its path is shown.
                    if (value instanceof File && ((File) value).getName().length() > 0) {
                        return ((File) value).getName();
                    }
                    return String.valueOf(value);
                }
            };
        fileTree.setShowsRootHandles(true);
        // A double click loads the folder, so it does not also open or close it.
        fileTree.setToggleClickCount(0);
        fileTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        fileTree.expandRow(0);
        // Folders load on a double click or Enter only, never on a selection change: open() selects
        // the folder itself before loading it, and reset() may change the selection.
        fileTree.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        TreePath path = fileTree.getPathForLocation(e.getX(), e.getY());
                        if (path != null) {
                            load(path.getLastPathComponent());
                        }
                    }
                }
            });
        fileTree.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER && fileTree.getSelectionPath() != null) {
                        load(fileTree.getSelectionPath().getLastPathComponent());
                    }
                }
            });
        add(new JScrollPane(fileTree), "file");

        searchPane = new SearchPane(photomesa);
        add(searchPane, "search");

        // Favorite folders: a single click or Enter loads one.
        favoriteList = new JList(favoriteFolders);
        favoriteList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        favoriteList.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    int index = favoriteList.locationToIndex(e.getPoint());
                    if (e.getClickCount() == 1 && index >= 0 &&
                        favoriteList.getCellBounds(index, index).contains(e.getPoint())) {
                        load(favoriteFolders.get(index));
                    }
                }
            });
        favoriteList.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER && favoriteList.getSelectedValue() != null) {
                        load(favoriteList.getSelectedValue());
                    }
                }
            });
        add(new JScrollPane(favoriteList), "favorite");
    }

    private void load(Object folder) {
        if (folder instanceof File) {
            photomesa.loadImages((File) folder);
        }
    }

    /**
     * Refills the search list in the current group order and re-reads the folders, keeping the
     * tree opened and selected as it was.
     */
    void reset() {
        searchPane.reset();

        Enumeration expanded = fileTree.getExpandedDescendants(new TreePath(ROOT));
        TreePath selection = fileTree.getSelectionPath();
        treeModel.refresh();
        while (expanded != null && expanded.hasMoreElements()) {
            fileTree.expandPath((TreePath) expanded.nextElement());
        }
        fileTree.setSelectionPath(selection);
    }

    /**
     * Selects and shows a folder in the tree without loading it.
     */
    void setSelectionPath(TreePath path) {
        fileTree.setSelectionPath(path);
        fileTree.scrollPathToVisible(path);
    }

    void showFilePane() {
        cards.show(this, "file");
    }

    void showSearchPane() {
        cards.show(this, "search");
        searchPane.setFocus();
    }

    void showFavoritePane() {
        cards.show(this, "favorite");
    }

    void addToFavoriteFolder(File folder) {
        if (!favoriteFolders.contains(folder)) {
            favoriteFolders.addElement(folder);
        }
    }

    /**
     * Called by State.save from the shutdown hook, so it returns a copy.
     */
    File[] getFavoriteFolders() {
        File[] folders = new File[favoriteFolders.size()];
        favoriteFolders.copyInto(folders);
        return folders;
    }

    /**
     * The folder tree: ROOT holds the file system roots, and each folder its sub-folders, sorted.
     * Folders are listed once and kept until refresh().
     */
    static class FolderTreeModel implements TreeModel {
        Vector listeners = new Vector();
        HashMap children = new HashMap();

        File[] getChildren(Object node) {
            File[] list = (File[]) children.get(node);
            if (list == null) {
                if (node instanceof File) {
                    list = ((File) node).listFiles(new FileFilter() {
                            public boolean accept(File f) {
                                return f.isDirectory();
                            }
                        });
                } else {
                    list = PhotoMesa.getRoots();
                }
                if (list == null) {
                    list = new File[0];
                }
                Arrays.sort(list);
                children.put(node, list);
            }
            return list;
        }

        void refresh() {
            children.clear();
            TreeModelEvent e = new TreeModelEvent(this, new Object[] {ROOT});
            // Last added first, as the Swing tree models notify.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((TreeModelListener) listeners.get(i)).treeStructureChanged(e);
            }
        }

        public Object getRoot() {
            return ROOT;
        }

        public Object getChild(Object parent, int index) {
            return getChildren(parent)[index];
        }

        public int getChildCount(Object parent) {
            return getChildren(parent).length;
        }

        /**
         * Every node is a folder; an empty one simply opens to nothing.
         */
        public boolean isLeaf(Object node) {
            return false;
        }

        public int getIndexOfChild(Object parent, Object child) {
            return Arrays.asList(getChildren(parent)).indexOf(child);
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
        }

        public void addTreeModelListener(TreeModelListener l) {
            listeners.add(l);
        }

        public void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(l);
        }
    }
}
