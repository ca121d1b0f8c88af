package com.facebook;

/**
 * Stand-in for the Facebook SDK's Response to a Graph API request.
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
