// Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): answers "me",
// "me/friends" and the FQL query "SELECT name FROM user WHERE uid IN (...)" from the users of
// facebook-users.txt ("id name" a line; the first signs in, the others are their friends). Callbacks
// come later, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    private static final Pattern FQL_IDS = Pattern.compile("uid IN \\(([^)]*)\\)");
    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    /**
     * The httpMethod argument is ignored here, while the SDK sends the request with it.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                List<GraphUser> friends = new ArrayList<GraphUser>();
                JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    friends.add(new User(data.optJSONObject(i)));
                }
                callback.onCompleted(friends, response);
            }
        });
    }

    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            request.executeAsync();
        }
    }

    /**
     * This stub makes no network call and returns nothing. It posts the callback to the main
     * looper with an answer built from facebook-users.txt, while the SDK's executeAsync returns a
     * RequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    callback.onCompleted(new Response(answer()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /**
     * No Response here ever carries an error, unlike the SDK, which reports Graph API failures
     * through Response.getError. Paths other than the three answered give an empty data array.
     */
    private User answer() throws JSONException {
        Map<String, String> users = users();
        String me = session.getUserId();
        JSONArray data = new JSONArray();
        if (graphPath.equals("me")) {
            return new User(new JSONObject().put("id", me).put("name", users.get(me)));
        } else if (graphPath.equals("me/friends")) {
            for (Map.Entry<String, String> user : users.entrySet()) {
                if (!user.getKey().equals(me)) {
                    data.put(new JSONObject().put("id", user.getKey()).put("name", user.getValue()));
                }
            }
        } else if (graphPath.equals("/fql")) {
            Matcher ids = FQL_IDS.matcher(parameters.getString("q"));
            if (ids.find()) {
                for (String id : ids.group(1).split(",")) {
                    String name = users.get(id.trim());
                    if (name != null) {
                        data.put(new JSONObject().put("name", name));
                    }
                }
            }
        }
        return new User(new JSONObject().put("data", data));
    }

    static Map<String, String> users() {
        Map<String, String> users = new LinkedHashMap<String, String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    Request.class.getResourceAsStream("/facebook-users.txt"), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                String[] idAndName = line.trim().split(" ", 2);
                if (idAndName.length == 2) {
                    users.put(idAndName[0], idAndName[1]);
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return users;
    }

    private static class User implements GraphUser {
        private final JSONObject json;

        User(JSONObject json) {
            this.json = json;
        }

        public JSONObject getInnerJSONObject() {
            return json;
        }

        public String getId() {
            return json.optString("id");
        }

        public String getName() {
            return json.optString("name");
        }
    }
}
