/*
 * Builds the PhotoMesa preferences panel and creates it only once: getPrefs calls the private
 * constructor on its first call. The constructor stores the PhotoMesa instance first, then calls
 * four builder methods, one per tab, and puts their panels in a JTabbedPane. Each builder reads
 * the current values from photomesa.zaltevan or photomesa.state into Swing controls. It attaches
 * listeners that write edits straight back, so the panel holds no settings of its own. Sliders map
 * stored numbers to integer positions by scaling by 100 or 10, or by an inverted offset, and their
 * listeners apply the reverse mapping. Most controls also hide the panel on Escape or Enter
 * through photomesa.setPrefsVisible(false).
 */
import WelnoNor.FileUtil;

import ZalteVan.ZalteVanImpl.Preview;
import ZalteVan.ZalteVanImpl.ZalteVanImpl;
import ZalteVan.ZalteVan_2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Tabbed preferences panel with Layout, Interaction, Quality and Misc. tabs. Controls write to
 * photomesa.zaltevan or photomesa.state as soon as they change; there is no apply or cancel
 * step. Each tab's reset button restores only that tab, updating both the stored value and the
 * control. The anonymous listeners capture local controls, so those locals must stay effectively
 * final.
 */
public class Preferences extends JPanel {
    /**
     * The one shared instance, created lazily by getPrefs; it is null until the first call.
     */
    static Preferences prefs = null;
    /**
     * The owning application, reached by every builder and listener. The constructor must assign
     * it before any tab is built, because the builders read through it at once.
     */
    PhotoMesa photomesa = null;
    /**
     * Static, so it can be reached without an instance. It is assigned when the Interaction tab is
     * built, so it stays null until getPrefs has created the panel.
     */
    static JCheckBox askingBeforeDelete = null;

    /**
     * Only the first call builds the panel. Later calls return the existing instance and ignore
     * their photomesa argument. A zero minimum size lets an enclosing layout shrink the panel
     * below what its tabs ask for.
     */
    public static Preferences getPrefs(PhotoMesa photomesa) {
        if (prefs == null) {
            prefs = new Preferences(photomesa);
            prefs.setMinimumSize(new Dimension(0, 0));
        }
        return prefs;
    }

    /**
     * Overridden to set preferred width of this at 280
     *
     * @return Dimension preferredSize
     */
    public Dimension getPreferredSize() {
        // Only the height comes from the layout's own calculation. The width is always
        // PhotoMesa.PREFERENCE_PANEL_WIDTH, whatever the tabs contain.
        Dimension size = super.getPreferredSize();
        return new Dimension(PhotoMesa.PREFERENCE_PANEL_WIDTH, (int) size.getHeight());
    }

    void resetImportExportToDefaults() {
    }

    /**
     * Builds the Layout tab: a vertical box of five sliders, a vertical box of three check boxes,
     * and a reset button. Every slider's starting position is computed from the store while the
     * tab is built, so a stored value outside a slider's range makes the build fail.
     */
    private JPanel getLayoutPane() {

        JPanel layoutPanel = new JPanel();
        layoutPanel.setBorder(BorderFactory.createTitledBorder("Image Layout Properties:"));
        layoutPanel.setLayout(new BoxLayout(layoutPanel, BoxLayout.Y_AXIS));

        // Holds the sliders and their labels stacked top to bottom, separated by 10-pixel rigid
        // areas.
        JPanel sliderPanel = new JPanel();
        sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.Y_AXIS));
        // The group padding fraction is scaled by 100 for the 0..150 slider, so 0.6 becomes 60.
        // It is rounded, so 0.57 (56.99999... once scaled) shows as 57. A padding outside 0..1.5
        // makes the JSlider constructor throw.
        int paddingValue = (int)Math.round(photomesa.zaltevan.getGroupPadding() * 100.0);

        JLabel spaceLabel = new JLabel("Space Between Groups: ");
        spaceLabel.setForeground(Color.black);
        JSlider spaceSlider = new JSlider(JSlider.HORIZONTAL, 0, 150, paddingValue);
        spaceSlider.setMajorTickSpacing(10);
        // Only the two ends get text. Positions 0 and 150 are labelled, and intermediate positions
        // have no label.
        Hashtable spaceTableLabels = new Hashtable();
        spaceTableLabels.put(new Integer(0), new JLabel("Less"));
        spaceTableLabels.put(new Integer(150), new JLabel("More"));
        spaceSlider.setLabelTable(spaceTableLabels);
        spaceSlider.setPaintLabels(true);
        spaceSlider.addChangeListener(
                new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        // Skips events while the knob is being dragged, so the padding is stored
                        // once on release rather than at every intermediate position. A setValue
                        // call, as made by the reset button, is not adjusting and so passes.
                        // Position 60 is stored as 60 / 100.0 = 0.6.
                        if (!spaceSlider.getValueIsAdjusting()) {
                            double value = spaceSlider.getValue() / 100.0;
                            photomesa.zaltevan.setGroupPadding(value);
                        }
                    }
                });

        spaceLabel.setToolTipText("Increase or decrease space between groups");
        spaceSlider.setToolTipText("Increase or decrease space between groups");
        sliderPanel.add(spaceLabel);
        sliderPanel.add(spaceSlider);
        // Escape or Enter on this slider hides the preferences. The same key handler is attached
        // to the other controls and the tab panels.
        spaceSlider.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });

        // Image padding is an integer here. Scaling by 100 fits the slider's 0..1000 range, so a
        // stored 3 becomes position 300. A stored value below 0 or above 10 makes the JSlider
        // constructor throw.
        int imagePaddingValue = photomesa.zaltevan.getImagePadding() * 100;
        JLabel imagePaddingLabel = new JLabel("Space Between Images: ");
        imagePaddingLabel.setForeground(Color.black);
        // (int) (0.0 * 100.0) and (int) (10.0 * 100.0) evaluate to the bounds 0 and 1000.
        JSlider imagePaddingSlider = new JSlider(JSlider.HORIZONTAL,
                (int) (0.0 * 100.0), (int) (10.0 * 100.0),
                imagePaddingValue);
        Hashtable imageTableLabels = new Hashtable();
        imageTableLabels.put(new Integer(0), new JLabel("Less"));
        imageTableLabels.put(new Integer(1000), new JLabel("More"));
        imagePaddingSlider.setLabelTable(imageTableLabels);
        imagePaddingSlider.setPaintLabels(true);
        imagePaddingSlider.addChangeListener(
                new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        if (!imagePaddingSlider.getValueIsAdjusting()) {
                            // Integer division turns the position back into whole units. Positions
                            // 300 through 399 all store 3, and only the far right end, 1000,
                            // stores 10.
                            int value = imagePaddingSlider.getValue() / 100;
                            photomesa.zaltevan.setImagePadding(value);
                        }
                    }
                });
        imagePaddingLabel.setToolTipText("Increase or decrease space between images");
        imagePaddingSlider.setToolTipText("Increase or decrease space between images");
        // The same 10-pixel gap separates each label and slider pair from the one above.
        sliderPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        sliderPanel.add(imagePaddingLabel);
        sliderPanel.add(imagePaddingSlider);
        imagePaddingSlider.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });


        // Feather depth uses the same scaling by 100 and the same 0..1000 range as image padding.
        // A depth of 2 starts at position 200, and a depth outside 0..10 makes the constructor
        // below throw.
        int featheringValue = photomesa.zaltevan.getFeatherDepth();
        featheringValue *= 100;
        JLabel featherLabel = new JLabel("Group Feathering: ");
        featherLabel.setForeground(Color.black);
        JSlider featherSlider = new JSlider(JSlider.HORIZONTAL,
                (int) (0.0 * 100.0), (int) (10.0 * 100.0),
                featheringValue);
        Hashtable featherTableLabels = new Hashtable();
        featherTableLabels.put(new Integer(0), new JLabel("Narrower"));
        featherTableLabels.put(new Integer(1000), new JLabel("Wider"));
        featherSlider.setLabelTable(featherTableLabels);
        featherSlider.setPaintLabels(true);

        featherSlider.addChangeListener(
                new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        if (!featherSlider.getValueIsAdjusting()) {
                            // Integer division again: positions 0 to 99 store depth 0, 100 to 199
                            // store 1, and so on up to 1000 storing 10.
                            int value = featherSlider.getValue() / 100;
                            photomesa.zaltevan.setFeatherDepth(value);
                        }
                    }
                });

        featherLabel.setToolTipText("Increase or decrease width of group borders");
        featherSlider.setToolTipText("Increase or decrease width of group borders");
        sliderPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        sliderPanel.add(featherLabel);
        sliderPanel.add(featherSlider);
        featherSlider.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });


        // The pen width is used as the slider position unscaled, so it must already lie in 0..5 or
        // the constructor throws.
        int bwValue = photomesa.zaltevan.getThumbPenWidth();
        JLabel bwLabel = new JLabel("Thumbnail Border Width: ");
        bwLabel.setForeground(Color.black);
        JSlider bwSlider = new JSlider(JSlider.HORIZONTAL,
                0 , 5 ,
                (bwValue));
        bwSlider.setMajorTickSpacing(1);
        bwSlider.setSnapToTicks(true);
        // One label for each integer position, so every legal width from 0 to 5 has its number
        // under it.
        Hashtable bwTableLabels = new Hashtable();
        bwTableLabels.put(new Integer(0), new JLabel("0"));
        bwTableLabels.put(new Integer(1), new JLabel("1"));
        bwTableLabels.put(new Integer(2), new JLabel("2"));
        bwTableLabels.put(new Integer(3), new JLabel("3"));
        bwTableLabels.put(new Integer(4), new JLabel("4"));
        bwTableLabels.put(new Integer(5), new JLabel("5"));
        bwSlider.setLabelTable(bwTableLabels);
        bwSlider.setPaintLabels(true);

        bwSlider.addChangeListener(
                new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        if (!bwSlider.getValueIsAdjusting()) {
                            int value = bwSlider.getValue();
                            // The position is written unscaled through setImageBorderWidth. The
                            // starting position came from getThumbPenWidth, and the reset button
                            // writes through the same setter used here.
                            photomesa.zaltevan.setImageBorderWidth(value);
                        }
                    }
                });

        bwLabel.setToolTipText("Increase or decrease border width of images");
        bwSlider.setToolTipText("Increase or decrease border width of images");
        sliderPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        sliderPanel.add(bwLabel);
        sliderPanel.add(bwSlider);
        bwSlider.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });


        // Aspect ratio setting

        int aspectRatioValue = (int)(photomesa.zaltevan.getAspectRatio()*10);
        // The label and the slider both return a JMultiLineToolTip from createToolTip, and that
        // tooltip receives the newline-separated text set further down.
        JLabel aspectRatioLabel = new JLabel("Aspect Ratio (Width/Height): "){
            public JToolTip createToolTip()  {
                return new JMultiLineToolTip()  ;
            }
        };
        aspectRatioLabel.setForeground(Color.black);
        // The stored ratio is scaled by 10 and truncated, so 1.5 gives position 15 and 0.66 gives
        // 6. The slider accepts 5..20, so a ratio below 0.5 or above 2.0 when the tab is built
        // makes this constructor throw.
        JSlider aspectRatioSlider = new JSlider(JSlider.HORIZONTAL,
                5, 20, ( aspectRatioValue)){
            public JToolTip createToolTip()  {
                return new JMultiLineToolTip()  ;
            }
        };

        aspectRatioSlider.addChangeListener(
                new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        if (!aspectRatioSlider.getValueIsAdjusting()) {
                            // The double division reverses the scaling. Position 15 stores 1.5,
                            // and position 7, labelled 2/3, stores 0.7.
                            double value = aspectRatioSlider.getValue() / 10.0;
                            photomesa.zaltevan.setAspectRatio(value);
                        }
                    }
                });
        aspectRatioSlider.setMajorTickSpacing(5);
        // Maps positions to ratio names: 5 is 0.5, 10 is 1.0, 15 is 1.5 and 20 is 2.0. Position 7
        // is the integer nearest to two thirds times ten.
        Hashtable aspectRatioTableLabels = new Hashtable();
        aspectRatioTableLabels.put(new Integer(5), new JLabel("1/2"));
        aspectRatioTableLabels.put(new Integer(7), new JLabel("2/3"));
        aspectRatioTableLabels.put(new Integer(10),new JLabel("1/1"));
        aspectRatioTableLabels.put(new Integer(15),new JLabel("3/2"));
        aspectRatioTableLabels.put(new Integer(20),new JLabel("2/1"));
        aspectRatioSlider.setLabelTable(aspectRatioTableLabels);
        aspectRatioSlider.setPaintLabels(true);
        aspectRatioLabel.setToolTipText("PhotoMesa aligns images with assumption that all images are having this aspect ratio\n" +
                "Please set this option according to apect ratio of your images for the best result\n"+
                "If this is not set accordingly, you would see a lot of empty spaces between images on your screen");
        aspectRatioSlider.setToolTipText("PhotoMesa aligns images with assumption that all images are having this aspect ratio\n" +
                "Please set this option according to apect ratio of your images for the best result\n"+
                "If this is not set accordingly, you would see a lot of empty spaces between images on your screen");
        sliderPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        sliderPanel.add(aspectRatioLabel);
        sliderPanel.add(aspectRatioSlider);
        aspectRatioSlider.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });



        // The slider box is added before the check box box, so the sliders appear above the check
        // boxes.
        layoutPanel.add(sliderPanel);

        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel,
                BoxLayout.Y_AXIS));
        checkBoxPanel.add(Box.createHorizontalGlue());

        JCheckBox showLabels = new JCheckBox("Show Labels");
        // Each check box starts from the stored flag. Its ActionListener fires only on a user
        // click, not on setSelected, so any code that changes the box must also write the store,
        // as the reset button does.
        showLabels.setSelected(photomesa.zaltevan.getShowLabels());
        showLabels.setForeground(Color.black);
        showLabels.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        photomesa.zaltevan.setShowLabels(showLabels.isSelected());
                    }
                });
        showLabels.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        showLabels.setToolTipText("Enable or Disable labels for groups");
        checkBoxPanel.add(Box.createRigidArea(new Dimension(10, 20)));
        checkBoxPanel.add(showLabels);


        JCheckBox twoLevelNames =
                new JCheckBox("Two Level Labels");
        // This flag is kept in photomesa.state, not zaltevan. After it is stored, labels already
        // on screen are redrawn through updateLabels so the new format shows at once.
        twoLevelNames.setSelected(photomesa.state.getTwoLevelNames());
        twoLevelNames.setForeground(Color.black);
        twoLevelNames.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        photomesa.state.setTwoLevelNames(twoLevelNames.isSelected());
                        photomesa.updateLabels();
                    }
                });
        twoLevelNames.setToolTipText("Enabling this option will show group labels as a long format.");
        checkBoxPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        checkBoxPanel.add(twoLevelNames);
        twoLevelNames.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });

        JCheckBox relayoutOnResize =
                new JCheckBox("Relayout On Resize");
        relayoutOnResize.setSelected(photomesa.state.getRelayoutOnResize());
        relayoutOnResize.setForeground(Color.black);
        relayoutOnResize.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Only records the flag in photomesa.state. This panel does not relayout
                        // when the flag changes.
                        photomesa.state.setRelayoutOnResize(relayoutOnResize.isSelected());
                    }
                });
        relayoutOnResize.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        relayoutOnResize.setToolTipText("Enabling this option will relayout images when the window is resized.");
        checkBoxPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        checkBoxPanel.add(relayoutOnResize);

        // The check boxes go below the sliders, followed by a 20-pixel gap and the reset row.
        layoutPanel.add(checkBoxPanel);

        layoutPanel.add(Box.createRigidArea(new Dimension(20, 20)));

        JPanel resetPanel = new JPanel();
        // Restores the Layout tab. For most settings the value is written to the store first, and
        // the control is then set from what the store returns, so the control shows the value the
        // store actually kept.
        JButton reset = new JButton("Reset This Pane to Defaults");
        reset.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // These setters get a second argument, false, which the slider listeners
                        // do not pass. A single relayout() call follows once every value is
                        // restored.
                        photomesa.zaltevan.setGroupPadding(ZalteVanImpl.GROUP_PADDING, false);
                        // setValue fires the slider's ChangeListener when the position changes,
                        // and that listener stores position / 100.0 through the one-argument
                        // setter. For a default of 0.6 the slider moves to 60, and 0.6 is written
                        // once more.
                        spaceSlider.setValue((int)Math.round(photomesa.zaltevan.getGroupPadding() * 100.0));
                        photomesa.zaltevan.setImagePadding(ZalteVanImpl.IMAGE_PADDING, false);
                        // As with the initial position, padding is scaled by 100, and the slider's
                        // listener stores the integer quotient back.
                        imagePaddingSlider.setValue(photomesa.zaltevan.getImagePadding() * 100);
                        photomesa.zaltevan.setFeatherDepth(ZalteVanImpl.FEATHER_DEPTH, false);
                        featherSlider.setValue(photomesa.zaltevan.getFeatherDepth() * 100);
                        photomesa.zaltevan.setShowLabels(true);
                        // setSelected does not fire the check box's ActionListener, which is why
                        // the flag is written explicitly just above.
                        showLabels.setSelected(photomesa.zaltevan.getShowLabels());
                        photomesa.state.setTwoLevelNames(false);
                        // Two-level names are reset to false in photomesa.state. Unlike the check
                        // box's own listener, this path does not call updateLabels.
                        twoLevelNames.setSelected(photomesa.state.getTwoLevelNames());
                        photomesa.zaltevan.setImageBorderWidth(ZalteVanImpl.IMAGE_BORDER_WIDTH);
                        // This slider is set from the constant itself rather than read back from
                        // the store. Its listener then writes the same width a second time.
                        bwSlider.setValue(ZalteVanImpl.IMAGE_BORDER_WIDTH);
                        photomesa.zaltevan.setAspectRatio(ZalteVanImpl.THUMB_ASPECT_RATIO, false);
                        // Uses ceil here: a ratio of 1.5 gives 15, and 0.66 gives 7.
                        aspectRatioSlider.setValue((int)Math.ceil(photomesa.zaltevan.getAspectRatio()*10));
                        // Runs after every value is in place, so the layout is recomputed from the
                        // restored settings.
                        photomesa.zaltevan.relayout();
                    }
                });
        reset.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        resetPanel.add(reset);

        // The reset row is the last child, placed under the check boxes and the 20-pixel gap.
        layoutPanel.add(resetPanel);
        return layoutPanel;
    }


    /**
     * Builds the Interaction tab: a titled box of three preview radio buttons, then a zoom speed
     * slider, the right-button and delete-confirmation check boxes, and a reset button.
     */
    private JPanel getInteractionPane() {
        JPanel interactionPanel = new JPanel();
        interactionPanel.setBorder(BorderFactory.
                createTitledBorder("Interaction Properties:"));
        interactionPanel.setLayout(new BoxLayout(interactionPanel, BoxLayout.Y_AXIS));

        JRadioButton noPreview = new JRadioButton("No Preview");
        // Only the no, immediate and delayed previews have buttons here. Any other stored type
        // leaves all three buttons unselected.
        noPreview.setSelected(Preview.PREVIEW_NO == photomesa.zaltevan.getPreviewType());
        noPreview.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Fires on a user click, even when the button is already selected, so the
                        // same type may be stored again. The button group unselects the other two
                        // buttons.
                        photomesa.zaltevan.setPreviewType(Preview.PREVIEW_NO);
                    }
                });
        noPreview.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });

        // Starts selected only when the stored type equals PREVIEW_IMMEDIATE.
        JRadioButton immPreview = new JRadioButton("Immediate Preview");
        immPreview.setSelected(Preview.PREVIEW_IMMEDIATE ==
                photomesa.zaltevan.getPreviewType());
        immPreview.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        photomesa.zaltevan.setPreviewType(Preview.PREVIEW_IMMEDIATE);
                    }
                });
        immPreview.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });

        // Starts selected only when the stored type equals PREVIEW_DELAYED.
        JRadioButton delayedPreview =
                new JRadioButton("Delayed Preview");
        delayedPreview.setSelected(Preview.PREVIEW_DELAYED ==
                photomesa.zaltevan.getPreviewType());
        delayedPreview.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        photomesa.zaltevan.setPreviewType(Preview.PREVIEW_DELAYED);
                    }
                });
        delayedPreview.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });

        // Grouping makes the three buttons mutually exclusive. Their starting states were set
        // before grouping, and the stored type can equal at most one constant, so at most one
        // button starts selected.
        ButtonGroup previewGroup = new ButtonGroup();
        previewGroup.add(noPreview);
        previewGroup.add(immPreview);
        previewGroup.add(delayedPreview);

        // Reports its preferred height as its maximum height, so the tab's vertical BoxLayout does
        // not stretch the three radio rows. The width may still grow.
        JPanel typePanel = new JPanel() {
            public Dimension getMaximumSize() {
                Dimension result = super.getMaximumSize();
                Dimension pSize = super.getPreferredSize();
                return new Dimension((int) result.getWidth(),
                                     (int) pSize.getHeight());
            }
        };
        typePanel.setBorder(BorderFactory.
                            createTitledBorder("Preview Type:"));
        // Three rows of equal height, one for each preview button.
        typePanel.setLayout(new GridLayout(3, 1));
        typePanel.add(noPreview);
        immPreview.setToolTipText("Preview will are following the cursor when you move your mouse");
        typePanel.add(immPreview);
        delayedPreview.setToolTipText("Preview of an image underneath the cursor will popup when you do not move your mouse for a while");
        typePanel.add(delayedPreview);
        typePanel.setToolTipText("PhotoMesa supports two types of preview");

        // The preview box is the first child of the tab.
        interactionPanel.add(typePanel);

        // The slider is inverted: a higher position means a shorter animation
        int zoomSpeed = 10 - photomesa.zaltevan.getConstantAnimationSpeed() / 100;
        // Clamps the position into the slider's 0..10 range. A speed of 350 gives 10 - 3 = 7. A
        // speed of 1500 gives -5, shown as 0. A speed of -200 gives 12, shown as 10.
        if (zoomSpeed < 0) {
            zoomSpeed = 0;
        } else if (zoomSpeed > 10) {
            zoomSpeed = 10;
        }

        JLabel speedLabel = new JLabel("Zoom Speed: ");
        speedLabel.setForeground(Color.black);
        JSlider animationSpeedSlider = new JSlider(JSlider.HORIZONTAL, 0,
                10, zoomSpeed);
        Hashtable animationSpeedTableLabels = new Hashtable();
        animationSpeedTableLabels.put(new Integer(0), new JLabel("Slower"));
        animationSpeedTableLabels.put(new Integer(10), new JLabel("Faster"));
        animationSpeedSlider.setLabelTable(animationSpeedTableLabels);
        animationSpeedSlider.setPaintLabels(true);
        animationSpeedSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!animationSpeedSlider.getValueIsAdjusting()) {
                    // The inverse of the mapping above: position 7 stores (10 - 7) * 100 = 300.
                    // Only multiples of 100 from 0 to 1000 are written from here.
                    int jump = (10 - animationSpeedSlider.getValue()) * 100;
                    photomesa.zaltevan.setConstantAnimationSpeed(jump);
                }
            }
        });
        animationSpeedSlider.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                        evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    photomesa.setPrefsVisible(false);
                }
            }
        });

        // Stacks the speed label, the slider and the two check boxes vertically under the preview
        // box.
        JPanel speedOptionsPanel = new JPanel();
        speedOptionsPanel.setLayout(new BoxLayout(speedOptionsPanel,
                BoxLayout.Y_AXIS));
        speedOptionsPanel.add(speedLabel);
        speedOptionsPanel.add(animationSpeedSlider);
        // Overrides createToolTip so the newline in its tooltip text goes to a JMultiLineToolTip.
        JCheckBox rbEnabled = new JCheckBox("Right Button Popup Menu") {
            public JToolTip createToolTip() {
                return new JMultiLineToolTip();
            }
        };
        // Starts from the stored right-button flag. A click stores the new state straight away.
        rbEnabled.setSelected(photomesa.zaltevan.getRightButtonEnabled());
        rbEnabled.setForeground(Color.black);
        rbEnabled.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        photomesa.zaltevan.setRightButtonEnabled(rbEnabled.isSelected());
                    }
                });
        rbEnabled.setToolTipText("Show context popup menu when click right button\nIf this is not selected, right clicking zooms out the screen");
        speedOptionsPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        speedOptionsPanel.add(rbEnabled);
        rbEnabled.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                        evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    photomesa.setPrefsVisible(false);
                }
            }
        });

        // Assigns the static field rather than a local. Once this tab exists, the check box can be
        // reached as Preferences.askingBeforeDelete.
        askingBeforeDelete = new JCheckBox("Confirm Before Delete Images:");
        askingBeforeDelete.setSelected(photomesa.state.getAskingBeforeDelete());
        askingBeforeDelete.setForeground(Color.black);
        askingBeforeDelete.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The confirmation flag is kept in photomesa.state, next to the other
                        // flags that are not layout settings.
                        photomesa.state.setAskingBeforeDelete(askingBeforeDelete.isSelected());
                    }
                });
        askingBeforeDelete.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        askingBeforeDelete.setToolTipText("Show a message box before deleting images");
        speedOptionsPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        speedOptionsPanel.add(askingBeforeDelete);

        interactionPanel.add(Box.createRigidArea(new Dimension(20, 20)));
        interactionPanel.add(speedOptionsPanel);

        JPanel resetPanel = new JPanel();
        JButton reset = new JButton("Reset This Pane to Defaults");
        reset.addActionListener(
                new ActionListener() {
                    // Restores the Interaction defaults. The slider's setValue fires its listener,
                    // which stores the speed again rounded down to whole hundreds. If the default
                    // were 450, the slider would show 6 and the listener would store 400,
                    // replacing the value written just before.
                    public void actionPerformed(ActionEvent e) {
                        photomesa.zaltevan.setConstantAnimationSpeed(PhotoMesa.ANIMATION_SPEED);
                        animationSpeedSlider.setValue(10 - photomesa.zaltevan.getConstantAnimationSpeed() / 100);
                        photomesa.zaltevan.setPreviewType(Preview.PREVIEW_IMMEDIATE);
                        // Selecting through the group unselects the other two preview buttons. No
                        // action event fires, so the type is stored explicitly on the line above.
                        immPreview.setSelected(true);
                        photomesa.zaltevan.setRightButtonEnabled(false);
                        // Check boxes fire no action on setSelected, so each flag here is written
                        // to the store and set on the control separately.
                        rbEnabled.setSelected(false);
                        photomesa.state.setAskingBeforeDelete(true);
                        askingBeforeDelete.setSelected(true);
                    }
                });
        reset.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        interactionPanel.add(Box.createRigidArea(new Dimension(20, 20)));
        resetPanel.add(reset);

        interactionPanel.add(resetPanel);
        return interactionPanel;
    }

    /**
     * Quality related preferences are set in this panel
     *
     * @return JPanel
     */
    private JPanel getQualityPane()
    {
        // Builds the Quality tab. An Image Export box (resize check box, width field, JPEG quality
        // slider) is placed above the two thumbnail check boxes, even though the check boxes are
        // created first. A reset button comes last.
        JPanel qualityPanel = new JPanel();
        qualityPanel.setBorder(BorderFactory.
                               createTitledBorder("Image Quality Properties:"));
        qualityPanel.setLayout(new BoxLayout(qualityPanel, BoxLayout.Y_AXIS));

        JPanel qualityTopPanel = new JPanel();
        qualityTopPanel.setLayout(new BoxLayout(qualityTopPanel,BoxLayout.Y_AXIS));

        // Option: Use small thumbnails if possible
        JCheckBox useBuiltIn = new JCheckBox("Use Faster, Poorer Quality Thumbnails"){

            // An alignment of 0.0 keeps the check box against the left edge of the vertical box.
            public float getAlignmentX()  { return 0.0f; }
            public JToolTip createToolTip()  {
                return new JMultiLineToolTip();
            }
        };
        // Reads the flag through photomesa.getZalteVan(), while the export controls below use the
        // photomesa.zaltevan field.
        useBuiltIn.setSelected(photomesa.getZalteVan().getUsingBuiltInThumbnail());
        useBuiltIn.setForeground(Color.black);
        useBuiltIn.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                    // Acts only when the new selection differs from the stored flag. The new flag
                    // is stored whichever answer is given. Only Yes also calls
                    // ZalteVan_2.refreshAllThumbnails, and closing the dialog counts as not Yes.
                    if(useBuiltIn.isSelected() != photomesa.getZalteVan().getUsingBuiltInThumbnail()){
                        int option = JOptionPane.showConfirmDialog(photomesa.frame,
                                "The PhotoMesa thumbnails must now be regenerated. Click OK to proceed. \n" +
                                "If you don't want to make changes on existing thumbnails, please click No.\n" +
                                "Only newly generated thumbnails will be affected.",
                                "PhotoMesa Information",
                                JOptionPane.YES_NO_OPTION);
                        // The flag is stored before any regeneration starts, so thumbnails rebuilt
                        // on Yes already use the new setting.
                        photomesa.getZalteVan().setUsingBuiltInThumbnail(useBuiltIn.isSelected());
                        if(option == JOptionPane.YES_OPTION) {
                            // Regenerate existing thumbnails
                            ZalteVan_2.refreshAllThumbnails(photomesa.getZalteVan());
                        }
                    }

                    }
                });
        useBuiltIn.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        qualityTopPanel.add(Box.createHorizontalGlue());
        qualityTopPanel.add(Box.createRigidArea(new Dimension(10, 10)));

        useBuiltIn.setToolTipText("Try to use built-in thumbnails inside original images.\n" +
                "By enabling this, you would get faster thumbnail generation.\n"+
                "But please be reminded that the quality of built-in thumbnail may be lower than desired");
        qualityTopPanel.add(useBuiltIn);

        // Hardware Acceleration enabled button
        JCheckBox hwAcceleration = new JCheckBox("Enable Hardware Acceleration"){

            public float getAlignmentX()  { return 0.0f; }
            public JToolTip createToolTip()  {
                return new JMultiLineToolTip();
            }
        };
        // Starts from the stored hardware acceleration flag.
        hwAcceleration.setSelected(photomesa.getZalteVan().getHardwareAcceleration());
        hwAcceleration.setForeground(Color.black);
        hwAcceleration.addActionListener(
                new ActionListener() {
                    // The restart notice appears on every click, including a click that sets the
                    // option back to its stored state. showMessageDialog blocks, so the flag is
                    // stored only after the notice is dismissed.
                    public void actionPerformed(ActionEvent e) {
                        String[] strArray = {
                            "Please rerun PhotoMesa",
                            "You must close and run PhotoMesa again to take the effect",

                        };
                        JOptionPane.showMessageDialog(photomesa.getCanvas(),
                                                      strArray,
                                                      "PhotoMesa Information",
                                                      JOptionPane.INFORMATION_MESSAGE);

                        photomesa.getZalteVan().setHardwareAcceleration(hwAcceleration.isSelected());
                    }
                });
        hwAcceleration.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        qualityTopPanel.add(Box.createHorizontalGlue());
        qualityTopPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        hwAcceleration.setToolTipText("Try to use hardware acceleration.\n" +
                                      "When this option is turned on and the computer supports hardware acceleration, "+
                                      "PhotoMesa may increase its performance significantly.\n" +
                                      "Please be noticed that this option is valid only when your machine is Windows "+
                                      "and your JVM (java virtual machine) version is 1.4 or above.");
        qualityTopPanel.add(hwAcceleration);


        // A titled box that groups the resize check box, the width row and the quality slider.
        JPanel resizeOnExportPanel = new JPanel();
        resizeOnExportPanel.setBorder(BorderFactory.
                               createTitledBorder("Image Export:"));
        resizeOnExportPanel.setLayout(new BoxLayout(resizeOnExportPanel,BoxLayout.Y_AXIS));
        JCheckBox resizeOnExportCheckBox =
            new JCheckBox("Resize on Export") {
                public JToolTip createToolTip()  {
                    return new JMultiLineToolTip()  ;
                }
            };
        resizeOnExportCheckBox.setToolTipText("When enabled, you can adjust size and quality of images when moving, exporting, resizing them.\n" +
                                              "When disabled, original images are processed as is.");
        // Resizing starts in the stored state. The dependent width and quality controls are
        // enabled to match it further down.
        resizeOnExportCheckBox.setSelected(photomesa.zaltevan.getResizingEnabled());
        // A maximum size equal to the preferred size keeps the five-column field from stretching
        // when the width row gets extra room.
        final JTextField resizeOnExportField =
            new JTextField(5) {
                public Dimension getMaximumSize() {
                    return getPreferredSize();
                }
                public float getAlignmentX() { return 0.0f; }
            };

        // Only text that parses as an integer is accepted into the field
        resizeOnExportField.setDocument(new PlainDocument() {
            // Each inserted chunk is parsed on its own. Typing 4 then 2 gives 42, a pasted "12a"
            // is rejected whole, and a lone minus sign is rejected because it does not parse. A
            // rejected chunk is dropped and an error dialog is shown. Because the check is per
            // chunk, the combined text can still exceed the int range.
            public void insertString(int offset, String str, AttributeSet attr)
            throws BadLocationException {
                try {
                    Integer.parseInt(str);
                    super.insertString(offset, str, attr);
                }
                catch (Exception e) {
                    String[] strArray = {
                                "Invalid number: " + str,
                                "Must be an integer",

                    };
                    JOptionPane.showMessageDialog(photomesa.getCanvas(),
                                                  strArray,
                                                  "PhotoMesa Information",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // Every edit stores the whole field as the resize width. setText on this field replaces
        // its text with a remove followed by an insert, so one setText can run both handlers in
        // turn.
        resizeOnExportField.getDocument().addDocumentListener(
              new DocumentListener() {
                  public void removeUpdate(DocumentEvent e) {
                      try {
                        String sValue = resizeOnExportField.getText();
                        // An empty field, as after every digit is deleted, stores
                        // ZalteVanImpl.RESIZING_SIZE instead of failing to parse.
                        if(sValue == null || sValue.length() == 0) {
                            photomesa.zaltevan.setResizingImageSize(ZalteVanImpl.RESIZING_SIZE);
                            return;
                        }
                        // Fails when digits accepted one at a time add up past the int range, for
                        // example 9999999999. The dialog shows, and the width stored before stays
                        // in place.
                        int value = Integer.parseInt(sValue);
                        photomesa.zaltevan.setResizingImageSize(value);
                      } catch (Exception ev) {
                          String[] strArray = {
                              "Invalid number: " + resizeOnExportField.getText(),
                              "Must be an integer",

                          };
                          JOptionPane.showMessageDialog(photomesa.getCanvas(),
                                                        strArray,
                                                        "PhotoMesa Information",
                                                        JOptionPane.ERROR_MESSAGE);
                        }
                  }
                  // Attribute changes bring no new text, so there is nothing to store.
                  public void changedUpdate(DocumentEvent e) {}
                  // The same parsing as removeUpdate, run after each accepted insert.
                  public void insertUpdate(DocumentEvent e) {
                      try {
                          String sValue = resizeOnExportField.getText();
                          if(sValue == null || sValue.length() == 0) {
                              photomesa.zaltevan.setResizingImageSize(ZalteVanImpl.RESIZING_SIZE);
                              return;
                          }
                          int value = Integer.parseInt(sValue);
                          photomesa.zaltevan.setResizingImageSize(value);
                      } catch (Exception ev) {
                          String[] strArray = {
                              "Invalid number: " + resizeOnExportField.getText(),
                              "Must be an integer",

                          };
                          JOptionPane.showMessageDialog(photomesa.getCanvas(),
                                                        strArray,
                                                        "PhotoMesa Information",
                                                        JOptionPane.ERROR_MESSAGE);
                      }
                    }
              }
        );
        final JLabel jpegQualityLabel =
            new JLabel("Export Image Quality: ") {
                public JToolTip createToolTip()  {
                    return new JMultiLineToolTip()  ;
                }
            };
        jpegQualityLabel.setToolTipText("Decide quality of resizing/exporting images.\n" +
                                        "You can make exporting images be small by choosing low quality.");
        // Quality is scaled by 10 and rounded up, so 0.75 starts at position 8. A value above 1.0
        // gives a position above 10, which the 0..10 slider rejects by throwing.
        int jpegValue =
            (int)Math.ceil(photomesa.zaltevan.getJPEGEncodeQuality()*10);
        final JSlider qualitySlider =
            new JSlider(JSlider.HORIZONTAL,
                        0, 10, jpegValue);
        final JLabel resizeOnExportLabel =
            new JLabel("Export Image Size (width) ") {
                public JToolTip createToolTip()  {
                    return new JMultiLineToolTip()  ;
                }
            };
            resizeOnExportLabel.setToolTipText("You can shrink or enlarge images to be exported");
            // The listener is already attached, so this fires insertUpdate, which stores the same
            // width back.
            resizeOnExportField.setText(""+photomesa.zaltevan.getResizingImageSize());
        // The width field, its label, the quality slider and its label are enabled only while
        // resizing is on. The check box below toggles all four together.
        resizeOnExportField.setEnabled(photomesa.zaltevan.getResizingEnabled());
        resizeOnExportLabel.setEnabled(photomesa.zaltevan.getResizingEnabled());

        resizeOnExportCheckBox.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Turning resizing on refills the field from the store, which runs the
                        // document handlers. The remove step briefly stores RESIZING_SIZE, and the
                        // insert step then stores the width again.
                        if(resizeOnExportCheckBox.isSelected()) {
                            resizeOnExportField.setEnabled(true);
                            resizeOnExportLabel.setEnabled(true);
                            resizeOnExportField.setText(Integer.toString(photomesa.zaltevan.getResizingImageSize()));
                            qualitySlider.setEnabled(true);
                            jpegQualityLabel.setEnabled(true);
                            photomesa.zaltevan.setResizingEnabled(true);
                        }
                        else {
                            resizeOnExportField.setEnabled(false);
                            resizeOnExportLabel.setEnabled(false);
                            qualitySlider.setEnabled(false);
                            jpegQualityLabel.setEnabled(false);
                            // Turning resizing off only disables the controls and the flag. The
                            // width and quality already stored stay as they are.
                            photomesa.zaltevan.setResizingEnabled(false);
                        }
                    }
                });
        resizeOnExportCheckBox.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                        evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        photomesa.setPrefsVisible(false);
                    }
                }
            });
        JPanel jPanelInner = new JPanel();
        jPanelInner.setLayout(new BoxLayout(jPanelInner,BoxLayout.X_AXIS));
        jPanelInner.add(resizeOnExportCheckBox);
        // Pins the maximum height to the preferred height, so the vertical box does not stretch
        // the width row.
        JPanel sizePanel = new JPanel() {
            public Dimension getMaximumSize() {
                Dimension result = new Dimension();
                result.setSize(super.getMaximumSize().getWidth(),
                               this.getPreferredSize().getHeight());
                return result;
            }
        };
        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

            sizePanel.setLayout(bag);

            // Extra horizontal space is split 2 to 1 between the label and the field. One
            // constraints object is reused because setConstraints keeps its own copy.
            c.weightx = 2.0;
            bag.setConstraints(resizeOnExportLabel, c);
            sizePanel.add(resizeOnExportLabel);

            c.weightx = 1.0;
            bag.setConstraints(resizeOnExportField, c);
            sizePanel.add(resizeOnExportField);

        resizeOnExportPanel.add(jPanelInner);
        resizeOnExportPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        resizeOnExportPanel.add(sizePanel);
        resizeOnExportPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        jpegQualityLabel.setForeground(Color.black);
        jpegQualityLabel.setEnabled(photomesa.zaltevan.getResizingEnabled());

        Hashtable jpegLabels = new Hashtable();
        jpegLabels.put(new Integer(0), new JLabel("Lower"));
        jpegLabels.put(new Integer(10), new JLabel("Higher"));
        qualitySlider.setLabelTable(jpegLabels);
        qualitySlider.setPaintLabels(true);
        // Enabled only while resizing is on, like the width field.
        qualitySlider.setEnabled(photomesa.zaltevan.getResizingEnabled());

        qualitySlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!qualitySlider.getValueIsAdjusting()) {
                    // Each step is a tenth: position 8 stores 0.8f, and 0 and 10 store 0.0f and
                    // 1.0f.
                    float currentValue = ((float) qualitySlider.getValue()) / 10.0f;
                    photomesa.zaltevan.setJPEGEncodeQuality(currentValue);
                }
            }
        });
        qualitySlider.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                        evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        photomesa.setPrefsVisible(false);
                    }
                }
            });
        JPanel jpegPanel = new JPanel();
        jpegPanel.setLayout(new BoxLayout(jpegPanel, BoxLayout.Y_AXIS));
        jpegPanel.add(jpegQualityLabel);
        jpegPanel.add(qualitySlider);

        resizeOnExportPanel.add(jpegPanel);
        qualityPanel.add(resizeOnExportPanel);
        // The thumbnail check boxes are added after the export box, so they appear beneath it.
        qualityPanel.add(qualityTopPanel);

        JPanel resetPanel = new JPanel();
        JButton reset = new JButton("Reset This Pane to Defaults");
        reset.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Setting the slider first lets its listener store 0.7f, which the next
                        // line replaces with ZalteVanImpl.JPEG_ENCODE_QUALITY. The slider stays at
                        // 7 whatever that constant is, and no event fires if it was already at 7.
                        qualitySlider.setValue(7);
                        photomesa.zaltevan.setJPEGEncodeQuality(ZalteVanImpl.JPEG_ENCODE_QUALITY);
                        photomesa.zaltevan.setResizingImageSize(ZalteVanImpl.RESIZING_SIZE);
                        // Through the field's listeners this stores 600, after the remove step has
                        // stored RESIZING_SIZE. The width left in the store is therefore 600,
                        // replacing the setter call above.
                        resizeOnExportField.setText("600");
                        // setSelected fires no action, so resizing is switched off in the store
                        // and the four dependent controls are disabled here directly.
                        resizeOnExportCheckBox.setSelected(false);
                        photomesa.zaltevan.setResizingEnabled(false);
                        qualitySlider.setEnabled(false);
                        resizeOnExportField.setEnabled(false);
                        resizeOnExportLabel.setEnabled(false);
                        jpegQualityLabel.setEnabled(false);
                        // Restores the built-in thumbnail flag without the regenerate prompt that
                        // the check box's own listener shows.
                        photomesa.zaltevan.setUsingBuiltInThumbnail(true);
                        useBuiltIn.setSelected(true);
                    }
                });
        reset.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        resetPanel.add(reset);
        qualityPanel.add(Box.createRigidArea(new Dimension(20, 20)));
        qualityPanel.add(resetPanel);

        return qualityPanel;
    }


    /**
     * Builds the Misc. tab. It holds a Thumbnail Location box with the central or distributed
     * choice, the path field and three thumbnail buttons. It also holds a box with the
     * excluded-directories and image-editor fields, a start-up check box and a reset button.
     * Throughout, a null thumbnail base goes with the distributed choice and any other base with
     * the central one.
     */
    private JPanel getMiscPane() {
        JPanel miscPanel = new JPanel();
        miscPanel.setBorder(BorderFactory.
                            createTitledBorder("Miscellaneous Properties:"));
        miscPanel.setLayout(new BoxLayout(miscPanel, BoxLayout.Y_AXIS));

        // Keeps its preferred size as its maximum and aligns left, like the other text fields on
        // this tab.
        final JTextField pathField = new JTextField(20) {
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }

            public float getAlignmentX() {
                return 0.0f;
            }

        };
        // When no base is set, calling toString on null throws and the exception is discarded, so
        // the field starts empty.
        try {
            pathField.setText(photomesa.zaltevan.getThumbnailBase().toString());
        } catch (Exception e) {
        }
        // Every edit writes a new File of the full text as the base, including setText calls made
        // by this tab's own handlers. Typing a path therefore sets a base for each prefix on the
        // way. Exceptions from the setter are discarded.
        pathField.getDocument().addDocumentListener(
                new DocumentListener() {
                    public void removeUpdate(DocumentEvent e) {
                        // Save this directory as the thumbnail base
                        File newLocation = null;
                        try {
                            newLocation = new File(pathField.getText());
                            photomesa.zaltevan.setThumbnailBase(newLocation);
                        } catch (Exception ev) {
                        }
                    }

                    public void changedUpdate(DocumentEvent e) {
                        File newLocation = null;
                        try {
                            newLocation = new File(pathField.getText());
                            photomesa.zaltevan.setThumbnailBase(newLocation);
                        } catch (Exception ev) {
                        }
                    }

                    public void insertUpdate(DocumentEvent e) {
                        File newLocation = null;
                        try {
                            newLocation = new File(pathField.getText());
                            photomesa.zaltevan.setThumbnailBase(newLocation);
                        } catch (Exception ev) {
                        }
                    }

                });
        // The path can be edited only in central mode, which matches the radio button that starts
        // selected below.
        if (photomesa.zaltevan.getThumbnailBase() == null) {
            pathField.setEnabled(false);
        }

        JRadioButton centralThumbs = new JRadioButton("Central Location") {
            public JToolTip createToolTip()  {
                return new JMultiLineToolTip()  ;
            }
        };
        centralThumbs.setToolTipText("All thumbnails are created and managed under one single directory.\n" +
                                     "You can change the thumbnail directory by input directory name. e.g. c:\\  ");
        // Selected exactly when a base is set, while distThumbs takes the opposite test, so one of
        // the two always starts selected.
        centralThumbs.setSelected(photomesa.zaltevan.getThumbnailBase() != null);
        centralThumbs.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        pathField.setEnabled(true);
                        File newLocation = null;
                        /*
                         * Set the photomesa thumbnail base directory based on what you are reading
                         * in the text field (could be anything as long as it is parsable into
                         * a File object..like "c:\\thumbx\\", "/home/user", "E:/testfile", etc).
                         * from the textfield of pathField
                         */
                        try {
                            // An empty field falls back to PhotoMesa.DEFAULT_BASE_LOCATION.
                            // Writing that directory's absolute path into the field then runs the
                            // document listener, which stores the path as the base again.
                            if(pathField.getText() == null ||
                               pathField.getText().length() == 0) {
                                File dir = new File(PhotoMesa.DEFAULT_BASE_LOCATION);
                                photomesa.zaltevan.setThumbnailBase(dir);
                                pathField.setText(dir.getAbsolutePath());
                            }
                            else {
                                newLocation = new File(pathField.getText());
                                photomesa.zaltevan.setThumbnailBase(newLocation);
                            }
                        } catch (Exception ev) {
                        }
                    }
                });
        centralThumbs.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });

        JRadioButton distThumbs = new JRadioButton("Distributed With Images") {
            public JToolTip createToolTip()  {
                return new JMultiLineToolTip()  ;
            }
        };
        distThumbs.setToolTipText("Thumbnails are maintained with images so that they can be exported with images.\n" +
                                  "Enabling this option prevent recreating thumbnail when images are moved.");
        distThumbs.setSelected(photomesa.zaltevan.getThumbnailBase() == null);
        distThumbs.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        pathField.setEnabled(false);
                        // Clearing the base puts the store in distributed mode. The path text is
                        // kept, so switching back to central reuses it.
                        photomesa.zaltevan.setThumbnailBase(null);
                    }
                });
        distThumbs.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });

        // Makes central and distributed mutually exclusive. Selecting one through the group
        // unselects the other.
        ButtonGroup locationGroup = new ButtonGroup();
        locationGroup.add(centralThumbs);
        locationGroup.add(distThumbs);

        JPanel locationPanel = new JPanel() {
            public Dimension getMaximumSize() {
                Dimension result = super.getMaximumSize();
                Dimension pSize = super.getPreferredSize();
                return new Dimension((int) result.getWidth(),
                                     (int) pSize.getHeight());
            }
        };
        locationPanel.setBorder(BorderFactory.
                                createTitledBorder("Thumbnail Location:"));
        // Six equal rows for six children: the path row, the distributed button, a spacer and the
        // three buttons. GridLayout gives the spacer a full row.
        locationPanel.setLayout(new GridLayout(6, 1));

        JPanel pathAndButton = new JPanel();
        // Puts the central button and the path field side by side in two equal columns.
        pathAndButton.setLayout(new GridLayout(1, 2));
        pathAndButton.add(centralThumbs);
        pathAndButton.add(pathField);
        locationPanel.add(pathAndButton);
        locationPanel.add(distThumbs);

        JButton delThumbs = new JButton("Delete Thumbnails for All Loaded Images");
        delThumbs.setToolTipText("Remove all PhotoMesa thumbnails of images on the screen");
        delThumbs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passes the app's ZalteVan to the shared helper, which works on the images
                // currently loaded.
                ZalteVan_2.deleteAllThumbnails(photomesa.getZalteVan());
            }
        });
        delThumbs.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        locationPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        locationPanel.add(delThumbs);

        JButton recreateThumbs = new JButton("Recreate Thumbnails for All Loaded Images");
        recreateThumbs.setToolTipText("Recreate thumbnails for images that are loaded on the screen");
        recreateThumbs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Uses the same regeneration helper that the quality check box calls on Yes.
                ZalteVan_2.refreshAllThumbnails(photomesa.getZalteVan());
            }
        });
        recreateThumbs.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        locationPanel.add(recreateThumbs);

        JButton deleteAllThumbs = new JButton("Delete All PhotoMesa Thumbnails");
        deleteAllThumbs.setToolTipText("Remove all PhotoMesa thumbnails");
        deleteAllThumbs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removes photomesa-thumbs under the default location and, when a central base is
                // set, also under that base.
                FileUtil.deltree(new File(PhotoMesa.DEFAULT_BASE_LOCATION + File.separator +
                                        "photomesa-thumbs"));
                // No central base exists when thumbnails are distributed with images
                if (photomesa.getZalteVan().getThumbnailBase() != null) {
                    FileUtil.deltree(new File(photomesa.getZalteVan().
                                            getThumbnailBase().toString() + File.separator +
                                            "photomesa-thumbs"));
                }
            }
        });
        deleteAllThumbs.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        locationPanel.add(deleteAllThumbs);

        miscPanel.add(Box.createRigidArea(new Dimension(15, 15)));
        miscPanel.add(locationPanel);

        // A vertical box for the excluded-directories and image-editor fields, each with its label
        // above it.
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
        JLabel controlFieldLabel = new JLabel("Excluded Directories : ") {
            public JToolTip createToolTip() {
                return new JMultiLineToolTip();
            }
        };
        controlFieldLabel.setToolTipText("PhotoMesa will ignore these directories when it tries to find images.\n" +
                "This option is to exclude thumbnail directories that other applications may use");
        controlFieldLabel.setForeground(Color.black);
        final JTextField controlField = new JTextField(20) {
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }

            public float getAlignmentX() {
                return 0.0f;
            }
        };
        // The list is read from photomesa.state but written through zaltevan on every edit.
        controlField.setText(photomesa.state.controlFileNames);
        // Each edit stores the whole text as the excluded names. The reset default separates the
        // names with spaces.
        controlField.getDocument().addDocumentListener(
                new DocumentListener() {
                    public void removeUpdate(DocumentEvent e) {
                        photomesa.zaltevan.setControlFileNames(controlField.getText());
                    }

                    public void changedUpdate(DocumentEvent e) {
                        photomesa.zaltevan.setControlFileNames(controlField.getText());
                    }

                    public void insertUpdate(DocumentEvent e) {
                        photomesa.zaltevan.setControlFileNames(controlField.getText());
                    }
                });

        controlPanel.add(Box.createHorizontalGlue());
        controlPanel.add(Box.createRigidArea(new Dimension(10, 20)));
        controlPanel.add(controlFieldLabel);
        controlPanel.add(controlField);

        JLabel externalEditorLabel = new JLabel("Image Editor : ") {
            public JToolTip createToolTip() {
                return new JMultiLineToolTip();
            }
        };
        externalEditorLabel.setToolTipText("Link an external image editor which is to be launched when \"Edit Image\" selected");
        externalEditorLabel.setForeground(Color.black);
        final JTextField externalEditorField = new JTextField(20) {
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }

            public float getAlignmentX() {
                return 0.0f;
            }
        };
        // Starts from the editor command kept in photomesa.state.
        externalEditorField.setText(photomesa.state.getImageEditor());
        // Stores the editor text on every edit. An empty field stores an empty string, the same
        // value the reset writes.
        externalEditorField.getDocument().addDocumentListener(
                new DocumentListener() {
                    public void removeUpdate(DocumentEvent e) {
                        photomesa.state.setImageEditor(externalEditorField.getText());
                    }

                    public void insertUpdate(DocumentEvent e) {
                        photomesa.state.setImageEditor(externalEditorField.getText());
                    }

                    public void changedUpdate(DocumentEvent e) {
                        photomesa.state.setImageEditor(externalEditorField.getText());
                    }
                });
        controlPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        controlPanel.add(externalEditorLabel);
        controlPanel.add(externalEditorField);
        miscPanel.add(controlPanel);

        JPanel startPanel = new JPanel();
        startPanel.setLayout(new BoxLayout(startPanel, BoxLayout.X_AXIS));
        // Left-aligned in the horizontal start-up row, with a multi-line tooltip like the other
        // Misc controls.
        JCheckBox lastCBX = new JCheckBox("Load Last Opened Directory when Starting") {

            public float getAlignmentX() {
                return 0.0f;
            }

            public JToolTip createToolTip() {
                return new JMultiLineToolTip();
            }
        };
        lastCBX.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        // Starts from the stored start-up flag. A click stores the new state through
        // photomesa.state.
        lastCBX.setSelected(photomesa.state.getShowingLastDirectoryWhenStarting());
        lastCBX.setForeground(Color.black);
        lastCBX.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        photomesa.state.setShowingLastDirectoryWhenStarting(lastCBX.isSelected());
                    }
                });
        startPanel.add(lastCBX);

        miscPanel.add(Box.createRigidArea(new Dimension(15, 15)));
        miscPanel.add(startPanel);

        JPanel resetPanel = new JPanel();
        JButton reset = new JButton("Reset This Pane to Defaults");
        reset.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // setText runs the field's listener, which already stores the list. The
                        // explicit setter call that follows stores the same string.
                        controlField.setText( "photomesa-thumbs .xvpics thumbs");
                        photomesa.zaltevan.setControlFileNames( "photomesa-thumbs .xvpics thumbs");
                        externalEditorField.setText("");
                        photomesa.state.setImageEditor("");
                        // setSelected fires no action, so the base and the field's enabled state
                        // are set by hand below.
                        centralThumbs.setSelected(true);
                        File newLocation = new File(PhotoMesa.DEFAULT_BASE_LOCATION);
                        photomesa.zaltevan.setThumbnailBase(newLocation);
                        pathField.setEnabled(true);
                        lastCBX.setSelected(true);
                        photomesa.state.setShowingLastDirectoryWhenStarting(true);
                        try{
                            // Whatever text the field ends with is written as the base by its
                            // document listener, replacing the DEFAULT_BASE_LOCATION stored above.
                            // That text is the file part of ZalteVan_2.THUMB_BASE_URL, or empty
                            // text if reading it throws.
                            String initPath = ZalteVan_2.THUMB_BASE_URL.getFile();
                            pathField.setText(initPath);
                        }
                        catch(Exception ev){
                            pathField.setText("");
                        }
                        // Runs last, so the layout is recomputed after the thumbnail base and the
                        // excluded names are both restored.
                        photomesa.zaltevan.relayout();
                    }
                });
        reset.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        resetPanel.add(reset);
        miscPanel.add(Box.createRigidArea(new Dimension(20, 20)));
        miscPanel.add(resetPanel);

        return miscPanel;
    }

    /**
     * Constructor
     * @param photomesa Instance of main photomesa
     */
    private Preferences(final PhotoMesa photomesa) {
        // Must come first, because the four builders below read this field as they run, and their
        // listeners read it later. Building a tab before it is set would fail with a
        // NullPointerException.
        this.photomesa = photomesa;
        JTabbedPane tabbed = new JTabbedPane();
        // Every builder reads the current settings once, so the tabs show the values stored at the
        // moment the singleton is created.
        JPanel layout = getLayoutPane();
        JPanel interaction = getInteractionPane();
        JPanel quality = getQualityPane();
        JPanel misc = getMiscPane();
        // Tabs appear in the order they are added: Layout, Interaction, Quality, Misc.
        tabbed.addTab("Layout", layout);
        tabbed.addTab("Interaction", interaction);
        tabbed.addTab("Quality", quality);
        tabbed.addTab("Misc.", misc);
        // The key listeners on the four panels and on the tab strip hide the preferences when one
        // of them has focus rather than a child control.
        layout.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        interaction.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        quality.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        misc.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });
        tabbed.addKeyListener(
                new KeyAdapter() {
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
                                evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            photomesa.setPrefsVisible(false);
                        }
                    }
                });

        // One-pixel gaps. add without a constraint places the tabbed pane in BorderLayout.CENTER,
        // so it fills the panel.
        BorderLayout bl = new BorderLayout();
        bl.setVgap(1);
        bl.setHgap(1);
        this.setLayout(bl);
        this.add(tabbed);
    }



}
