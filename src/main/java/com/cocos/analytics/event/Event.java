/*
 * An event serialises as a JSON object with keys name and time.
 */
package com.cocos.analytics.event;

import com.cocos.analytics.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event: its name and the time it was made, in milliseconds.
 */
public class Event {
    private final String name;
    private final long time = System.currentTimeMillis();

    public Event(String name) {
        this.name = name;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // With a null name the key is left out, since org.json's put removes a key given null.
            json.put("name", this.name);
            json.put("time", this.time);
        }
        catch (JSONException ex) {
            DebugLog.logException(ex);
        }
        return json;
    }
}
