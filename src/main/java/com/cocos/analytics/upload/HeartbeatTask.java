/*
 * Each run calls back into the EventUploader that built it; the task keeps no other state.
 */
package com.cocos.analytics.upload;

/**
 * Runs every 60 s; EventUploader.sendHeartbeat adds the event only while heartbeats are enabled.
 */
final class HeartbeatTask implements Runnable {
    private EventUploader owner = null;

    HeartbeatTask(EventUploader eventUploader) {
        this.owner = eventUploader;
    }

    @Override
    public final void run() {
        this.owner.sendHeartbeat();
    }
}
