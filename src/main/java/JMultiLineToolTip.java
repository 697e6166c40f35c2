import javax.swing.JToolTip;

/**
 * <b>JMultiLineToolTip</b> shows each line of a tip text that contains '\n' on a line of its own.
 */
class JMultiLineToolTip extends JToolTip {

    public void setTipText(String tipText) {
        // The tip is shown as HTML, with the lines joined by line breaks.
        if (tipText != null && tipText.indexOf('\n') >= 0) {
            tipText = "<html>" + tipText.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
        }
        super.setTipText(tipText);
    }
}
