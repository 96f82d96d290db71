/*
 * Robolectric tests of the main screen's round trips through Gateway to the backend replacement.
 * Each test opens the screen through the CLEARSCREEN intent and waits for the sign-in update
 * toast, then taps the buttons or runs Gateways built directly with other users' tokens and IDs.
 * Those other users' runs finish synchronously through run(). Results are checked through toasts,
 * dialogs and the "preferencename" preferences that Gateway writes. The backend rule makes a fresh
 * backend for every test instance, so tokens and selections never carry over between tests.
 */
package com.obnovik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's backend jobs, from its opening, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ClearScreenTest {
    private static final String UPDATED = "Tus datos fueron actualizados correctamente!";
    private static final String SAVED = "Tu seleccion ha sido guardada correctamente!";
    @Rule
    public Launch.Backend backend = new Launch.Backend();
    private Activity main;

    @Before
    public void openMainScreen() throws Exception {
        // Waiting here means every test starts after the sign-in Gateway has registered the user's
        // token. The result of waitForToast is ignored, so a missing toast fails only
        // signInUpdatesTheUsersData.
        main = Launch.open(new Intent("com.obnovik.CLEARSCREEN"));
        Launch.waitForToast(UPDATED);
    }

    @Test
    public void signInUpdatesTheUsersData() {
        assertTrue(ShadowToast.showedToast(UPDATED));
    }

    @Test
    public void savesTheCheckedFriends() throws Exception {
        AlertDialog picker = pickFriends();
        assertEquals("Elegi a tus amigos", shadowOf(picker).getTitle().toString());
        assertArrayEquals(new CharSequence[] {"Maria Gomez", "Lucia Fernandez", "Diego Martinez"},
                shadowOf(picker).getItems());
        // Items 0 and 2 are Maria (100002) and Diego (100004), so "100002,100004" is saved for the
        // signed-in user.
        shadowOf(picker).clickOnItem(0);
        shadowOf(picker).clickOnItem(2);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Launch.waitForToast(SAVED));

        // Diego, signed in with his own token, sees that the user picked him.
        run(new Gateway(main, "token-diego", "100004", "2"));
        run(new Gateway(main, "token-diego", "100004", "3"));
        // Diego's result lands in the same preferences file, and its only entry is the signed-in
        // user, 100001.
        assertEquals("100001", prefs().getString("ledanIDs_0", null));
    }

    @Test
    public void whoPickedTheUserListsThemAndOpensTheirProfiles() throws Exception {
        // Diego picks the user before Maria does.
        run(new Gateway(main, "token-diego", "100004", "2"));
        run(new Gateway(main, "token-diego", "100004", "100001,100003", "1"));
        run(new Gateway(main, "token-maria", "100002", "2"));
        run(new Gateway(main, "token-maria", "100002", "100001", "1"));

        AlertDialog ledan = whoPickedTheUser();
        assertEquals("Le gustaste a...", shadowOf(ledan).getTitle().toString());
        assertArrayEquals(new CharSequence[] {"Diego Martinez", "Maria Gomez"},
                shadowOf(ledan).getItems());
        assertEquals(2, prefs().getInt("ledanIDs_size", 0));
        assertEquals("Maria Gomez", prefs().getString("ledanNames_1", null));

        shadowOf(ledan).clickOnItem(0);
        assertEquals("https://www.facebook.com/100004",
                shadowOf(main).getNextStartedActivity().getDataString());

        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(katana);
        shadowOf(ledan).clickOnItem(1);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("fb://profile/100002", profile.getDataString());
    }

    @Test
    public void nobodyPickedTheUserYet() throws Exception {
        // Nobody has saved a selection that includes 100001, so the backend returns an empty
        // ledanIDs. The preferences are then expected to hold one entry that is an empty string.
        main.findViewById(R.id.whoPickedTheUser).performClick();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Cargando...", shadowOf(loading).getMessage().toString());

        assertTrue(Launch.waitForToast("Nadie te eligio todavia, intenta mas tarde."));
        assertFalse(loading.isShowing());
        assertEquals(1, prefs().getInt("ledanIDs_size", 0));
        assertEquals("", prefs().getString("ledanIDs_0", null));
    }

    @Test
    public void backendErrorsShowTheirToasts() throws Exception {
        // Confirming with nothing checked sends an empty leda, which the backend rejects with
        // error 1.
        pickFriends().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Launch.waitForToast("Error: Falto ingresar variables."));

        // Someone else signs in as the user, so the user's token is no longer the one kept.
        run(new Gateway(main, "otro-token", "100001", "2"));
        main.findViewById(R.id.whoPickedTheUser).performClick();
        assertTrue(Launch.waitForToast("Error: No esta autorizado a manejar este facebook!"));

        // This server answers with HTML instead of JSON on a free loopback port. Setting
        // obnovik.backend sends the next Gateway to it, and the reply that cannot be parsed gives
        // the technical-problem toast.
        HttpServer notJson = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notJson.createContext("/", exchange -> {
            byte[] page = "<html>Mantenimiento</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        notJson.start();
        System.setProperty("obnovik.backend",
                "http://127.0.0.1:" + notJson.getAddress().getPort() + "/");
        main.findViewById(R.id.whoPickedTheUser).performClick();
        assertTrue(Launch.waitForToast("Hubo un problema tecnico, intenta en unos minutos."));
        notJson.stop(0);

        // The property still points at the stopped server's port, so this Gateway cannot connect.
        main.findViewById(R.id.whoPickedTheUser).performClick();
        assertTrue(Launch.waitForToast("Error: No se puedo conectar con el server."));
    }

    private AlertDialog pickFriends() throws Exception {
        main.findViewById(R.id.pickFacebookUser).performClick();
        // Idling runs the posted friends callback, so the dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog whoPickedTheUser() throws Exception {
        main.findViewById(R.id.whoPickedTheUser).performClick();
        // The loading ProgressDialog is itself an AlertDialog and is the latest one until Gateway
        // answers, so the wait skips past it.
        Launch.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs a Gateway of another user of the backend to its end. */
    private void run(Gateway gateway) throws Exception {
        gateway.execute();
        // get blocks for up to ten seconds for the background result and throws a TimeoutException
        // after that. The idle that follows runs what the Gateway posted back to the main thread.
        gateway.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return main.getSharedPreferences("preferencename", 0);
    }
}
