package com.evdenor.corelibrary.promo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.evdenor.corelibrary.R;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.ui.DismissCallback;
import com.evdenor.corelibrary.ui.SpinnerAnimations;
import com.evdenor.corelibrary.utils.Preconditions;

/**
 * Layout which builds a full content of a dialog containing the promo.
 */
@SuppressLint({"ViewConstructor"})
public class PromoDialogView extends RelativeLayout implements DismissCallback {
    // Possible dialog states
    private static final int STATE_NONE = 0;
    // Once state leaves STATE_NONE, every show method returns early, so only the first content
    // delivered is displayed.
    private static final int STATE_LOCAL = 1;
    private static final int STATE_BITMAP = 2;
    private static final int STATE_GIF = 3;

    private final DeviceInfo deviceInfoProvider;
    private final ResourceProvider dataProvider;
    private final PromoDialogSpec dialogSpec;

    private ViewGroup loadingLayout;
    private ViewGroup loadedLayout;
    private ImageView loadingImageView;
    private ImageView imageView;
    private GifImageView gifView;

    // Set only by showBitmap on a live view, so releaseBitmap only recycles bitmaps this view
    // actually displayed.
    private Bitmap bitmap;

    private int state = STATE_NONE;
    // Set by onDismissing and never cleared. After that, showGif and showLocalImage do nothing and
    // showBitmap only recycles its argument.
    private boolean destroyed;
    private boolean animateGif;


    public PromoDialogView(Context context, PromoDialogSpec dialogSpec,
                    DeviceInfo deviceInfoProvider, ResourceProvider dataProvider) {
        super(context);
        Preconditions.checkNotNull(dialogSpec, "dialogSpec");
        Preconditions.checkNotNull(deviceInfoProvider, "deviceInfoProvider");
        Preconditions.checkNotNull(dataProvider, "dataProvider");

        this.deviceInfoProvider = deviceInfoProvider;
        this.dataProvider = dataProvider;
        this.dialogSpec = dialogSpec;

        // Inflating in the constructor makes every view field non-null before any show, release or
        // dismiss call.
        inflateLayout();
    }

    /**
     * Fits image scale to view size so image is not cropped.
     * @param width Image width.
     * @param height Image height.
     */
    private void fitImageToView(int width, int height) {
        // Zero or negative sizes leave the layout params unchanged and keep scaleViewTo from
        // dividing by zero. A failed bounds decode reports such sizes.
        if (height <= 0 || width <= 0) {
            return;
        }

        scaleViewTo(width, height, imageView);
    }

    private void  scaleViewTo(int width, int height, ImageView view) {
        // Obtain display dimensions.
        int displayWidth = deviceInfoProvider.getSize().width;
        int displayHeight = deviceInfoProvider.getSize().height;

        // Limit the view to 75% of display width and 35% of display height (each limited to 1024px).
        float maxSize = Math.min(1024.0F,
                0.75F * displayWidth);
        float dialogHeightFactor = 0.35F;
        float maxSizeY = Math.min(1024.0F, dialogHeightFactor * displayHeight);

        // Calculate final width and height. Keep the aspect ratio of the original.
        float scale = Math.min(maxSize / (float)width, maxSizeY / (float)height);

        float finalWidth = ((float)width) * scale;
        float finalHeight = ((float)height) * scale;

        // Set final dimensions to image view.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The int cast truncates, so 607.5 becomes 607.
        params.width = (int)finalWidth;
        params.height = (int)finalHeight;
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * Inflates view layout.
     */
    private void inflateLayout() {
        // Inflate layout.
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children here, so the findViewById calls
        // below search this view.
        inflater.inflate(R.layout.promo_dialog_view, this);

        TextView introTextView
                = (TextView) findViewById(R.id.promo_dialog_view_intro_text_view);
        introTextView.setText(dataProvider.getString(dialogSpec.introTextId));
        TextView outroTextView
                = (TextView) findViewById(R.id.promo_dialog_view_outro_text_view);
        outroTextView.setText(dataProvider.getString(dialogSpec.outroTextId));

        loadingImageView = (ImageView) findViewById(R.id.promo_dialog_view_loading_image_view);
        loadingImageView.setImageResource(dialogSpec.loadingImageResourceId);
        loadingImageView.startAnimation(SpinnerAnimations.createSpinnerAnimation());

        loadingLayout = (ViewGroup) findViewById(R.id.promo_dialog_view_loading_layout);
        loadedLayout = (ViewGroup) findViewById(R.id.promo_dialog_view_loaded_layout);

        // Load display elements from the layout.
        imageView = (ImageView) findViewById(R.id.promo_dialog_view_image_view);
        gifView = (GifImageView) findViewById(R.id.promo_dialog_view_gif);
    }

    /**
     * Hides a layout containing controls which are used when content is loading.
     */
    private void hideLoadingState() {
        loadingLayout.setVisibility(View.GONE);
        // Stops the spinner animation started in inflateLayout.
        loadingImageView.clearAnimation();
        loadingImageView.setVisibility(View.GONE);
    }

    /**
     * Resizes GIF view to fit it properly on the device screen.
     */
    private void resizeGifView() {
        int width = gifView.getGifWidth();
        int height = gifView.getGifHeight();
        if (height <= 0 || width <= 0) {
            return;
        }

        // Dimensions come from the GIF view, so this must run after setBytes.
        scaleViewTo(width, height, gifView);
    }

    /**
     * Releases a bitmap which is backing the promo display.
     */
    public void releaseBitmap() {
        if (bitmap != null) {
            // The image view is cleared right after recycling so it never draws a recycled bitmap.
            bitmap.recycle();
            bitmap = null;
            imageView.setImageBitmap(null);
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Displays the promo based on a bitmap loaded from a remote source.
     * @param bitmap Bitmap to display.
     */
    public void showBitmap(Bitmap bitmap) {
        // Check if no promo was shown yet.
        if (state != STATE_NONE) {
            return;
        }

        // This is the only show method that still runs when destroyed, so the caller's bitmap gets
        // recycled. The view takes ownership of the bitmap in both branches.
        if (!destroyed) {
            hideLoadingState();
            loadedLayout.setVisibility(View.VISIBLE);

            this.bitmap = bitmap;
            gifView.setVisibility(View.GONE);
            imageView.setImageBitmap(bitmap);
            fitImageToView(bitmap.getWidth(), bitmap.getHeight());
        } else {
            // If the promo view was destroyed in the meantime, release the bitmap.
            bitmap.recycle();
        }

        // Set even when destroyed, so any later show call is also ignored.
        state = STATE_BITMAP;
    }

    /**
     * Displays the promo based on a GIF loaded from a remote source.
     * @param gifBytes Bytes of the GIF to display.
     */
    public void showGif(byte[] gifBytes) {
        // Check if no promo was shown yet and skip if the promo view was destroyed.
        if (state != STATE_NONE || destroyed) {
            return;
        }

        // Hide loading layout.
        hideLoadingState();
        loadedLayout.setVisibility(View.VISIBLE);

        // Handle the display.
        gifView.setBytes(gifBytes);
        // Must follow setBytes, because resizeGifView reads the size from the GIF view.
        resizeGifView();
        if (!animateGif) {
            gifView.startAnimation();
        }

        imageView.setVisibility(View.GONE);

        state = STATE_GIF;
    }

    /**
     * Invoked from the manager of the dialog which holds the view.
     */
    @Override
    public void onDismissing() {
        // Handle bitmap release.
        if (!destroyed && state == STATE_BITMAP) {
            // The destroyed checks make repeated dismissals release nothing further.
            releaseBitmap();
        }

        if (!destroyed && state == STATE_GIF) {
            gifView.stopAnimation();
        }

        destroyed = true;
    }

    /**
     * Displays a local image bundled with the application.
     */
    public void showLocalImage() {
        // Check if no promo was shown yet and skip if the promo view was destroyed.
        if (state != STATE_NONE || destroyed) {
            return;
        }

        // Set loaded layout visible.
        hideLoadingState();
        loadedLayout.setVisibility(View.VISIBLE);

        // Show the bundled image and fit the view to its dimensions.
        gifView.setVisibility(View.GONE);
        imageView.setImageResource(dialogSpec.imageResourceId);
        // inJustDecodeBounds fills only outWidth and outHeight, without allocating pixels. If the
        // resource cannot be decoded those stay negative and fitImageToView skips resizing.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), dialogSpec.imageResourceId, options);
        fitImageToView(options.outWidth, options.outHeight);

        state = STATE_LOCAL;
    }

    // Appended as a number (0 to 3) to the analytics visit event.
    public int getState() {
        return state;
    }
}
