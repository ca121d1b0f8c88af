package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphObject: a Graph API object over its JSON.
 */
public interface GraphObject {

    Object getProperty(String name);

    JSONObject getInnerJSONObject();
}
