package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphUser: the signed-in user's profile.
 */
public interface GraphUser extends GraphObject {

    String getId();

    String getFirstName();

    String getMiddleName();

    String getLastName();

    String getUsername();
}
