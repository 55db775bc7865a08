/*
 * Queues analytics events in memory and moves them into RecordStore for background upload.
 * addEvent appends an event's JSON under a shared lock and queues an ImmediateUploadTask; that
 * task and the 30-second PeriodicUploadTask both run on the single scheduler thread, flush the
 * queue into the "userEvent" table and submit an UploadTask to a separate single-thread executor.
 * The scheduler also runs a HeartbeatTask every 60 seconds, and sendHeartbeat adds events only
 * after enableHeartbeat. destroy flushes the queue and shuts both executors down.
 */
package com.cocos.analytics.upload;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.Event;
import com.cocos.analytics.event.HeartbeatEvent;
import com.cocos.analytics.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public final class EventUploader {
    /**
     * Static, so this one lock guards pendingEvents for every uploader instance.
     */
    private static final Object lock = new Object();
    private ScheduledExecutorService executor = null;
    ExecutorService uploadExecutor = null;
    /**
     * Both upload tasks read and replace this handle only on the scheduler thread, which keeps at
     * most one UploadTask waiting or running.
     */
    Future uploadFuture = null;
    private JSONArray pendingEvents = new JSONArray();

    boolean heartbeatEnabled = false;

    public EventUploader() {
        this.executor = Executors.newSingleThreadScheduledExecutor();
        // The first check comes 30 seconds after construction, and each later one 30 seconds after
        // the previous run ends, because this is a fixed delay rather than a fixed rate.
        this.executor.scheduleWithFixedDelay(new PeriodicUploadTask(this), 30L, 30L, TimeUnit.SECONDS);
        this.executor.scheduleWithFixedDelay(new HeartbeatTask(this), 60L, 60L, TimeUnit.SECONDS);
        this.uploadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * A record is skipped when the store is not open, and flushPendingEvents replaces its queue
     * either way.
     */
    private synchronized void addRecord(final String table, final String log) {
        if (false == RecordStore.isOpen()) {
            DebugLog.error("addRecordToDataBase, database init failed!");
            return;
        }

        byte[] bytes = toUtf8Bytes(log);
        RecordStore.insert(table, bytes);
    }

    /**
     * Returns null for a null string; the finally block returns whatever result holds.
     */
    private static byte[] toUtf8Bytes(String str) {
        byte[] result = null;
        try {
            if (null != str) {
                result = str.getBytes("UTF-8");
            }
        }
        catch(UnsupportedEncodingException e) {}
        finally {
            return result;
        }
    }

    final void sendHeartbeat() {
        if (false == this.heartbeatEnabled) {
            return;
        }

        DebugLog.debug("send heartbeat event");
        Context context = CAAgent.sharedInstance().getContext();
        if (null != context) {
            this.addEvent(new HeartbeatEvent(context));
        }
    }

    final void flushPendingEvents() {
        if (null == this.pendingEvents) {
            return;
        }

        synchronized (lock) {
            for (int i = 0; i < this.pendingEvents.length(); i++) {
                try {
                    this.addRecord("userEvent", this.pendingEvents.get(i).toString());
                }
                catch (JSONException ex) {
                    DebugLog.logException(ex);
                }
            }

            // The queue is replaced as a whole, so an event that could not be read from the array
            // is dropped along with the stored ones.
            this.pendingEvents = new JSONArray();
        }
    }

    public final void destroy() {
        DebugLog.debug("destroy...");
        this.flushPendingEvents();
        this.executor.shutdown();
        this.uploadExecutor.shutdown();
    }

    public final void addEvent(Event event) {
        if (null == this.pendingEvents) {
            return;
        }

        synchronized (lock) {
            this.pendingEvents.put(event.toJson());
            this.executor.execute(new ImmediateUploadTask(this));
        }
    }

    public final void disableHeartbeat() {
        this.heartbeatEnabled = false;
    }

    public final void enableHeartbeat() {
        this.heartbeatEnabled = true;
    }
}
