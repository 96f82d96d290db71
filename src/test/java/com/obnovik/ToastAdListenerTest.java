/*
 * Checks the toasts of ToastAdListener. Opening the main screen makes the AdView report a loaded
 * ad to its listener at once. Direct calls on a listener built over the application context cover
 * each failure code's reason, an unknown code, and the opened, closed and left-application toasts.
 * The backend rule is there because opening the main screen sends the sign-in Gateway.
 */
package com.obnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.ads.AdRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastAdListenerTest {
    @Rule
    public Launch.Backend backend = new Launch.Backend();
    private ToastAdListener listener = new ToastAdListener(RuntimeEnvironment.getApplication());

    @Test
    public void mainScreenShowsTheLoadedAdToast() throws Exception {
        Launch.open(new Intent("com.obnovik.CLEARSCREEN"));
        // There is no wait here, because loadAd in onCreate reports the load before open returns.
        assertTrue(ShadowToast.showedToast("Mira las siguientes ofertas"));
    }

    @Test
    public void failureToastsGiveTheReason() {
        assertEquals("onAdFailedToLoad(Hubo un error interno)",
                failure(AdRequest.ERROR_CODE_INTERNAL_ERROR));
        assertEquals("onAdFailedToLoad(El requerimiento del codigo admob es invalido)",
                failure(AdRequest.ERROR_CODE_INVALID_REQUEST));
        assertEquals("onAdFailedToLoad(Hubo un porblema de red)",
                failure(AdRequest.ERROR_CODE_NETWORK_ERROR));
        assertEquals("onAdFailedToLoad(Error general)", failure(AdRequest.ERROR_CODE_NO_FILL));
        // 42 matches none of the four codes, so the expected reason is empty, leaving only the
        // parentheses.
        assertEquals("onAdFailedToLoad()", failure(42));
    }

    @Test
    public void openedClosedAndLeftApplicationToasts() {
        listener.onAdOpened();
        assertEquals("Gracias por interesarte en nuestras ofertas.", ShadowToast.getTextOfLatestToast());
        listener.onAdClosed();
        assertEquals("Abri nuevas ofertas cuando gustes.", ShadowToast.getTextOfLatestToast());
        listener.onAdLeftApplication();
        assertEquals("Gracias por utilizar los anuncios de Obnovik.", ShadowToast.getTextOfLatestToast());
    }

    private String failure(int errorCode) {
        listener.onAdFailedToLoad(errorCode);
        return ShadowToast.getTextOfLatestToast();
    }
}
