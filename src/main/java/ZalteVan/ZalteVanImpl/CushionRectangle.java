package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.component.ZRectangle;
import edu.umd.cs.jazz.util.ZRenderContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle drawn with an optional background fill and a feathered
 * (cushioned) border that fades from the pen color towards white.
 */
class CushionRectangle extends ZRectangle implements FeatheredBorder {

	ZalteVanImpl photomesa;

	Region region;

	Paint[] featherPaints;

	private static double epsilon = .01; // used to fix rounding errors

	public CushionRectangle(
		ZalteVanImpl pm,
		Region r,
		double x,
		double y,
		double w,
		double h) {
		// Width and height are shrunk by epsilon, so 100 x 50 becomes 99.99 x 49.99.
		super(x, y, w - epsilon, h - epsilon);
		photomesa = pm;
		region = r;

		updateFeatherDepth();
	}

	public void updateFeatherDepth() {
		// update the feather paints list
		featherPaints = new Paint[photomesa.getFeatherDepth()];

		// now fix the colors
		setPenPaint(getPenPaint());
	}

	public void setPenPaint(Paint pen_paint) {
		super.setPenPaint(pen_paint);

		// update the gradations, assuming that the background is white:
		double total = photomesa.getFeatherDepth() + 1;
		double mult = 1.0 / total;
		double value = 0;
		for (int i = 0; i < photomesa.getFeatherDepth(); i++) {
			value += mult;
			featherPaints[i] = colorLerp(pen_paint, value, 255, 255, 255);
		}
	}

	Paint colorLerp(Paint a, double t, int r, int g, int b) {

		Color ret = null;

		if (a != null && a instanceof Color) {
			Color ca = (Color) a;
			int rfinal = (int) (ca.getRed() + t * (r - ca.getRed()));
			int gfinal = (int) (ca.getGreen() + t * (r - ca.getGreen()));
			int bfinal = (int) (ca.getBlue() + t * (r - ca.getBlue()));

			ret = new Color(rfinal, gfinal, bfinal);
		}

		return ret;
	}

	/** Do the appropriate rendering to represent this node */
	public synchronized void render(ZRenderContext renderContext) {
		// While animating, only regions with a background colour are drawn, and then with fill and
		// border alike.
		if (photomesa.isAnimating() && region.getBackgroundColor() == null)
			return;

		Graphics2D g2 = renderContext.getGraphics2D();

		Rectangle2D r = getRect();

		if (region.getBackgroundColor() != null) {
			g2.setPaint(region.getBackgroundColor());
			// The fill rectangle is truncated to whole units, so an x of 2.7 becomes 2.
			g2.fillRect(
				(int) r.getX(),
				(int) r.getY(),
				(int) r.getWidth(),
				(int) r.getHeight());
		}

		float strokeWidth =
			(float) (getPenWidth() / renderContext.getCompositeMagnification());

		// No border is drawn when the depth is 0 or the pen paint is not a Color; the fill above
		// is still drawn.
		if (!(featherPaints.length > 0 && featherPaints[0] != null))
			return;

		// Setup stroke
		g2.setStroke(
			new BasicStroke(
				strokeWidth,
				BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER));

		// Draw all outlines, from outside to inside. This makes each individual
		// outline appear to be symmetric the whole way around.
		for (int k = 0; k < photomesa.getFeatherDepth(); k++) {
			// Create shape for outline
			g2.setPaint(featherPaints[k]);
			// Ring k is inset k stroke widths on every side: stroke 1 and k 2 move x and y by 2
			// and shrink width and height by 4.
			g2.draw(
				new Rectangle2D.Double(
					r.getX() + k * strokeWidth,
					r.getY() + k * strokeWidth,
					r.getWidth() - 2 * k * strokeWidth,
					r.getHeight() - 2 * k * strokeWidth));
		}
	}
}
