// Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): a user of the Graph
// API.
package com.facebook.model;

/**
 * Only id and name here; the SDK has getFirstName and more.
 */
public interface GraphUser extends GraphObject {
    String getId();

    String getName();
}
