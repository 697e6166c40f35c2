/*
 * Handles keyboard navigation, and the mouse position it depends on, for the zoomable photo
 * canvas. Mouse presses and moves store the pointer in global coordinates in mousePt. Key presses
 * then pan, zoom, step the highlight focus or move through history, using mousePt where a point is
 * needed. The value (0,0) in mousePt means there is no usable pointer point: panning keys set it,
 * and the space and Ctrl+arrow cases then fall back to the camera's view center. Holding Shift
 * temporarily flips between selection and pan mode, and the release or workAroundModeSwitching
 * flips it back.
 */
package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.ZSceneGraphObject;
import edu.umd.cs.jazz.event.ZFilteredEventHandler;
import edu.umd.cs.jazz.event.ZMouseEvent;
import edu.umd.cs.jazz.util.ZCanvas;
import edu.umd.cs.jazz.util.ZSceneGraphPath;

import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

class KeyNavEventHandler extends ZFilteredEventHandler {

    ZalteVanEventHandler eventHandler;

    ZalteVanImpl photomesa;

    ZCanvas canvas;

    boolean mouseHold = false;

    /**
     * True while a Shift press has flipped the event mode and the matching restore has not yet
     * run.
     */
    boolean modeSwitching = false;

    /**
     * Last pointer point in global coordinates; (0,0) means none, so the view center is used
     * instead.
     */
    Point2D mousePt = new Point2D.Double();

    public KeyNavEventHandler( ZalteVanEventHandler eventHandler,
                               ZSceneGraphObject source, ZCanvas canvas ) {
        super( source, canvas );
        this.eventHandler = eventHandler;
        photomesa = eventHandler.photomesa;
        this.canvas = canvas;
        // The wheel listener is attached only when JAVA1_4ABOVE is set, since mouse wheel events
        // exist only from Java 1.4.
        if ( ZalteVanImpl.JAVA1_4ABOVE ) {
            VersionUtil.addWheelListener( this, photomesa, this.canvas );
        }
    }

    public void filteredMousePressed( ZMouseEvent e ) {
        // Taking keyboard focus on click lets later key presses reach this handler through the
        // canvas.
        canvas.requestFocus();
        ZSceneGraphPath path = e.getPath();
        mousePt.setLocation( e.getX(), e.getY() );
        // Converts the screen point in place to global coordinates, so it matches the view-bounds
        // center used as the fallback.
        path.screenToGlobal( mousePt );
    }

    public void filteredMouseMoved( ZMouseEvent e ) {
        ZSceneGraphPath path = e.getPath();
        mousePt.setLocation( e.getX(), e.getY() );
        path.screenToGlobal( mousePt );
    }

    public void filteredMouseReleased( ZMouseEvent e ) {
        canvas.requestFocus();
        photomesa.hilite.focusNormal();
    }

    public void filteredKeyPressed( KeyEvent e ) {
        int keyCode = e.getKeyCode();

        // Keys are ignored entirely while animating or while a popup is shown, and that includes
        // the Shift mode switch.
        if ( photomesa.isAnimating() ) {
            return;
        }

        if ( eventHandler.isPopupShowing() ) {
            return;
        }

        // Pressing a modifier on its own leaves the preview running; any other key stops it first.
        if ( ( keyCode != KeyEvent.VK_ALT ) && ( keyCode != KeyEvent.VK_SHIFT )
                && ( keyCode != KeyEvent.VK_CONTROL ) ) {
            photomesa.preview.stop();
        }

        // The flag stops key auto-repeat from flipping the mode again while Shift stays down.
        if ( e.isShiftDown() && !modeSwitching ) {
            modeSwitching = true;

            if ( eventHandler.getEventMode() == ZalteVanEventHandler.SELECTION_MODE ) {
                eventHandler.setEventMode( ZalteVanEventHandler.PAN_MODE );
            } else {
                eventHandler.setEventMode( ZalteVanEventHandler.SELECTION_MODE );
            }
        }

        switch ( keyCode ) {
        case KeyEvent.VK_ENTER:
            photomesa.zoomOutStep();
            mousePt.setLocation( 0, 0 );
            break;
        case KeyEvent.VK_SPACE:
            // With no pointer point or an empty highlight, the highlight is computed around the
            // view center and the view centers on it, unless it lies on a single image.
            if ( ( mousePt.getX() == 0 && mousePt.getY() == 0 )
                    || ( photomesa.hilite.getBounds() == null )
                    || ( photomesa.hilite.getBounds().isEmpty() ) ) {
                photomesa.magnificationPush();
                Point2D viewCenter = photomesa.getCamera().getViewBounds()
                        .getCenter2D();
                if ( viewCenter == null ) {
                    return;
                }

                // From here mousePt is the view center, so a later space press goes to the else
                // branch unless the highlight is empty or the center is (0,0).
                mousePt = viewCenter;
                photomesa.setCurrentRegion( viewCenter );
                photomesa.hilite.computeHiliteArea( viewCenter );
                if ( photomesa.hilite.getBounds() != null
                        && !photomesa.hilite.getBounds().isEmpty()
                        && !photomesa.hilite.onSingleImage() ) {
                    Zoom.center( photomesa, photomesa.hilite.getBounds(), null );
                }
            } else {
                // When the highlight is on one image, that item becomes the hires item and a
                // single-image selection is fired after centering; otherwise the view just centers
                // on the highlight.
                photomesa.magnificationPush();
                if ( ( photomesa.hilite.onSingleImage() )
                    && ( null != photomesa.hilite.lastSingleFocusedImageItem ) ) {
                    photomesa
                            .setHiresImageItem( photomesa.hilite.lastSingleFocusedImageItem );
                    Zoom
                            .center( photomesa, photomesa.hilite.getBounds(),
                                        null );
                    photomesa
                            .fireSingleImageSelected( photomesa.hilite.lastSingleFocusedImageItem );
                } else {
                    Zoom.center( photomesa, photomesa.hilite.getBounds(), null );
                }
            }
            break;

        case KeyEvent.VK_UP:
        case KeyEvent.VK_PAGE_UP:
            // Ctrl steps the highlight focus down around mousePt, first seeding mousePt from the
            // view center when it holds (0,0).
            if ( e.isControlDown() ) {
                if ( ( mousePt.getX() == 0 && mousePt.getY() == 0 ) ) {
                    Point2D viewCenter = photomesa.getCamera().getViewBounds()
                            .getCenter2D();
                    if ( viewCenter == null ) {
                        return;
                    }

                    mousePt = viewCenter;
                    photomesa.setCurrentRegion( viewCenter );
                    photomesa.hilite.computeHiliteArea( viewCenter );
                }
                photomesa.hilite.focusStepDown( mousePt );
            } else {
                // In column layout Up pans one click, while Page Up only schedules updateThumbs on
                // the event thread after this event.
                if ( photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_BY_COLUMN ) {
                    if ( keyCode == KeyEvent.VK_UP ) {
                        KeyPan.goUpOneClick( photomesa );
                    } else {
                        SwingUtilities.invokeLater( new Runnable() {
                            public void run() {
                                photomesa.updateThumbs();
                            }
                        } );
                    }
                    // Panning makes the stored pointer point stale, so it is reset to the (0,0)
                    // marker.
                    mousePt.setLocation( 0, 0 );
                } else {
                    KeyPan.goUp( photomesa );
                    mousePt.setLocation( 0, 0 );
                }
            }
            break;

        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_PAGE_DOWN:
            // Mirrors the Up case: Ctrl steps focus up, and in column layout Page Down only
            // schedules a thumb update.
            if ( e.isControlDown() ) {
                if ( ( mousePt.getX() == 0 && mousePt.getY() == 0 ) ) {
                    Point2D viewCenter = photomesa.getCamera().getViewBounds()
                            .getCenter2D();
                    if ( viewCenter == null ) {
                        return;
                    }

                    mousePt = viewCenter;
                    photomesa.setCurrentRegion( viewCenter );
                    photomesa.hilite.computeHiliteArea( viewCenter );
                }
                photomesa.hilite.focusStepUp( mousePt );
            } else {
                if ( photomesa.getLayoutType() == ZalteVanImpl.LAYOUT_BY_COLUMN ) {
                    if ( keyCode == KeyEvent.VK_DOWN ) {
                        KeyPan.goDownOneClick( photomesa );
                    } else {
                        SwingUtilities.invokeLater( new Runnable() {
                            public void run() {
                                photomesa.updateThumbs();
                            }
                        } );
                    }
                    mousePt.setLocation( 0, 0 );
                } else {
                    KeyPan.goDown( photomesa );
                    mousePt.setLocation( 0, 0 );
                }
            }
            break;

        case KeyEvent.VK_LEFT:
            if ( e.isControlDown() ) {
                photomesa.historyBack();
                // Consumed so that no later handler also acts on the Ctrl+arrow press used for
                // history.
                e.consume();
            } else {
                KeyPan.goLeft( photomesa );
                mousePt.setLocation( 0, 0 );
            }
            break;
        case KeyEvent.VK_RIGHT:
            if ( e.isControlDown() ) {
                photomesa.historyForward();
                e.consume();
            } else {
                KeyPan.goRight( photomesa );     
                mousePt.setLocation( 0, 0 );
            }
            break;
        }
    }

    public void filteredKeyReleased( KeyEvent e ) {
        // Only the release that ends a Shift-triggered switch flips the mode back, and focus is
        // requested again after the current events are processed.
        if ( modeSwitching && !e.isShiftDown() ) {
            modeSwitching = false;

            if ( eventHandler.getEventMode() == ZalteVanEventHandler.SELECTION_MODE ) {
                eventHandler.setEventMode( ZalteVanEventHandler.PAN_MODE );
            } else {
                eventHandler.setEventMode( ZalteVanEventHandler.SELECTION_MODE );
            }

            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    photomesa.getCanvas().requestFocus();
                }
            } );
        }
    }

    // Undoes a shift-triggered mode switch that is still active
    public void workAroundModeSwitching() {
        if ( modeSwitching ) {
            // The flag is cleared first, as on key release, so a later Shift release does nothing
            // more.
            modeSwitching = false;

            if ( eventHandler.getEventMode() == ZalteVanEventHandler.SELECTION_MODE ) {
                eventHandler.setEventMode( ZalteVanEventHandler.PAN_MODE );
            } else {
                eventHandler.setEventMode( ZalteVanEventHandler.SELECTION_MODE );
            }

            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    photomesa.getCanvas().requestFocus();
                }
            } );
        }
    }

}
