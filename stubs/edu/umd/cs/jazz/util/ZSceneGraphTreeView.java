// Part of the stand-in replacement for the scene-graph library, written from the program's callers.
package edu.umd.cs.jazz.util;

import edu.umd.cs.jazz.ZSceneGraphObject;

import java.util.IdentityHashMap;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Window showing the scene graph of a canvas as a tree, as it was when the window was made:
 * groups with their children, leaves with their components, cameras with their layers.
 */
public class ZSceneGraphTreeView extends JFrame {
    public ZSceneGraphTreeView(ZCanvas canvas) {
        super("Scene graph");
        DefaultMutableTreeNode top =
            build(canvas.getRoot(), new IdentityHashMap<ZSceneGraphObject, Boolean>());
        getContentPane().add(new JScrollPane(new JTree(top)));
    }

    /** A layer seen by a camera is shown again under it, but only the first time in full. */
    private static DefaultMutableTreeNode build(ZSceneGraphObject o,
                                                Map<ZSceneGraphObject, Boolean> seen) {
        String name = o.getClass().getName();
        DefaultMutableTreeNode t = new DefaultMutableTreeNode(
            name.substring(name.lastIndexOf('.') + 1) + "@" + Integer.toHexString(System.identityHashCode(o)));
        if (seen.put(o, Boolean.TRUE) == null) {
            for (ZSceneGraphObject c : o.getSceneChildren()) {
                t.add(build(c, seen));
            }
        }
        return t;
    }
}
