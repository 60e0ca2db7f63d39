/*
 * Holds one upload's state: the file to send, the target folder item, the TransportClient doing
 * the transfer, and progress, speed and message text that UploadService fills in for display.
 * status holds one of the constants below, and the service reads it to decide which tasks to
 * start, skip or count as active.
 */
package com.lanmeto.anysharecloud.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.upload.UploadFileInfo;
import com.lanmeto.anysharecloud.client.opencloud.TransportClient;

/**
 * 上传任务对象，UploadService将该对象入库和出库。
 */
public class UploadTaskInfo implements Parcelable {

    // 上传状态
    public static final int WAITTING = 0;// 正在等待
    /**
     * The service starts only WAITTING tasks and counts UPLOADING ones as active; PAUSE and
     * FAILURE tasks wait in the queue until they are resumed.
     */
    public static final int UPLOADING = 1;// 正在上传
    public static final int CANCEL = 2;//上传删除
    public static final int FINISH = 3;// 上传完成
    public static final int PAUSE = 4;// 上传暂停
    public static final int FAILURE = 5;//上传失败


    private static final long serialVersionUID = 1L;

    /**
     * Cleared on every queued task when the network is lost, and set again on restart.
     */
    public boolean netWorkIsConnect = true;

    public boolean isWIFTOnly = true;//是否仅在WIFI下传输

    /**
     * Tasks are matched by equals on this id in both queues, so a second task with the same id is
     * never queued.
     */
    public String taskId;
    /**
     * Percentage computed as uploaded / fileSize × 100, truncated toward zero by the int cast.
     */
    public int progress;

    public int status;

    private UploadFileInfo uploadItem;
    /**
     * UploadService assigns a new client when it queues or reloads a task and on network restart,
     * and deleteTask sets it to null.
     */
    private TransportClient transportClient;
    private ANObjectItem parentItem;

    public long time;

    public String speed;
    public String sizeprogress;

    /**
     * Failure text set by the service, either the generic message or the quota-full one.
     */
    public String msg;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public UploadFileInfo getUploadItem() {
        return uploadItem;
    }

    public void setUploadItem(UploadFileInfo uploadItem) {
        this.uploadItem = uploadItem;
    }

    public ANObjectItem getParentItem() {
        return parentItem;
    }

    public void setParentItem(ANObjectItem parentItem) {
        this.parentItem = parentItem;
    }

    public TransportClient getTransportClient() {
        return transportClient;
    }

    public void setTransportClient(TransportClient transportClient) {
        this.transportClient = transportClient;
    }

    @Override
    public String toString() {
        return "UploadTaskInfo [netWorkIsConnect=" + netWorkIsConnect + ", isWIFTOnly=" + isWIFTOnly + ", taskId="
                + taskId + ", progress=" + progress + ", status=" + status + ", uploadItem=" + uploadItem
                + ", transportClient=" + transportClient + ", parentItem=" + parentItem + ", time=" + time + ", speed="
                + speed + ", sizeprogress=" + sizeprogress + ", msg=" + msg + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
