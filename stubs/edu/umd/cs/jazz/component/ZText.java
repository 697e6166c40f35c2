// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.component;

import edu.umd.cs.jazz.ZVisualComponent;
import edu.umd.cs.jazz.util.ZBounds;
import edu.umd.cs.jazz.util.ZRenderContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

/**
 * Black text, one line per "\n", with its top-left corner at the translation.
 */
public class ZText extends ZVisualComponent {
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private volatile String text;
    private volatile Font font = new Font("SansSerif", Font.PLAIN, 12);
    private volatile double tx;
    private volatile double ty;

    public ZText() {
        this("");
    }

    public ZText(String s) {
        text = s == null ? "" : s;
    }

    public ZText(String s, Font f) {
        this(s);
        font = f;
    }

    public void setText(String s) {
        text = s == null ? "" : s;
        reshape();
    }

    public void setFont(Font f) {
        font = f;
        reshape();
    }

    public void setTranslation(double x, double y) {
        tx = x;
        ty = y;
        reshape();
    }

    public void setTranslateY(double y) {
        ty = y;
        reshape();
    }

    /** Whether the user may edit the text; the stand-in offers no editing either way. */
    public void setEditable(boolean e) {
    }

    private String[] lines() {
        return text.split("\n", -1);
    }

    protected void computeBounds() {
        if (text.length() == 0) {
            bounds = new ZBounds();
            return;
        }
        Font f = font;
        String[] lines = lines();
        double w = 0;
        for (String l : lines) {
            w = Math.max(w, f.getStringBounds(l, FRC).getWidth());
        }
        bounds = new ZBounds(tx, ty, w, lines.length * lineHeight(f));
    }

    private static double lineHeight(Font f) {
        LineMetrics m = f.getLineMetrics("Ag", FRC);
        return m.getAscent() + m.getDescent() + m.getLeading();
    }

    public void render(ZRenderContext renderContext) {
        if (text.length() == 0) {
            return;
        }
        Graphics2D g2 = renderContext.getGraphics2D();
        Font f = font;
        g2.setFont(f);
        g2.setPaint(Color.black);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                            RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        double h = lineHeight(f);
        float ascent = f.getLineMetrics("Ag", FRC).getAscent();
        String[] lines = lines();
        for (int i = 0; i < lines.length; i++) {
            g2.drawString(lines[i], (float) tx, (float) (ty + i * h + ascent));
        }
    }
}
