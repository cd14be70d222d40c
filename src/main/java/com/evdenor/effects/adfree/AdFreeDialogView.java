package com.evdenor.effects.adfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.effects.editro.R;
import com.evdenor.corelibrary.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * View showing the available ad-free purchase options.
 */
@SuppressLint("ViewConstructor")
public class AdFreeDialogView extends RelativeLayout {
    private LinearLayout singlePriceContainer;
    private LinearLayout multiPriceContainer;
    private TextView singlePriceText;
    private RadioGroup multiPriceGroup;

    /**
     * Instantiates {@linkplain AdFreeDialogView}.
     *
     * @param context          The  context. Cannot be null.
     * @param availableOptions The purchase options, need to provide at least one.
     */
    public AdFreeDialogView(Context context, com.android.billingclient.api.i[] availableOptions) {
        super(context);
        // Null or empty options throw before any layout is inflated.
        if (availableOptions == null || availableOptions.length == 0) {
            throw new IllegalArgumentException("skuDetails N/A");
        }
        initViews();
        bindSkus(availableOptions);
    }

    /**
     * Method to get package detail info from a dialog with {@linkplain AdFreeDialogView} inside it. Useful if we
     * want to read selected billing plan from the displayed dialog after the user selected it.
     *
     * @param dialog The dialog with {@linkplain AdFreeDialogView} set inside it. Cannot be null.
     * @return {@linkplain com.android.billingclient.api.i} instance from the selected/displayed
     * purchase options, or null if none is selected.
     */
    public static com.android.billingclient.api.i selectedSku(android.support.v7.app.AlertDialog dialog) {
        Preconditions.checkNotNull(dialog, "alertDialog");

        // The dialog must already hold this view's layout, since each looked-up view is used
        // directly.
        LinearLayout singleOptionLayout = dialog.findViewById(R.id.view_ad_free_dialog_single_price_ui);
        // Visibility decides the mode, because bindSkus always hides exactly one of the two
        // containers.
        if (singleOptionLayout.getVisibility() == VISIBLE) {
            TextView singleOptionText = dialog.findViewById(R.id.view_ad_free_dialog_single_price_text_view);
            return (com.android.billingclient.api.i) singleOptionText.getTag();
        }

        RadioGroup multiOptionsGroup = dialog.findViewById(R.id.view_ad_free_dialog_multi_price_radio_group);
        for (int i = 0; i < multiOptionsGroup.getChildCount(); i++) {
            View childItem = multiOptionsGroup.getChildAt(i);
            if (!(childItem instanceof RadioButton)) {
                continue;
            }

            RadioButton childRadioButton = (RadioButton) childItem;
            if (childRadioButton.isChecked()) {
                return (com.android.billingclient.api.i) childRadioButton.getTag();
            }
        }

        // Reached only when no radio button in the group is checked.
        return null;
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_ad_free_dialog, this);

        singlePriceContainer = findViewById(R.id.view_ad_free_dialog_single_price_ui);
        multiPriceContainer = findViewById(R.id.view_ad_free_dialog_multi_price_ui);
        singlePriceText = findViewById(R.id.view_ad_free_dialog_single_price_text_view);
        multiPriceGroup = findViewById(R.id.view_ad_free_dialog_multi_price_radio_group);
    }

    private void bindSkus(com.android.billingclient.api.i[] skuDetails) {
        // Two or more options are shown as radio buttons; exactly one is shown as plain text.
        // Either way, the option is stored as the view tag, which selectedSku reads back.
        if (skuDetails.length > 1) {
            addSkuRadioButtons(skuDetails);
            singlePriceContainer.setVisibility(GONE);
        } else {
            singlePriceText.setTag(skuDetails[0]);
            singlePriceText.setText(skuDetails[0].b());
            multiPriceContainer.setVisibility(GONE);
        }
    }

    private void addSkuRadioButtons(com.android.billingclient.api.i[] skuDetails) {
        List<AppCompatRadioButton> radioButtons = new ArrayList<>();
        for (com.android.billingclient.api.i currentSku : skuDetails) {
            // Options with equal b() values share one button, so duplicates collapse into a single
            // entry.
            AppCompatRadioButton radioButton = null;
            for (AppCompatRadioButton currentButton : radioButtons) {
                if (((com.android.billingclient.api.i) currentButton.getTag()).b().equals(currentSku.b())) {
                    radioButton = currentButton;
                    break;
                }
            }

            if (radioButton == null) {
                radioButton = new AppCompatRadioButton(getContext());
                radioButton.setText(currentSku.b());
                radioButton.setTag(currentSku);
                radioButtons.add(radioButton);
                multiPriceGroup.addView(radioButton);
            } else if (currentSku.c().startsWith("*")) {
                radioButton.setTag(currentSku);
            }
        }

        // The first button whose tagged option has a c() starting with "*" is preselected. For
        // example, options A, B and *C check C.
        for (AppCompatRadioButton currentButton : radioButtons) {
            if (((com.android.billingclient.api.i) currentButton.getTag()).c().startsWith("*")) {
                currentButton.setChecked(true);
                return;
            }
        }

        // This list is never empty here, because this method runs only with two or more options.
        radioButtons.get(0).setChecked(true);
    }
}
