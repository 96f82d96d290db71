/*
 * Splash screen that shows the welcome layout, then waits about one second on a background thread
 * before launching the activity for the com.obnovik.CLEARSCREEN action and closing itself.
 */
package com.obnovik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Welcome extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        Thread timer = new Thread(){
            public void run(){
                try{
                    int timer = 0;
                    // Ten sleeps of 100 ms give roughly one second.
                    while (timer < 1000) {
                        sleep(100);
                        timer += 100;
                    }

                    // The action string is resolved through intent filters, so startActivity
                    // throws if no activity declares this action.
                    startActivity(new Intent("com.obnovik.CLEARSCREEN"));

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after an interruption, so the splash is removed from the back
                    // stack.
                    finish();
                }
            }
        };
        timer.start();
    }
}
