// Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): the state that a
// Session reports to its callback.
package com.facebook;

/**
 * Only OPENED here; the SDK also has CLOSED and others.
 */
public enum SessionState {
    OPENED
}
