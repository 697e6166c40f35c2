/*
 * Modal preferences dialog owned by the main frame: its content is the panel returned by
 * Preferences.getPrefs, followed by a right-aligned Close button. Close, Escape and Enter only
 * hide it rather than dispose it, so the same instance can be shown again. Each show recenters it
 * over the frame at a fixed 400 by 600 size.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class PreferenceDialog extends JDialog {

    PhotoMesa photomesa;

    static final int WIDTH = 400;
    static final int HEIGHT = 600;

    public PreferenceDialog(PhotoMesa photomesa) {
        // Modal on the application frame, so show blocks the caller until the dialog is hidden.
        super(photomesa.frame, true);
        this.setTitle("Preferences");
        this.photomesa = photomesa;

        setContentPane(createPanel());
        // Escape and Enter both dismiss, with no separate OK action; nothing in this dialog
        // applies or reverts settings.
        addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if ((e.getKeyCode() == KeyEvent.VK_ESCAPE) ||
                        (e.getKeyCode() == KeyEvent.VK_ENTER)) {
                        hide();
                    }
                }
            });
    }

    private JPanel createPanel() {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

        topPanel.add(Preferences.getPrefs(photomesa));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout
                              (buttonPanel, BoxLayout.X_AXIS));
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    PreferenceDialog.this.hide();
                }
            });
        // Glue pushes the button to the right edge, and the strut keeps it 15 pixels in from that
        // edge.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(closeButton);
        buttonPanel.add(Box.createHorizontalStrut(15));
        
        topPanel.add(Box.createVerticalStrut(3));
        topPanel.add(buttonPanel);
        topPanel.add(Box.createVerticalStrut(3));

        return topPanel;
    }

    public void show() {
        // Recenters on the frame's current position each time; for example, a frame centered at
        // (640, 400) puts the dialog's corner at (440, 100).
        setBounds((int) (photomesa.frame.getBounds().getCenterX() - WIDTH/2),
                  (int) (photomesa.frame.getBounds().getCenterY() - HEIGHT/2),
                  WIDTH, HEIGHT);
        super.show();
    }
}
