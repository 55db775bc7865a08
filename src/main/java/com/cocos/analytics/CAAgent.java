/*
 * Holds the process-wide analytics settings in one eagerly built instance. init stores the
 * application context and upload address, opens RecordStore, which reads that context back, and
 * only then sets inited.
 */
package com.cocos.analytics;

import android.content.Context;

import com.cocos.analytics.upload.RecordStore;

/**
 * The analytics agent. The game's scripts initialise it with the application context and the
 * upload address; until then EventUploader keeps its events in memory.
 */
public final class CAAgent {
    private static final CAAgent instance = new CAAgent();
    /**
     * volatile, so a flag set by init is seen by threads that later call isInited.
     */
    private static volatile boolean inited = false;
    private Context context = null;
    private String uploadUrl = null;

    public static CAAgent sharedInstance() {
        return instance;
    }

    /**
     * Opens the event store on the application context; uploadUrl is where UploadTask posts.
     */
    public static void init(Context context, String uploadUrl) {
        // The application context keeps this static instance from holding a finished activity.
        instance.context = context.getApplicationContext();
        instance.uploadUrl = uploadUrl;
        // Must follow the two assignments, because open reads the context from this instance.
        RecordStore.open();
        // Set even when the store failed to open; RecordStore.isOpen tells those cases apart.
        inited = true;
    }

    public static boolean isInited() {
        return inited;
    }

    public Context getContext() {
        return this.context;
    }

    public String getUploadUrl() {
        return this.uploadUrl;
    }
}
