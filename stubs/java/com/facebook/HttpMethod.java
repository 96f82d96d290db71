// Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): the HTTP method of
// a Request.
package com.facebook;

/**
 * Only GET here; the SDK's enum also has POST and DELETE.
 */
public enum HttpMethod {
    GET
}
