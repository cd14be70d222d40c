package com.evdenor.corelibrary.gallery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.evdenor.corelibrary.ui.DialogHandle;
import com.evdenor.corelibrary.ui.DismissListener;

import java.util.ArrayList;

/**
 * Grid gallery view implementation using RecyclerView.
 */
public class GridGalleryView extends RecyclerView implements DismissListener {

    /**
     * Gallery configuration provider.
     */
    private GalleryConfig configProvider;

    /**
     * Gallery adapter instance.
     */
    private BaseGalleryAdapter<? extends RecyclerView.ViewHolder> galleryAdapter;

    /**
     * Grid layout manager instance.
     */
    private GridLayoutManager layoutManager;

    /**
     * True if gallery adapter data was bound, False otherwise.
     */
    private boolean bound;

    /**
     * True if reload was requested before view was initialized.
     */
    private boolean reloadRequested;

    /**
     * Position to scroll to during reload.
     */
    private int scrollPosition = -1;

    /**
     * Dialog handles registered with this gallery view.
     */
    private final ArrayList<DialogHandle> registeredItems = new ArrayList<>();

    /**
     * Constructs a GridGalleryView.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     */
    public GridGalleryView(Context context) {
        super(context);
    }

    /**
     * Constructs a GridGalleryView.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public GridGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructs a GridGalleryView.
     *
     * @param context  The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource that supplies default values for the view.
     */
    public GridGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Ensures that object is initialized.
     */
    private void ensureInitialized() {
        // configProvider is set only by initialize(), so its presence marks the view as
        // initialized.
        if (configProvider == null) {
            throw new IllegalStateException("Unable to perform the operation - GridGalleryView is not initialized.");
        }

    }

    /**
     * Saves currently visible position.
     */
    private void saveScrollPosition() {
        // The previous scrollPosition is kept when the adapter is empty or no position is
        // reported. galleryAdapter must already exist, so this requires initialize().
        if (galleryAdapter.getItemCount() > 0) {
            final int position = layoutManager.findFirstVisibleItemPosition();
            if (position != RecyclerView.NO_POSITION) {
                scrollPosition = position;
            }
        }
    }

    /**
     * Deselects currently selected item.
     */
    public void recycleImages() {
        // Only the selection is cleared here; no bitmaps are freed. Requires initialize() to have
        // run.
        galleryAdapter.deselect();
    }

    /**
     * Initializes grid gallery view instance.
     *
     * @param config Gallery configuration provider to use. Cannot be null.
     */
    public void initialize(@NonNull GalleryConfig config) {

        // Validate argument.
        if (config == null) {
            throw new IllegalArgumentException("configProvider cannot be null.");
        }

        // Configuration provider must be set only once.
        if (this.configProvider != null) {
            // A second initialize() throws, so the layout manager and adapter are created only
            // once per view.
            throw new IllegalStateException("unable to initialize GridGalleryView - configProvider already set.");
        }
        this.configProvider = config;

        // Setup layout manager.
        layoutManager = new GridLayoutManager(getContext(), configProvider.getColumnCount());
        layoutManager.setReverseLayout(false);
        layoutManager.setInitialPrefetchItemCount(0);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);

        // Setup adapter.
        galleryAdapter = configProvider.createAdapter(this);
        if (reloadRequested) {
            galleryAdapter.requestReload();
        }
        setItemViewCacheSize(configProvider.getViewCacheSize());

        // Attach the view.
        configProvider.attachView(this);
    }

    /**
     * Removes dialog from registered items and deselects the selected item.
     *
     * @param item Dialog handle instance.
     */
    @Override
    public void onDialogDismissed(DialogHandle item) {

        // Deselect selected item.
        galleryAdapter.deselect();

        // Remove item from registered items collection.
        registeredItems.remove(item);
    }

    /**
     * Loads grid gallery data.
     *
     * @param forceReload If False, reload will be skipped if data was already loaded.
     */
    public void load(boolean forceReload) {

        // The unload below saves the current scroll position first, so reload() receives the
        // position last shown.
        ensureInitialized();

        // Skip loading, if list is already bound.
        if (!forceReload && bound) {
            // When not forced and already bound, only the selection is cleared and the existing
            // data stays.
            galleryAdapter.deselect();
            return;
        }

        // Unload before loading.
        unload();

        // Load images
        galleryAdapter.reload(scrollPosition);

        // Apply adapter data to gallery view.
        setAdapter(galleryAdapter);

        // Update scroll position.
        if ((scrollPosition < 0) || (scrollPosition >= galleryAdapter.getItemCount())) {
            // A negative or out-of-range saved position falls back to the last index. With no
            // items, that argument is -1.
            layoutManager.scrollToPosition(galleryAdapter.getItemCount() - 1);
        } else {
            layoutManager.scrollToPosition(scrollPosition);
        }

        // Set only after the adapter is attached, so an exception above leaves the view unbound.
        bound = true;
    }

    /**
     * Saves currently scrolled position.
     */
    public void keepScrollPosition() {

        ensureInitialized();

        // Records the position without unloading; the next reload uses it.
        saveScrollPosition();
    }

    /**
     * Unloads content and saves current scroll position.
     */
    public void unload() {

        ensureInitialized();

        // Saved before detaching so the position reflects the content currently shown.
        saveScrollPosition();
        setAdapter(null);

        // Recycle photos.
        galleryAdapter.clear();

        // Cleared so the next load(false) performs a full reload.
        bound = false;
    }
}
