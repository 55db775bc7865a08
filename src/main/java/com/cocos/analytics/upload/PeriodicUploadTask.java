/*
 * Does the same work as ImmediateUploadTask, but EventUploader schedules it every 30 seconds.
 * Events left in memory while the store was closed, and records still waiting in the store, are
 * picked up on a later run.
 */
package com.cocos.analytics.upload;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.util.DebugLog;

final class PeriodicUploadTask implements Runnable {
    private EventUploader owner = null;

    PeriodicUploadTask(EventUploader eventUploader) {
        this.owner = eventUploader;
    }

    @Override
    public final void run() {
        DebugLog.debug("checkAndUploadLog");

        if (false == CAAgent.isInited()) {
            return;
        }

        if (false == RecordStore.isOpen()) {
            RecordStore.open();
        }
        // Leaves queued events in memory when open() fails, so a later run can store them.
        if (false == RecordStore.isOpen()) {
            DebugLog.error("checkAndUploadLog, database is not open!");
            return;
        }

        // 把暂存在this.pendingEvents的事件存入数据库
        this.owner.flushPendingEvents();

        // 获取数据库中待上传的数目
        int count = RecordStore.getCount();
        if (0 == count) {
            return;
        }

        // A new UploadTask is submitted only when none is pending or running.
        if (null == this.owner.uploadFuture || true == this.owner.uploadFuture.isDone()) {
            this.owner.uploadFuture = this.owner.uploadExecutor.submit(new UploadTask(this.owner));
        }
    }
}
