package com.prilelin.ulasim.istanbul.utils;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Implementation of AdListener that notifies that via Android {@link Toast}
 * notifications.
 */
public class ToastAdListener extends AdListener {

    /** The context for the application. */
    private Context mContext;

    /**
     * Constructs the ToastAdListener.
     *
     * @param context
     *            The context for the application.
     */
    public ToastAdListener(Context context) {
        // Every toast is shown with this context, so it has to stay usable for as long as ad
        // events can arrive.
        this.mContext = context;
    }

    /**
     * Implementation of AdListener's onAdLoaded that displays a {@link Toast}.
     */
    @Override
    public void onAdLoaded() {
        Toast.makeText(mContext, "onAdLoaded()", Toast.LENGTH_SHORT).show();
    }

    /**
     * Implementation of AdListener's onAdFailedToLoad that displays a
     * {@link Toast}.
     *
     * @param errorCode
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        String errorReason = "";
        // Maps the known AdRequest error codes to readable text. Any other code falls to default,
        // and the toast carries no reason text.
        switch (errorCode) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            errorReason = "Internal error";
            break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            errorReason = "Invalid request";
            break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            errorReason = "Network Error";
            break;
        case AdRequest.ERROR_CODE_NO_FILL:
            errorReason = "No fill";
            break;
        default:
            break;
        }
        // The reason is wrapped as onAdFailedToLoad(reason), matching the call-style text of the
        // other toasts.
        Toast.makeText(mContext, String.format("onAdFailedToLoad(%s)", errorReason), Toast.LENGTH_SHORT).show();
    }

    /**
     * Implementation of AdListener's onAdOpened that displays a {@link Toast}.
     */
    @Override
    public void onAdOpened() {
        Toast.makeText(mContext, "onAdOpened()", Toast.LENGTH_SHORT).show();
    }

    /**
     * Implementation of AdListener's onAdClosed that displays a {@link Toast}.
     */
    @Override
    public void onAdClosed() {
        Toast.makeText(mContext, "onAdClosed()", Toast.LENGTH_SHORT).show();
    }

    /**
     * Implementation of AdListener's onAdLeftApplication that displays a
     * {@link Toast}.
     */
    @Override
    public void onAdLeftApplication() {
        Toast.makeText(mContext, "onAdLeftApplication()", Toast.LENGTH_SHORT).show();
    }
}
