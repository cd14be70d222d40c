package com.evdenor.admob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evdenor.admob.R;

/**
 * View that is used to display AdMob banner.
 */
@SuppressLint("ViewConstructor")
public class AdMobBannerView extends RelativeLayout {

    /**
     * AdMob view used to display ads.
     */
    private AdView adView;

    /**
     * Creates new instance of this view.
     * @param context Context.
     * @param adSize Size of the ad.
     * @param placementTop Whether the ad is placed at the top of the screen.
     * @param adUnitId AdMob ad unit id.
     * @param backgroundColorResId Layout background color resource id.
     * @param paddingResId Layout padding resource id.
     */
    public AdMobBannerView(Context context, AdSize adSize, boolean placementTop, String adUnitId,
                           int backgroundColorResId, int paddingResId) {
        // All setup runs in the constructor, so adView is non-null before pause, resume, loadAd or
        // destroy can be called; those methods rely on that.
        super(context);
        initialize(placementTop, adUnitId, backgroundColorResId, adSize, paddingResId);
    }

    /**
     * Initializes view.
     * @param placementTop Whether the ad is placed at the top of the screen.
     * @param adUnitId AdMob ad unit id.
     * @param backgroundColorResId Layout background color resource id.
     * @param adSize Size of the ad.
     * @param paddingResId Layout padding resource id.
     */
    private void initialize(boolean placementTop, String adUnitId, int backgroundColorResId, AdSize adSize,
                            int paddingResId) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view attaches the layout as a child, which must happen before
        // findViewById below can find the banner layout.
        inflater.inflate(R.layout.view_admob_banner, this);
        setFocusable(false);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.view_admob_banner_layout);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorResId));

        int bottomMargin = (int) getContext().getResources().getDimension(paddingResId);
        // The padding goes on the side facing the rest of the screen: a top banner is padded
        // below, a bottom banner above.
        if (placementTop) {
            layout.setPadding(0, 0, 0, bottomMargin);
        } else {
            layout.setPadding(0, bottomMargin, 0, 0);
        }

        // Set appropriate layout width.
        int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        // This is a reference comparison, so only this exact size gets a full-width layout; every
        // other size wraps its content.
        if (adSize == AdSize.g) {
            // Use all available width.
            layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The inflated layout's existing params are changed in place, so it must already have
        // params when it is inflated into this view.
        layout.getLayoutParams().width = layoutWidth;

        adView = new AdView(getContext());
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);

        // The ad view takes the same width as its container, so a full-width layout also gets a
        // full-width ad.
        LayoutParams adLayoutParams = new LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(adLayoutParams);

        layout.addView(adView);
        requestLayout();
    }

    /**
     * @see com.google.android.gms.ads.AdView#a()
     */
    public void pause() {
        adView.a();
    }

    public void loadAd(AdRequest adRequest) {
        adView.a(adRequest);
    }

    /**
     * @see com.google.android.gms.ads.AdView#b()
     */
    public void resume() {
        adView.b();
    }

    /**
     * @see com.google.android.gms.ads.AdView#c()
     */
    public void destroy() {
        adView.c();
    }
}
