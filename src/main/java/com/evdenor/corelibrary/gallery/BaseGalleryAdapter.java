package com.evdenor.corelibrary.gallery;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdenor.corelibrary.common.ParallelAsyncTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base RecyclerView.Adapter class for photo gallery.
 *
 * @param <TViewHolder> Type of view holder used by extending adapter.
 */
public abstract class BaseGalleryAdapter<TViewHolder extends GalleryViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ClickController {

    /**
     * ID of single photo item view type.
     */
    protected static final int ITEM_TYPE_PHOTO = 1;

    /**
     * ID of configurable item view type.
     */
    protected static final int ITEM_TYPE_CONFIGURABLE = 256;

    /**
     * ID of an item for configuring columns in gallery.
     */
    private static final long ITEM_ID_CONFIGURABLE_COLUMN_COUNT = -256;

    /**
     * Store item IDs, which in our case are just positions.
     */
    private List<Integer> itemIds = new ArrayList<>();

    /**
     * True if reload was requested before bind to gallery, False otherwise.
     */
    protected boolean reloadRequested;

    /**
     * Pending asynchronous photo load tasks waiting for launch.
     */
    private LinkedList<LoadTask> pendingTasks = new LinkedList<>();

    /**
     * View holder of currently selected item.
     */
    private RecyclerView.ViewHolder selectedHolder;

    /**
     * Images loaded to memory.
     */
    private List<GalleryItem> images = new ArrayList<>();

    /**
     * Initializes a new instance of {@link BaseGalleryAdapter}.
     */
    public BaseGalleryAdapter() {
        // Stable IDs are switched on in the constructor because RecyclerView rejects this change
        // once the adapter has observers.
        setHasStableIds(true);
    }

    /**
     * Gets the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return itemIds.size();
    }

    /**
     * Returns the stable ID for the item at <code>position</code>.
     *
     * @param position Adapter position to query
     * @return the stable ID of the item at position
     */
    @Override
    public long getItemId(int position) {
        // IDs are the Integer positions from fillPositions(), widened to long. onBindViewHolder
        // narrows them back to int for loadImage().
        return itemIds.get(position);
    }

    /**
     * Returns the view type of the item at position.
     *
     * @param position position to query
     * @return {@link #ITEM_TYPE_CONFIGURABLE} for the column count item, {@link #ITEM_TYPE_PHOTO} otherwise.
     */
    @Override
    public int getItemViewType(int position) {
        // The column-count item is recognised by its reserved ID -256, not by its position.
        if (getItemId(position) == ITEM_ID_CONFIGURABLE_COLUMN_COUNT) {
            return ITEM_TYPE_CONFIGURABLE;
        }
        return ITEM_TYPE_PHOTO;
    }

    /**
     * Defines the view holder instance.
     *
     * @param view     Item view.
     * @param viewType Type of the view.
     * @return The view holder instance for given view and view type.
     */
    protected abstract RecyclerView.ViewHolder createHolder(View view, int viewType);

    /**
     * Gets the appropriate layout resource for the item view.
     *
     * @param viewType Type of the view.
     * @return The layout resource.
     */
    protected abstract int getLayoutRes(int viewType);

    /**
     * Inflates the item layout for given view type and creates its view holder.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutRes(viewType), parent, false);
        return createHolder(itemView, viewType);
    }

    /**
     * Only a single selection is allowed.
     *
     * @return True if there are items and none of them is selected, False otherwise.
     */
    @Override
    public boolean needsSelection() {
        // Enforces single selection: false once any holder is selected, and false for an empty
        // gallery.
        return (getItemCount() > 0) && (selectedHolder == null);
    }

    /**
     * Adds photo item to the collection of images currently loaded to memory.
     *
     * @param image Loaded photo.
     */
    protected void addImage(GalleryItem image) {
        images.add(image);
    }

    /**
     * Loads photo at given position.
     *
     * @param absolutePosition Absolute position of the photo.
     * @return Requested photo or null if load failed.
     */
    protected abstract GalleryItem loadImage(int absolutePosition);

    /**
     * Gets photo positions for given loaded photo position.
     *
     * @param target            Collection to which result has to be written.
     * @param requestedPosition Reference position for photo loading.
     */
    protected abstract void fillPositions(List<Integer> target, int requestedPosition);

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Do nothing for configurable holders.
        if (holder.getItemViewType() == ITEM_TYPE_CONFIGURABLE) {
            // Configurable holders carry no image, so no load task is queued for them.
            return;
        }

        // Get gallery view holder.
        GalleryViewHolder galleryHolder = (GalleryViewHolder) holder;

        // Cancel any image loading tasks if item is recycled.
        GalleryItem galleryItem = galleryHolder.getImage();
        // The image and task are read before reset(), because reset() clears both references on
        // the holder.
        Cancellable loadTask = galleryHolder.getLoadTask();
        galleryHolder.reset();
        if (galleryItem != null) {
            // Removed from images so clear() does not recycle it a second time.
            galleryItem.recycle();
            images.remove(galleryItem);
        }
        if (loadTask != null) {
            // Cancelling drops the task's holder reference, so a late result is recycled instead
            // of being shown in this rebound holder.
            loadTask.cancel();
        }

        // Load requested photo asynchronously.
        @SuppressWarnings("unchecked")
        LoadTask asyncLoadTask = new LoadTask((TViewHolder) galleryHolder, (int) getItemId(position));
        galleryHolder.setLoading(asyncLoadTask);
        // Tasks run strictly one at a time in queue order, and the head of pendingTasks is the
        // running task. A task starts here only when the queue is empty; otherwise the previous
        // task's deliver() starts it.
        if (pendingTasks.isEmpty()) {
            asyncLoadTask.executeParallel();
        }
        pendingTasks.add(asyncLoadTask);
    }

    /**
     * Empties gallery.
     */
    public void clear() {

        // Clear collections.
        itemIds.clear();

        // Recycle images and clear collection.
        for (GalleryItem image : images) {
            // Only images delivered through addImage() are tracked here. Results of cancelled
            // tasks are recycled in deliver() instead.
            image.recycle();
        }
        images.clear();

        // Cancel all loading tasks.
        for (LoadTask loadTask : (LinkedList<LoadTask>) pendingTasks.clone()) {
            // Iterates over a clone because cancel() removes pending tasks from pendingTasks,
            // which would throw ConcurrentModificationException on the live list. A started task
            // stays queued and delivers to a null holder.
            loadTask.cancel();
        }

        // Deselect item.
        deselect();
    }

    /**
     * Loads photos.
     *
     * @param scrollPosition If scroll position is bigger or equal to zero, provided position will take precedence.
     */
    public void reload(int scrollPosition) {

        // Clear collections.
        itemIds.clear();

        // Fill item IDs collection with item IDs.
        fillPositions(itemIds, scrollPosition);
    }

    /**
     * Marks currently selected item by its holder and saves the holder so the item can be deselected when required.
     *
     * @param holder Selected view's holder.
     */
    @Override
    public void selectHolder(RecyclerView.ViewHolder holder) {

        // Select provided holder and save it for later handling.
        holder.itemView.setSelected(true);
        // Kept so deselect() can clear the highlight later.
        selectedHolder = holder;
    }

    /**
     * Deselects currently selected item if it's set.
     */
    public void deselect() {
        if (selectedHolder != null) {
            selectedHolder.itemView.setSelected(false);
            selectedHolder = null;
        }
    }

    /**
     * Set the flag to request reload instead of performing it immediately.
     */
    public void requestReload() {
        reloadRequested = true;
    }

    /**
     * Asynchronous task for loading photos.
     */
    public class LoadTask extends ParallelAsyncTask<Void, Void, GalleryItem> implements Cancellable {

        /**
         * View holder.
         */
        private TViewHolder holder;

        /**
         * Adapter position of the item that has to be loaded.
         */
        private final int position;

        /**
         * Constructs an asynchronous photo loading task.
         *
         * @param holder   View holder which needs to be updated once photo is loaded.
         * @param position Position of the photo.
         */
        public LoadTask(TViewHolder holder, int position) {

            // A null holder is rejected here. Only cancel() can later set it to null, which
            // deliver() treats as cancelled.
            if (holder == null) {
                throw new IllegalArgumentException("viewHolder cannot be null.");
            }

            this.holder = holder;
            this.position = position;
        }

        @Override
        protected GalleryItem doInBackground(Void... unused) {
            // loadImage() may return null on failure. deliver() shows a placeholder in that case.
            return loadImage(position);
        }

        /**
         * Cancels async task and removes it from pending tasks collection if it is not yet launched.
         */
        @Override
        public void cancel() {

            // Set holder to null so garbage collection can do its work.
            if (holder != null) {
                // A null holder marks the task as cancelled for deliver(). A running or finished
                // task itself is not stopped.
                holder = null;
            }

            // Remove task from queue if it's not yet launched.
            if (this.getStatus() == AsyncTask.Status.PENDING) {
                // Only tasks that never started leave the queue. A started task stays at the head
                // so its deliver() still advances the queue.
                pendingTasks.remove(this);
            }
        }

        /**
         * Delivers loaded photo to waiting view holder and runs subsequent load task.
         *
         * @param image Photo loaded.
         */
        protected void deliver(GalleryItem image) {

            // It is expected that finished loading task was first in the queue.
            if (pendingTasks.peek() != this) {
                // Relies on the one-at-a-time rule. Any other task at the head means the queue
                // order is broken.
                throw new RuntimeException("Executed photo loading task has to be first in the queue.");
            }

            // Deliver photo to active view holder.
            if (holder != null) {
                if (image != null) {
                    holder.setImage(image);
                    // Tracked so clear() can recycle it later.
                    addImage(image);
                } else {
                    holder.showPlaceholder();
                }
            } else {
                if (image != null) {
                    // The result of a cancelled task is recycled right away, since no holder will
                    // show it.
                    image.recycle();
                }
            }

            // Remove task from queue head since it is expired and start next task in queue.
            pendingTasks.poll();
            // The head is polled in every case, including null results and cancelled holders, so
            // the queue never stalls.
            LoadTask nextTask = pendingTasks.peek();
            if (nextTask != null) {
                nextTask.executeParallel();
            }
        }

        @Override
        protected void onPostExecute(GalleryItem o) {
            // Every result, including null, goes through deliver() so the queue advances.
            deliver(o);
        }
    }
}
