/*
 * Runs once on the uploader's scheduler thread after each addEvent. It returns early if the agent
 * is not initialized or the record store cannot be opened, and the queued events then stay in
 * memory. Otherwise it moves them into the store and, if records exist and no UploadTask is
 * pending or running, submits a new one.
 */
package com.cocos.analytics.upload;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.util.DebugLog;

final class ImmediateUploadTask implements Runnable {
    private EventUploader owner = null;

    ImmediateUploadTask(EventUploader eventUploader) {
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
        // open() may fail, so the store is checked again before anything is flushed.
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

        // An unfinished earlier upload blocks a new submit, so uploads never overlap.
        if (null == this.owner.uploadFuture || true == this.owner.uploadFuture.isDone()) {
            this.owner.uploadFuture = this.owner.uploadExecutor.submit(new UploadTask(this.owner));
        }
    }
}
