/*
 * Shows a small frame centered over the canvas, with two text lines, a progress bar and an
 * optional Cancel button. Callers drive it through the setters; those that change text or value
 * call paintImmediately, which draws at once rather than queuing a repaint. Cancel only sets the
 * interrupted flag on the given ZalteVanImpl and stops nothing itself.
 */
package ZalteVan.ZalteVanImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class Progress extends JFrame {
	JProgressBar progress;
	JPanel panel;
	JLabel label1, label2;
	JButton cancel;	

	public Progress(final ZalteVanImpl photomesa, String title,boolean cancel_button) {
		super(title);
		setIconImage(ZalteVanImpl.getPhotomesaIconImage());
		setBackground(Color.gray);
		panel = new JPanel();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel,BorderLayout.CENTER);
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(gridbag);
		// The labels start as a single space so their rows keep a text height before any text is
		// set; label and label1 are the same object.
		JLabel label = new JLabel(" ");
		label1 = label;
		label1.setForeground(Color.black);
		JLabel label2 = new JLabel(" ");
		this.label2 = label2;
		this.label2.setForeground(Color.black);
		JButton cancelbutton = new JButton("Cancel");
		this.cancel = cancelbutton;
		cancelbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				photomesa.setInterrupted(true);
			}
		});
		cancelbutton.setMnemonic('C');

		JProgressBar bar = new JProgressBar();
		bar.setValue(0);
		this.progress = bar;
		// REMAINDER puts each component on its own row. The bar fills its cell and gets 10 extra
		// pixels of height, and the button's weighty takes the spare vertical space while the
		// button stays centered.
		c.weightx = 1.0; c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5,0,5,0);
		gridbag.setConstraints(label1,c);
		gridbag.setConstraints(label2,c);
		c.insets = new Insets(10,0,0,0);
		c.fill = GridBagConstraints.BOTH;
		c.ipady = 10;
		gridbag.setConstraints(bar,c);
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.ipady = 10;
		gridbag.setConstraints(cancelbutton,c);
		panel.add(label);
		panel.add(label2);
		panel.add(bar);
		panel.add(cancelbutton);
		
		int width = 250;
		int height = 175;
		Rectangle rect = photomesa.getCanvas().getBounds();
		// Centers the 250 by 175 frame on the canvas bounds; for example, a canvas at x 0 that is
		// 800 wide gives x = 400 - 125 = 275.
		setBounds((int)((rect.getX() + rect.getWidth() / 2.0) - (width / 2)),(int)((rect.getY() + rect.getHeight() / 2.0) - (height / 2)),width,height);
		setVisible(true);
		// With a button, the button takes keyboard focus; without one, it is hidden.
		if(cancel_button == true)
			this.cancel.requestFocus();
		else
			this.cancel.setVisible(false);
	}

	public Progress(final ZalteVanImpl photomesa, String title) {
		this(photomesa, title, true);
	}

	public void setLabel(String labelvalue) {
		this.label1.setText(labelvalue);
		// A single space clears the second line without collapsing its row.
		this.label2.setText(" ");
		this.panel.paintImmediately(this.panel.getBounds());
	}
	public void setLabel(String labelvalue1, String labelvalue2) {
		this.label1.setText(labelvalue1);
		this.label2.setText(labelvalue2);
		this.panel.paintImmediately(this.panel.getBounds());
	}
	public void setAuxLabel(String labelvalue) {
		this.label2.setText(labelvalue);
		this.panel.paintImmediately(this.panel.getBounds());
	}
	public void setValue(int value) {
		this.progress.setValue(value);
		this.panel.paintImmediately(this.panel.getBounds());
	}
	public int getValue() {
		return this.progress.getValue();
	}
	/**
	 * The range setters do not call paintImmediately.
	 */
	public void setMinimum(int value) {
		this.progress.setMinimum(value);
	}
	public void setMaximum(int value) {
		this.progress.setMaximum(value);
	}
}
