/*
 * Checks the launch path. The MAIN/LAUNCHER intent resolves to Welcome, which finishes and starts
 * the CLEARSCREEN intent. That intent opens ClearScreen showing its two button labels. The backend
 * rule is needed because opening ClearScreen sends the sign-in Gateway.
 */
package com.obnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @Rule
    public Launch.Backend backend = new Launch.Backend();

    @Test
    public void splashOpensTheMainScreenAndFinishes() throws Exception {
        Activity splash = Launch.launch();
        assertTrue(splash instanceof Welcome);

        Intent started = Launch.waitOutSplash(splash);
        assertTrue(splash.isFinishing());
        assertEquals("com.obnovik.CLEARSCREEN", started.getAction());

        Activity main = Launch.open(started);
        assertTrue(main instanceof ClearScreen);
        assertEquals("Elegi a tus amigos",
                ((Button) main.findViewById(R.id.pickFacebookUser)).getText().toString());
        assertEquals("Quien me eligio?",
                ((Button) main.findViewById(R.id.whoPickedTheUser)).getText().toString());
    }
}
