/*
 * An event with the fixed name heartbeat and its creation time.
 */
package com.cocos.analytics.event;

import android.content.Context;

/**
 * Sent every 60 s while EventUploader's heartbeat is enabled.
 */
public class HeartbeatEvent extends Event {

    public HeartbeatEvent(Context context) {
        super("heartbeat");
    }
}
