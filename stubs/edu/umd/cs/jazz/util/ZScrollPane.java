// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.util;

import edu.umd.cs.jazz.ZCamera;
import edu.umd.cs.jazz.ZLayerGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.InputMapUIResource;

/**
 * Scroll pane around a canvas. The canvas always fills the viewport; the scroll bars show and
 * move the camera's view over the bounds of the canvas layer, in pixels.
 */
public class ZScrollPane extends JScrollPane {
    public ZScrollPane(ZCanvas canvas) {
        setViewport(new CameraViewport(canvas));
        getVerticalScrollBar().setUnitIncrement(16);
        getHorizontalScrollBar().setUnitIncrement(16);
    }

    /**
     * The arrow keys belong to the canvas handlers; the look and feel's scroll keys would clamp
     * the camera to the layer's edge, since the canvas is only as big as the viewport. Page Up
     * and Page Down move a shown vertical bar by a page.
     */
    public void updateUI() {
        super.updateUI();
        InputMap keys = new InputMapUIResource();
        keys.put(KeyStroke.getKeyStroke("PAGE_UP"), "pageUp");
        keys.put(KeyStroke.getKeyStroke("PAGE_DOWN"), "pageDown");
        SwingUtilities.replaceUIInputMap(this, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, keys);
        getActionMap().put("pageUp", new Page(-1));
        getActionMap().put("pageDown", new Page(1));
    }

    private class Page extends AbstractAction {
        private final int direction;

        Page(int direction) {
            this.direction = direction;
        }

        public void actionPerformed(ActionEvent e) {
            JScrollBar bar = getVerticalScrollBar();
            if (bar.isVisible()) {
                bar.setValue(bar.getValue() + direction * bar.getBlockIncrement(direction));
            }
        }
    }

    private static class CameraViewport extends JViewport implements Runnable {
        private final ZCanvas canvas;
        private boolean queued;

        CameraViewport(ZCanvas canvas) {
            this.canvas = canvas;
            setView(canvas);
            canvas.viewListener = this;
        }

        protected LayoutManager createLayoutManager() {
            return new BorderLayout();
        }

        /** The layer bounds united with the view bounds, in global coordinates. */
        private ZBounds area(ZCamera camera) {
            ZLayerGroup layer = canvas.getLayer();
            ZBounds a = camera.getViewBounds();
            if (layer != null) {
                a.add(layer.getGlobalBounds());
            }
            return a;
        }

        public Dimension getViewSize() {
            if (canvas == null) {
                return super.getViewSize();
            }
            ZCamera camera = canvas.getCamera();
            ZBounds a = area(camera);
            double m = camera.getMagnification();
            return new Dimension((int) Math.ceil(a.getWidth() * m) + 1,
                                 (int) Math.ceil(a.getHeight() * m) + 1);
        }

        public Point getViewPosition() {
            if (canvas == null) {
                return super.getViewPosition();
            }
            ZCamera camera = canvas.getCamera();
            ZBounds a = area(camera);
            ZBounds v = camera.getViewBounds();
            double m = camera.getMagnification();
            return new Point((int) Math.floor((v.getX() - a.getX()) * m),
                             (int) Math.floor((v.getY() - a.getY()) * m));
        }

        public void setViewPosition(Point p) {
            if (canvas == null) {
                super.setViewPosition(p);
                return;
            }
            Point cur = getViewPosition();
            if (cur.equals(p)) {
                return;
            }
            ZCamera camera = canvas.getCamera();
            double m = camera.getMagnification();
            camera.translate((cur.x - p.x) / m, (cur.y - p.y) / m);
            fireStateChanged();
        }

        /** After a paint of the canvas, the scroll bars are brought up to date (once per burst). */
        public void run() {
            if (!queued) {
                queued = true;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        queued = false;
                        fireStateChanged();
                    }
                });
            }
        }
    }
}
