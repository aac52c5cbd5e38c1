/*
 * Immutable holder that lets a JSONObject travel as a typed bus event.
 */
package com.ralderel.hjc.model;

import org.json.JSONObject;

/**
 * EventBus event carrying a JSON result, such as the login answer.
 */
public class JsonWrapper {
    public final JSONObject json;

    public JsonWrapper(JSONObject json) {
        this.json = json;
    }
}
