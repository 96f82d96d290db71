/*
 * Runs the main screen. On creation it loads a banner ad that reports to a ToastAdListener, then
 * opens the Facebook session. The session callback requests the signed-in user, stores the access
 * token and user ID in two fields, and sends a Gateway with action "2". Both buttons read those
 * fields at click time. One loads the friends into a multi-choice dialog and sends the confirmed
 * picks as Gateway action "1"; the other sends action "3". Every Facebook and Gateway answer
 * arrives asynchronously.
 */
package com.obnovik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen, opened by the intent com.obnovik.CLEARSCREEN: signs the user in with Facebook
 * and updates the user's data, saves the friends the user picks and shows who picked the user.
 */
public class ClearScreen extends Activity {
    /**
     * Both stay null until the me request completes, so a button tapped earlier hands a null token
     * and user to Gateway.
     */
    private String token = null;
    private String user = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        AdView adView = findViewById(R.id.adView);
        adView.setAdListener(new ToastAdListener(this));
        adView.loadAd(new AdRequest.Builder().build());

        Session.openActiveSession(this, true, new Session.StatusCallback() {
            @Override
            public void call(final Session session, SessionState state, Exception exception) {
                // Only an opened session leads to the me request; any other state leaves token and
                // user as they were.
                if (session.isOpened()) {
                    Request.newMeRequest(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser me, Response response) {
                            token = session.getAccessToken();
                            user = me.getId();
                            // This runs only after both fields are set, so the token sent here
                            // with action "2" is the same one the buttons send later.
                            new Gateway(ClearScreen.this, token, user, "2").execute();
                        }
                    }).executeAsync();
                }
            }
        });

        findViewById(R.id.pickFacebookUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFacebookUser();
            }
        });
        findViewById(R.id.whoPickedTheUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Gateway(ClearScreen.this, token, user, "3").execute();
            }
        });
    }

    /** Lists the user's friends to check; the checked IDs, joined by ",", are saved as leda. */
    private void pickFacebookUser() {
        Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
            @Override
            public void onCompleted(final List<GraphUser> friends, Response response) {
                // Dialog item i is built from friends.get(i), and the OK handler maps checked[i]
                // back through the same index, so the list must keep its order in between.
                String[] names = new String[friends.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = friends.get(i).getName();
                }
                // It starts all false. The item listener keeps it in step with the taps, and the
                // OK handler reads it, so it is the only record of the choice.
                final boolean[] checked = new boolean[names.length];
                AlertDialog.Builder builder = new AlertDialog.Builder(ClearScreen.this);
                builder.setTitle(R.string.pickFacebookUser);
                builder.setMultiChoiceItems(names, checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For friends Maria (100002), Lucia (100003) and Diego (100004), checking
                        // items 0 and 2 gives [100002, 100004], which is sent as "100002,100004".
                        // With nothing checked, an empty string is sent.
                        List<String> leda = new ArrayList<String>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                leda.add(friends.get(i).getId());
                            }
                        }
                        // In this five-argument form, the joined IDs come between user and the
                        // action code.
                        new Gateway(ClearScreen.this, token, user, TextUtils.join(",", leda), "1")
                                .execute();
                    }
                });
                builder.show();
            }
        }).executeAsync();
    }
}
