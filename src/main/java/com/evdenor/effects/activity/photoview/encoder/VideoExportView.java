/*
 * Holds the export dialog's content: a spinning loading image, separate loading, loaded and error
 * layouts, and a progress label in the form "current / total". completeSave and showError each
 * switch to one end layout and stop the spinner. The controller calls completeSave with null when
 * the export finishes and calls showError otherwise. Once onDismissing has set finished,
 * completeSave returns false without changing the layouts, and the controller then treats the
 * export as failed.
 */
package com.evdenor.effects.activity.photoview.encoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.effects.editro.R;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.ui.SpinnerAnimations;
import com.evdenor.effects.activity.photoview.dialog.PhotoDialogView;

import java.io.File;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class VideoExportView extends PhotoDialogView {
    private final DeviceInfo deviceInfo;

    private ImageView loadingImage;
    private ViewGroup loadingLayout;
    private ViewGroup loadedLayout;
    private ViewGroup errorLayout;
    private TextView progressText;

    private boolean paused;
    private boolean finished;

    public VideoExportView(Context context, DeviceInfo deviceInfoProvider) {
        super(context);
        // Checked before initViews, so a failed check inflates no layout.
        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }
        this.deviceInfo = deviceInfoProvider;
        initViews();
    }

    /**
     * Initializes the views inside the video export view.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_export, this);

        loadingImage = (ImageView) findViewById(R.id.view_video_export_loading_image_view);
        // The spinner starts as soon as the view is built. Both end layouts clear this animation
        // before hiding the image.
        loadingImage.startAnimation(SpinnerAnimations.createSpinnerAnimation());

        loadingLayout = (ViewGroup) findViewById(R.id.view_video_export_loading_layout);

        loadedLayout = (ViewGroup) findViewById(R.id.view_video_export_loaded_layout);

        errorLayout = (ViewGroup) findViewById(R.id.view_video_export_error_layout);

        progressText = (TextView) findViewById(R.id.view_video_export_progress_text_view);
    }

    /**
     * Shows the final loaded layout.
     */
    private void showLoadedLayout() {
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress(int currentStep, int totalSteps) {
        // Uses the default locale, so 3 of 10 shows as "3 / 10" with that locale's digits.
        progressText.setText(String.format(Locale.getDefault(), "%d / %d", currentStep, totalSteps));
    }

    @Override
    public boolean isLoadedVisible() {
        return loadedLayout.getVisibility() == VISIBLE;
    }

    public boolean completeSave(File gifFile) {
        // Works only before dismissal, and the only file accepted is null: any non-null file
        // throws. Once the view is finished, the call returns false and no layout changes.
        if (!finished) {
            // The video export expects no file here.
            if (gifFile != null) {
                throw new IllegalStateException();
            }

            showLoadedLayout();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDismissing() {
        if (!finished) {
            isLoadedVisible();
        }
        // Set on every dismissal. From then on completeSave returns false.
        finished = true;
    }

    @Override
    public void pause() {
        // Only the flag changes here. The layouts stay as they are.
        paused = true;
        if (!finished) {
            isLoadedVisible();
        }
    }

    @Override
    public void resume() {
        paused = false;
        if (!finished) {
            isLoadedVisible();
        }
    }

    /**
     * Hides every layout except the error layout, mirroring showLoadedLayout.
     */
    public void showError() {
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        loadedLayout.setVisibility(View.GONE);
    }
}
