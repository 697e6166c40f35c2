/*
 * Chooses the drag cursor from the drop status and the target's action, treating every drag as
 * offering both copy and move.
 */
package ZalteVan.ZalteVanImpl;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceListener;

class CustomDragSourceContext extends java.awt.dnd.DragSourceContext
{

    public CustomDragSourceContext(
            DragGestureEvent trigger, Cursor dragCursor, Image dragImage,
            Point offset, Transferable t, DragSourceListener dsl)
    {
        super(trigger, dragCursor, dragImage, offset, t, dsl);
    }

    protected void updateCurrentCursor(int sourceAct, int targetAct, int status)
    {
        Cursor c;
        // Because COPY_OR_MOVE is forced here, a refused drop always falls to the move branch and
        // shows DefaultMoveNoDrop.
        sourceAct = DnDConstants.ACTION_COPY_OR_MOVE; // force both copy and move

        // The target's action is kept only while the pointer enters, hovers over or changes action
        // over a target; any other status counts as no drop.
        switch (status)
        {
        case ENTER:
        case OVER:
        case CHANGED:
            break;
        default:
            targetAct = DnDConstants.ACTION_NONE;
            break;
        }

        // Keeps only the actions both sides accept: a target action of ACTION_COPY gives
        // ACTION_COPY and DefaultCopyDrop, while a link-only target gives ACTION_NONE.
        targetAct &= sourceAct;
        if (targetAct == DnDConstants.ACTION_NONE)
        {
            if ((sourceAct & DnDConstants.ACTION_LINK) == DnDConstants.ACTION_LINK)
            {
                c = DragSource.DefaultLinkNoDrop;
            }
            else if ((sourceAct & DnDConstants.ACTION_MOVE) == DnDConstants.ACTION_MOVE)
            {
                c = DragSource.DefaultMoveNoDrop;
            }
            else
            {
                c = DragSource.DefaultCopyNoDrop;
            }
        }
        else
        {
            // For a target action of COPY_OR_MOVE, the move test matches first, so DefaultMoveDrop
            // is shown rather than the copy cursor.
            if ((targetAct & DnDConstants.ACTION_LINK) == DnDConstants.ACTION_LINK)
            {
                c = DragSource.DefaultLinkDrop;
            }
            else if ((targetAct & DnDConstants.ACTION_MOVE) == DnDConstants.ACTION_MOVE)
            {
                c = DragSource.DefaultMoveDrop;
            }
            else
            {
                c = DragSource.DefaultCopyDrop;
            }
        }

        this.setCursor(c);
    }
}
