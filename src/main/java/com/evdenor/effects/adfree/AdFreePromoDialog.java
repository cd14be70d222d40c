package com.evdenor.effects.adfree;

import android.content.DialogInterface;

import com.effects.editro.R;
import com.evdenor.corelibrary.activity.ActivityHost;
import com.evdenor.corelibrary.common.ParallelAsyncTask;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.corelibrary.ui.DialogHandle;
import com.evdenor.corelibrary.utils.Preconditions;
import com.evdenor.effects.analytics.Tracker;

/**
 * Promotes ad-free application usage to the user.
 * <p/>
 * The user's answer is stored in the shared preferences.
 */
public class AdFreePromoDialog implements PromoDialogProvider {

    //This lock is responsible for correctly establishing promoState.
    private final Object stateLock = new Object();
    private final PreferenceStore sharedPreferencesProvider;
    private final DialogFactory alertManager;
    private final ResourceProvider dataProvider;
    private final Tracker analyticsTracker;
    /**
     * Is this dialog setup
     */
    private boolean initialized;
    //Promo state, used as a flag for recording user's last action on the dialog.
    private int promoState;
    //Listener notified when the promotion is accepted.
    private PromoListener promoListener;
    private final DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onPromoAccepted();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                onPromoDeclined();
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                onPromoDismissed();
            }
        }
    };
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            onPromoDismissed();
        }
    };

    /**
     * Constructs an instance.
     *
     * @param sharedPreferencesProvider Shared preferences provider.
     * @param alertManager              Alert manager for showing alerts to the user.
     * @param dataProvider              Data provider.
     * @param analyticsTracker          Analytics tracker.
     */
    public AdFreePromoDialog(PreferenceStore sharedPreferencesProvider,
                             DialogFactory alertManager,
                             ResourceProvider dataProvider,
                             Tracker analyticsTracker) {
        Preconditions.checkNotNull(sharedPreferencesProvider, "sharedPreferencesProvider");
        Preconditions.checkNotNull(alertManager, "alertManager");
        Preconditions.checkNotNull(dataProvider, "dataProvider");
        Preconditions.checkNotNull(analyticsTracker, "analyticsTracker");
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.alertManager = alertManager;
        this.dataProvider = dataProvider;
        this.analyticsTracker = analyticsTracker;
    }

    /**
     * Updates promotion state.
     *
     * @param promoState New promotion state.
     */
    private void setPromoState(int promoState) {
        synchronized (stateLock) {
            this.promoState = promoState;
            new SavePromoStateTask().savePromoState();
        }
    }

    /**
     * Report that user dismissed the promotion.
     */
    private void onPromoDismissed() {
        setPromoState(0);
    }

    /**
     * Reports that user declined the promotion.
     */
    private void onPromoDeclined() {
        setPromoState(-2);
    }

    /**
     * Reports that user accepted the promotion.
     */
    private void onPromoAccepted() {
        setPromoState(-1);
        promoListener.onPromoAccepted();
    }

    @Override
    public DialogHandle show(ActivityHost activity, PromoListener productsPromoListener) {
        Preconditions.checkNotNull(activity, "activity");
        Preconditions.checkNotNull(productsPromoListener, "productsPromoListener");

        synchronized (stateLock) {
            if (!initialized) {
                throw new IllegalStateException("Not initialized.");
            }

            if (promoState < 0) {
                return null;
            } else if (promoState < 5) {
                setPromoState(promoState + 1);
                return null;
            }
        }

        //Setup the promo.
        this.promoListener = productsPromoListener;

        //Create view for the dialog.
        AdFreePromoView adFreePromoView = new AdFreePromoView(activity.getContext());

        //Create ad free promo dialog.
        return alertManager.createViewDialogWithThreeButtons(
                activity.getContext(),
                adFreePromoView,
                dataProvider.getString(R.string.ad_free_product_label),
                dataProvider.getString(R.string.answer_yes),
                dataProvider.getString(R.string.answer_no),
                dataProvider.getString(R.string.ad_free_promo_later),
                buttonListener,
                true,
                cancelListener);
    }

    @Override
    public void initialize() {
        synchronized (stateLock) {
            initialized = true;
            promoState = sharedPreferencesProvider.getInt("ad_free_promo_state", 0);
        }
    }

    /**
     * Saves information about promotion.
     */
    private class SavePromoStateTask extends ParallelAsyncTask {
        protected Void savePromoState(Void... params) {
            synchronized (stateLock) {
                sharedPreferencesProvider.putInt("ad_free_promo_state", promoState);
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return savePromoState((Void[]) params);
        }
    }

}
