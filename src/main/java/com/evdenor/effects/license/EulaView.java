package com.evdenor.effects.license;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.effects.editro.R;

/**
 * Describes view showing effect license EULA text.
 */
public class EulaView extends RelativeLayout {

    /**
     * Creates a new EULA view.
     * @param context        Context to use for the view.
     */
    public EulaView(Context context) {
        super(context);

        inflateLayout();
    }

    /**
     * Inflates the view's layout.
     */
    private void inflateLayout() {
        final LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates view_eula with this view as the root, so its children are attached directly to
        // this RelativeLayout.
        layoutInflater.inflate(R.layout.view_eula, this);
    }
}
