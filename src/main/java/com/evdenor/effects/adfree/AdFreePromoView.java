package com.evdenor.effects.adfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.effects.editro.R;

/**
 * Promotional view for the ad-free version of the app.
 */
public class AdFreePromoView extends RelativeLayout {

    /**
     * Instantiates {@linkplain AdFreePromoView}.
     *
     * @param context The context. Cannot be null.
     */
    public AdFreePromoView(Context context) {
        super(context);

        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_ad_free_promo_dialog, this);
    }
}
