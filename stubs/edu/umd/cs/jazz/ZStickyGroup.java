// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/**
 * Group whose child stays fixed on the screen of a camera: the child's coordinates are that
 * camera's pixels, whatever the camera's view.
 */
public class ZStickyGroup extends ZTransformGroup {
    private final ZCamera camera;

    public ZStickyGroup(ZCamera camera, ZNode child) {
        this.camera = camera;
        camera.addSticky(this);
        addChild(child);
    }

    AffineTransform localTransform() {
        AffineTransform t = new AffineTransform(camera.view);
        t.concatenate(localToGlobal());
        try {
            return t.createInverse();
        } catch (NoninvertibleTransformException e) {
            return new AffineTransform();
        }
    }
}
