// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import edu.umd.cs.jazz.util.ZRenderContext;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;

/**
 * Group whose opacity applies to its whole subtree, and which hides it above a magnification.
 */
public class ZFadeGroup extends ZGroup {
    private volatile double alpha = 1;
    private volatile double maxMag = -1;

    ZFadeGroup() {
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
        repaint();
    }

    public double getAlpha() {
        return alpha;
    }

    /** Magnification above which the subtree is not drawn; negative means no limit. */
    public void setMaxMag(double mag) {
        maxMag = mag;
        repaint();
    }

    public void render(ZRenderContext renderContext) {
        double a = alpha;
        if (a <= 0 || (maxMag >= 0 && renderContext.getCompositeMagnification() > maxMag)) {
            return;
        }
        Graphics2D g2 = renderContext.getGraphics2D();
        Composite saved = g2.getComposite();
        if (a < 1) {
            float outer = saved instanceof AlphaComposite ? ((AlphaComposite) saved).getAlpha() : 1;
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                                       (float) Math.min(1, a) * outer));
        }
        super.render(renderContext);
        g2.setComposite(saved);
    }
}
