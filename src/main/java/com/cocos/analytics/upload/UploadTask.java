/*
 * Each run snapshots the store with readAll, builds the JSON body from that snapshot, posts it on
 * its own connection and deletes only the snapshot's rows on success. The owner passed in is kept
 * by the task.
 */
package com.cocos.analytics.upload;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.util.DebugLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.SortedMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts every stored event as one JSON array to CAAgent's upload address, and deletes the rows it
 * sent once the server answers 2xx; on an error or another status they stay for the next run.
 */
final class UploadTask implements Runnable {
    private EventUploader owner = null;

    UploadTask(EventUploader eventUploader) {
        this.owner = eventUploader;
    }

    @Override
    public final void run() {
        // A closed store means init has not run or open failed; nothing is read or sent.
        if (false == RecordStore.isOpen()) {
            return;
        }
        SortedMap<Long, byte[]> rows = RecordStore.readAll();
        // No rows, no request: the server never receives an empty array.
        if (rows.isEmpty()) {
            return;
        }

        HttpURLConnection connection = null;
        try {
            JSONArray events = new JSONArray();
            for (byte[] data : rows.values()) {
                // A null log was stored as null data; it is sent as nothing and deleted with the rest.
                if (null != data) {
                    // Each row must hold one JSON object in UTF-8; a row that does not parse
                    // throws before any request, so that run sends and deletes nothing.
                    events.put(new JSONObject(new String(data, "UTF-8")));
                }
            }

            // The address comes from CAAgent.init, which must have run for the store to be open.
            connection = (HttpURLConnection) new URL(CAAgent.sharedInstance().getUploadUrl()).openConnection();
            connection.setRequestMethod("POST");
            // Needed so getOutputStream can send a request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(events.toString().getBytes("UTF-8"));
            // Closing finishes the body; getResponseCode then completes the exchange and waits for
            // the answer.
            out.close();

            int status = connection.getResponseCode();
            // E.g. 204 deletes the batch, while 304 or 500 leave every row to be sent again with
            // newer ones.
            if (status >= 200 && status < 300) {
                // lastKey is the highest id read, so rows stored after readAll have higher ids and
                // stay.
                RecordStore.deleteUpTo(rows.lastKey());
                DebugLog.debug("uploaded " + rows.size() + " events");
            } else {
                DebugLog.error("upload failed, status " + status);
            }
        }
        catch (Exception ex) {
            // A bad URL, a network failure or an unparseable row all land here, before deleteUpTo
            // is reached.
            DebugLog.logException(ex);
        }
        finally {
            if (null != connection) {
                // Runs on every path once a connection exists, including failures.
                connection.disconnect();
            }
        }
    }
}
