// Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): a JSON object of the
// Graph API.
package com.facebook.model;

import org.json.JSONObject;

/**
 * Only getInnerJSONObject here, unlike the SDK's getProperty.
 */
public interface GraphObject {
    JSONObject getInnerJSONObject();
}
