/*
 * Builds the search panel: a text field with Go and Reset buttons above a single-selection list of
 * region entries. Go, or Enter in the field, lowercases the typed text, hands it to photomesa.data
 * as a filter, refills the list from the filtered regions and relays out the view. If nothing
 * matches, a text overlay is placed in the view; otherwise thumbnails are refreshed. Reset clears
 * the filter and refills the list. Three title-list listener classes read titleList directly and
 * turn a list index into a region through getZalteVan().getRegion.
 */
import edu.umd.cs.jazz.ZStickyGroup;
import edu.umd.cs.jazz.ZVisualLeaf;
import edu.umd.cs.jazz.component.ZText;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * <b>SearchPane</b> is the search panel of the PhotoMesa application.
 *
 */
public
class SearchPane extends JPanel {

  PhotoMesa photomesa;

  /**
   * Read directly by the mouse, motion and key listeners, which use its selected or pointed-at
   * index as a region index.
   */
  JList titleList;
  /**
   * Emptied and refilled from scratch by reset, searchGo and searchReset, so it never keeps
   * entries from an earlier search.
   */
  DefaultListModel listModel;
  JTextField searchText;

  public SearchPane(PhotoMesa photomesa) {

    this.photomesa = photomesa;

    // create the search panel
    JLabel l = new JLabel("Search: ");
    l.setForeground(Color.black);
    searchText = new JTextField(15);
    // Enter in the field runs the same search as the Go button.
    searchText.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          searchGo();
        }
      });
    JButton goButton = new JButton("Go");
    goButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          searchGo();
        }
      });
    JButton resetButton = new JButton("Reset");
    resetButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          searchReset();
        }
      });

    // bulid the search panel with constraints
    JPanel p = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    p.setLayout(layout);

    // The label is given three rows on the left. The other components then wrap to its right, and
    // the constraints object is reused because setConstraints stores a copy.
    constraints.weightx = 1;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridheight = 3;
    layout.setConstraints(l, constraints);
    // HORIZONTAL fill stays set for the field and both buttons, so they all stretch across their
    // cells.
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // REMAINDER ends the field's row, so Go and Reset go on the next row. Reset's REMAINDER then
    // ends that row.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.gridheight = 1;
    layout.setConstraints(searchText, constraints);
    constraints.gridwidth = 1;
    layout.setConstraints(goButton, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(resetButton, constraints);

    p.add(l);
    p.add(searchText);
    p.add(goButton);
    p.add(resetButton);

    listModel = new DefaultListModel();
    titleList = new JList();
    titleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    titleList.setModel(listModel);

    JScrollPane listScroller = new JScrollPane(titleList);

    setLayout(new BorderLayout(2, 1));

    add(p, BorderLayout.NORTH);
    add(listScroller, BorderLayout.CENTER);

    // The list and field must exist first, and getZalteVan() must already be non-null because
    // reset uses it unchecked.
    reset();

    // Listeners are attached only after the list has its first contents.
    addEventListeners();
  }

/**
 * Resets the search pane, clearing the search field and repopulating the title list.
 *
 */
  void reset() {
    // Unlike searchGo, this refills the list from getZalteVan().getRegions() and leaves the filter
    // on photomesa.data unchanged.
    searchText.setText("");
    listModel.removeAllElements();

    for (Enumeration e = (photomesa.getZalteVan().getRegions()).elements();
         e.hasMoreElements() ;) {
      listModel.addElement(e.nextElement());
    }
  }

/**
 * Add mouse motion, mouse, and key listeners to the title list.
 *
 */
  void addEventListeners() {
    TitleListMouseMotionListener mouseMotionListener = new TitleListMouseMotionListener(this);
    TitleListMouseListener mouseListener = new TitleListMouseListener(this);
    TitleListKeyListener keyListener = new TitleListKeyListener(this);

    titleList.addMouseListener(mouseListener);
    titleList.addMouseMotionListener(mouseMotionListener);
    titleList.addKeyListener(keyListener);
  }


/**
 * Removes children from view that do not match pattern in search text area.
 *
 */
  void searchGo() {
    // Returns silently if there is no application or view yet.
    if (photomesa == null) return;
    if (photomesa.getZalteVan() == null ) return;

    String pattern = searchText.getText();
    pattern = pattern.toLowerCase();
    photomesa.data.setFilter(pattern);
    listModel.removeAllElements();
    // This becomes true on the first region. If the filter leaves none, the list stays empty and
    // the no-match branch runs.
    boolean foundAny = false;
    for (Enumeration e = (photomesa.data.getRegions()).elements();
         e.hasMoreElements() ;) {
      listModel.addElement(e.nextElement());
      foundAny = true;
    }
    // The view is relaid out before either the message or the thumbnail refresh.
    photomesa.getZalteVan().relayout();

    if (foundAny == false) {
        // The overlay has two lines: the typed text as entered, not lowercased, and a second line
        // moved 25 units down. It is wrapped in a ZStickyGroup tied to the camera.
        Font labelFont = new Font(null, Font.PLAIN, 20);
        ZText searchMessage = new ZText("No image matching "+ searchText.getText(), labelFont);
        ZText foundMessage = new ZText("No Image Found", labelFont);
        foundMessage.setTranslateY(25.0);
        ZVisualLeaf messageCmp = new ZVisualLeaf(searchMessage);
        messageCmp.addVisualComponent(foundMessage);
        ZStickyGroup sticky = new ZStickyGroup(photomesa.getZalteVan().getCamera(), messageCmp);   
        photomesa.getZalteVan().getLayer().addChild(sticky);
    } else {
        // Thumbnails are refreshed only when at least one region matched.
        photomesa.getZalteVan().updateThumbs();
    }
  }

  /**
 * Resets any search pattern and resets children to display.
 *
 */
  void searchReset() {
    // A null filter drops the pattern. The text in the search field is left as typed.
    photomesa.data.setFilter(null);
    listModel.removeAllElements();
    for (Enumeration e = (photomesa.data.getRegions()).elements();
         e.hasMoreElements() ;) {
      listModel.addElement(e.nextElement());
    }
    photomesa.getZalteVan().relayout();
    photomesa.getZalteVan().updateThumbs();
  }

  /**
   * Moves keyboard focus into the search field.
   */
  void setFocus() {
    searchText.requestFocus();
  }
}
