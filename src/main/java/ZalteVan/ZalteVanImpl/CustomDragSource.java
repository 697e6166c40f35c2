/*
 * Supplies one shared drag source whose drag contexts are CustomDragSourceContext instances, so
 * cursor choice during drags is made by that class's override.
 */
package ZalteVan.ZalteVanImpl;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceListener;

class CustomDragSource extends java.awt.dnd.DragSource
{
    private static DragSource defaultSource;

    public static DragSource getDefaultDragSource()
    {
        // The source is created on the first call, and each later call returns that same instance.
        if (defaultSource == null)
            defaultSource = new CustomDragSource();
        return defaultSource;
    }

    protected DragSourceContext createDragSourceContext(
            DragGestureEvent dge, Cursor c,
            Image di, Point offset, Transferable t, DragSourceListener dsl)
    {
        // DragSource calls this when a drag starts.
        return new CustomDragSourceContext(dge, c, di, offset, t, dsl);
    }
}
