// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.util;

import edu.umd.cs.jazz.ZCamera;
import edu.umd.cs.jazz.ZDrawingSurface;
import edu.umd.cs.jazz.ZLayerGroup;
import edu.umd.cs.jazz.ZNode;
import edu.umd.cs.jazz.ZRoot;
import edu.umd.cs.jazz.ZSceneGraphObject;
import edu.umd.cs.jazz.ZVisualLeaf;
import edu.umd.cs.jazz.event.ZFilteredEventHandler;
import edu.umd.cs.jazz.event.ZMouseEvent;
import edu.umd.cs.jazz.event.ZPanEventHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Random;
import javax.swing.JComponent;

/**
 * Swing component showing a camera onto a scene. The scene repaints it after every change. Mouse
 * events go, with their pick path, to the handlers of the nodes on that path; a press keeps
 * the following drags and its release with the nodes it hit.
 */
public class ZCanvas extends JComponent {
    private final ZRoot root;
    private final ZCamera camera;
    private final ZVisualLeaf cameraNode;
    private final ZDrawingSurface surface;
    private ZLayerGroup layer;
    private final ZFilteredEventHandler[] navHandlers;
    /** Told after each paint, so a scroll pane can follow the camera. */
    Runnable viewListener;

    private ZSceneGraphPath pressPath;
    private ArrayList<ZSceneGraphObject> lastNodes = new ArrayList<ZSceneGraphObject>();
    private ZSceneGraphPath lastPath;
    private final Random debugColors = new Random();

    public ZCanvas() {
        this(new ZRoot(), new ZLayerGroup());
    }

    /** A canvas whose new camera views layer of root. */
    @SuppressWarnings("deprecation")
    public ZCanvas(ZRoot root, ZLayerGroup layer) {
        this.root = root;
        this.layer = layer;
        if (layer.getParent() == null) {
            root.addChild(layer);
        }
        camera = new ZCamera();
        cameraNode = new ZVisualLeaf(camera);
        root.addChild(cameraNode);
        camera.addLayer(layer);
        surface = new ZDrawingSurface(camera, this);
        setOpaque(true);
        setFocusable(true);

        ZPanEventHandler pan = new ZPanEventHandler(cameraNode);
        pan.getMouseFilter().setOrMask(InputEvent.BUTTON1_MASK);
        navHandlers = new ZFilteredEventHandler[] {pan, new ZoomHandler(cameraNode)};
        setNavEventHandlersActive(true);

        Listener l = new Listener();
        addMouseListener(l);
        addMouseMotionListener(l);
    }

    /** Switches the built-in navigation: left drag pans, right drag zooms. */
    public void setNavEventHandlersActive(boolean on) {
        for (ZFilteredEventHandler h : navHandlers) {
            h.setActive(on);
        }
    }

    public ZCamera getCamera() {
        return camera;
    }

    public ZNode getCameraNode() {
        return cameraNode;
    }

    public ZLayerGroup getLayer() {
        return layer;
    }

    public void setLayer(ZLayerGroup layer) {
        this.layer = layer;
    }

    public ZRoot getRoot() {
        return root;
    }

    public ZDrawingSurface getDrawingSurface() {
        return surface;
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        camera.setBounds(0, 0, w, h);
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        Rectangle clip = g2.getClipBounds();
        if (clip == null) {
            clip = new Rectangle(0, 0, getWidth(), getHeight());
        }
        try {
            g2.setColor(Color.white);
            g2.fill(clip);
            camera.render(new ZRenderContext(g2));
        } finally {
            g2.dispose();
        }
        if (ZDebug.debugRegionMgmt) {
            g.setColor(new Color(debugColors.nextInt(0xffffff)));
            g.drawRect(clip.x, clip.y, clip.width - 1, clip.height - 1);
        }
        Runnable r = viewListener;
        if (r != null) {
            r.run();
        }
    }

    private ZSceneGraphPath pick(int x, int y) {
        ZSceneGraphPath path = new ZSceneGraphPath();
        cameraNode.pick(new Rectangle(x, y, 1, 1), path);
        return path;
    }

    private void dispatch(MouseEvent e) {
        int id = e.getID();
        ZSceneGraphPath path = pick(e.getX(), e.getY());
        if (id == MouseEvent.MOUSE_MOVED) {
            pressPath = null;
        } else if (id == MouseEvent.MOUSE_PRESSED && pressPath == null) {
            pressPath = path;
        } else if (pressPath != null && !path.sameCameras(pressPath)) {
            // Dragged out of the camera pressed in: coordinates still go through that camera.
            path = pressPath.withoutObject();
        }
        ArrayList<ZSceneGraphObject> targets = pressPath != null
            ? new ArrayList<ZSceneGraphObject>(pressPath.nodes) : path.nodes;
        if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_EXITED) {
            for (ZSceneGraphObject n : lastNodes) {
                if (id == MouseEvent.MOUSE_EXITED || !path.nodes.contains(n)) {
                    ZFilteredEventHandler.dispatch(n, new ZMouseEvent(e, MouseEvent.MOUSE_EXITED,
                                                                      lastPath));
                }
            }
            lastNodes = id == MouseEvent.MOUSE_MOVED ? new ArrayList<ZSceneGraphObject>(path.nodes)
                : new ArrayList<ZSceneGraphObject>();
            lastPath = path;
            if (id == MouseEvent.MOUSE_EXITED) {
                return;
            }
        }
        if (id == MouseEvent.MOUSE_RELEASED && (e.getModifiersEx() & (InputEvent.BUTTON1_DOWN_MASK
            | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) == 0) {
            pressPath = null;
        }
        ZMouseEvent ze = new ZMouseEvent(e, id, path);
        for (ZSceneGraphObject n : targets) {
            ZFilteredEventHandler.dispatch(n, ze);
        }
    }

    private class Listener implements MouseListener, MouseMotionListener {
        public void mousePressed(MouseEvent e) {
            dispatch(e);
        }

        public void mouseReleased(MouseEvent e) {
            dispatch(e);
        }

        public void mouseDragged(MouseEvent e) {
            dispatch(e);
        }

        public void mouseMoved(MouseEvent e) {
            dispatch(e);
        }

        public void mouseExited(MouseEvent e) {
            dispatch(e);
        }

        /**
         * This stub drops click and enter events, so no node's handler ever receives them, whereas
         * Jazz's canvas forwards these events to the event handlers like the other mouse events.
         */
        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }
    }

    /** Right drag zooms about the press point: dragging down zooms in, up zooms out. */
    private static class ZoomHandler extends ZFilteredEventHandler {
        private Point2D.Double pressPt;
        private int lastY;

        @SuppressWarnings("deprecation")
        ZoomHandler(ZNode node) {
            super(node);
            getMouseFilter().setOrMask(InputEvent.BUTTON3_MASK);
        }

        protected void filteredMousePressed(ZMouseEvent e) {
            pressPt = new Point2D.Double(e.getX(), e.getY());
            lastY = e.getY();
        }

        protected void filteredMouseDragged(ZMouseEvent e) {
            ZCamera c = e.getPath().getCamera();
            if (pressPt == null || c == null) {
                return;
            }
            double s = Math.pow(1.01, e.getY() - lastY);
            lastY = e.getY();
            double[] m = new double[6];
            c.getMatrix(m);
            AffineTransform t = new AffineTransform(m);
            t.preConcatenate(AffineTransform.getTranslateInstance(-pressPt.x, -pressPt.y));
            t.preConcatenate(AffineTransform.getScaleInstance(s, s));
            t.preConcatenate(AffineTransform.getTranslateInstance(pressPt.x, pressPt.y));
            t.getMatrix(m);
            c.setTransform(m[0], m[1], m[2], m[3], m[4], m[5]);
        }

        protected void filteredMouseReleased(ZMouseEvent e) {
            pressPt = null;
        }
    }
}
