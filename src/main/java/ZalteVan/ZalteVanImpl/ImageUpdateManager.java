/*
 * Runs thumbnail updates and buffer releases for image items on background threads. An Updater
 * adds each item to a shared updated set, calls updateThumb on it, and after a full pass calls
 * releaseHiddenImageItems. That starts a Releaser, which calls releaseBuffer on each updated item
 * absent from the visible set and removes the item from the shared set. Starting either thread
 * stops the previous one of its kind, and beginAnimation stops both. Stopping only sets a flag
 * checked between items, so a call already under way still completes.
 */
package ZalteVan.ZalteVanImpl;

import edu.umd.cs.jazz.util.ZBounds;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class ImageUpdateManager {

    ZalteVanImpl photomesa;

    /**
     * Items whose thumbs have been updated and not yet released; shared by both threads and
     * changed only through changeUpdatedList under the manager's lock.
     */
    HashSet updatedImageItems = new HashSet();

    Updater updater;

    Releaser releaser;
    
    /**
     * Operation codes for changeUpdatedList; any value other than SET_ADD removes the item.
     */
    private static final int SET_ADD = 0;
    private static final int SET_REMOVE = 1;    

    public ImageUpdateManager( ZalteVanImpl photomesa ) {
        this.photomesa = photomesa;
    }

    public synchronized void beginAnimation() {
        if ( updater != null ) {
            updater.stopRunning();
            updater = null;
        }
        if ( releaser != null ) {
            releaser.stopRunning();
            releaser = null;
        }
    }

    /**
     * The previous updater is only flagged, not waited for, before the new one starts on the given
     * collection.
     */
    public synchronized void updateThumbs( Collection items ) {
        if ( updater != null ) {
            updater.stopRunning();
        }
        updater = new Updater( this, items );
        updater.start();
    }
    
    public synchronized void changeUpdatedList( ImageItem item, int operation ) {
        if ( operation == SET_ADD ) {
            updatedImageItems.add( item );
        } else {
            updatedImageItems.remove( item );
        }
    }

    /**
     * Synchronized so that the Releaser copies the updated set while no updater changes it.
     */
    public synchronized void releaseHiddenImageItems() {
        if ( releaser != null ) {
            releaser.stopRunning();
        }
        releaser = new Releaser( this, updatedImageItems,
                                 photomesa.getVisibleImageItems() );
        releaser.start();
    }

    static class Releaser extends Thread {
        ImageUpdateManager updateManager;

        HashSet updatedImageItems;

        HashSet visibleImageItems;

        ZBounds bounds;

        boolean stop;

        public Releaser( ImageUpdateManager updateManager,
                         HashSet updatedImageItems, HashSet visibleImageItems ) {
            stop = false;
            this.updateManager = updateManager;
            // Copies the set because this runs inside the synchronized releaseHiddenImageItems, so
            // iteration in run cannot clash with later changes to the shared set.
            this.updatedImageItems = new HashSet();
            this.updatedImageItems.addAll( updatedImageItems );
            this.visibleImageItems = visibleImageItems;
        }

        public void run() {
            if ( updatedImageItems == null ) {
                return;
            }

            Iterator itemsIt = updatedImageItems.iterator();
            while ( itemsIt.hasNext() ) {
                if ( stop ) {
                    return;
                }
                ImageItem item = (ImageItem) itemsIt.next();
                if ( !visibleImageItems.contains( item ) ) {
                    item.releaseBuffer();
                    if ( stop ) {
                        return;
                    }
                    // Removes from the shared set rather than from the copy being iterated, so the
                    // iterator's own collection never changes under it.
                    updateManager.changeUpdatedList( item, SET_REMOVE );
                }
            }
        }
        
        public void stopRunning() { stop = true; }
    }

    static class Updater extends Thread {
        ImageUpdateManager updateManager;

        Collection imageItems;

        boolean stop;

        public Updater( ImageUpdateManager updateManager,
                        Collection imageItems ) {
            stop = false;
            this.updateManager = updateManager;
            this.imageItems = imageItems;
        }

        public void run() {
            if ( imageItems == null ) {
                return;
            }

            Iterator imageItemsIt = imageItems.iterator();
            while ( imageItemsIt.hasNext() ) {
                if ( stop ) {
                    return;
                }
                ImageItem item = (ImageItem) imageItemsIt.next();
                // Recorded before the update so a Releaser started meanwhile already sees the
                // item.
                updateManager.changeUpdatedList( item, SET_ADD );

                if ( stop ) {
                    return;
                }
                item.updateThumb();
            }
            
            // Reached only when the pass finished without a stop, so each complete pass is
            // followed by a release of items that are no longer visible.
            updateManager.releaseHiddenImageItems();
        }
        
        public void stopRunning() { stop = true; }
    }
}
