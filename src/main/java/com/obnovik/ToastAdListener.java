/*
 * Reports each ad lifecycle callback from the Google Mobile Ads SDK to the user as a short Spanish
 * Toast, using the Context given at construction. The load-failure callback first turns the SDK's
 * integer error code into a readable reason, then shows it inside the failure message.
 */
package com.obnovik;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * A custom AdListener that displays a Toast with contextual details of the ad's state.
 */
public class ToastAdListener extends AdListener {
    /**
     * Context used by every Toast this listener shows, held for as long as the listener lives.
     */
    private Context mContext;

    public ToastAdListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onAdLoaded() {
        String message = "Mira las siguientes ofertas";
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Starting empty means an error code outside the four handled cases still shows a Toast,
        // with empty parentheses.
        String errorReason = "";
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Hubo un error interno";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "El requerimiento del codigo admob es invalido";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Hubo un porblema de red";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "Error general";
                break;
        }
        // For example, ERROR_CODE_NETWORK_ERROR puts the network-problem reason inside the
        // parentheses after onAdFailedToLoad.
        String message = String.format("onAdFailedToLoad(%s)", errorReason);
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdOpened() {
        String message = "Gracias por interesarte en nuestras ofertas.";
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClosed() {
        String message = "Abri nuevas ofertas cuando gustes.";
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdLeftApplication() {
        // The SDK calls this when an ad click takes the user out of the app, usually after
        // onAdOpened.
        String message = "Gracias por utilizar los anuncios de Obnovik.";
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
