// Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): the answer to a
// Request.
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Carries no error, unlike the SDK's Response.getError.
 */
public class Response {
    private final GraphObject graphObject;

    Response(GraphObject graphObject) {
        this.graphObject = graphObject;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }
}
